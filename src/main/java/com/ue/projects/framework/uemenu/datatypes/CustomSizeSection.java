package com.ue.projects.framework.uemenu.datatypes;

/** Number of items "My Section" shows for the section called {@code name}. */
public class CustomSizeSection {
    private final String name;
    private final Integer size;

    public CustomSizeSection(String name, Integer size) {
        this.name = name;
        this.size = size;
    }

    public String getName() { return name; }

    public Integer getSize() { return size; }
}
