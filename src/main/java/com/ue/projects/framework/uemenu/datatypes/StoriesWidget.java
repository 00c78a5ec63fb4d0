package com.ue.projects.framework.uemenu.datatypes;

/** A stories strip placed in a list: where its stories are read from. */
public class StoriesWidget {
    private final String url;

    public StoriesWidget(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
}
