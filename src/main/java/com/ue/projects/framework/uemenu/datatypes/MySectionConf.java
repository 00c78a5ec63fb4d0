package com.ue.projects.framework.uemenu.datatypes;

import java.util.List;

/** Limits of the user's "My Section" (null: not set). */
public class MySectionConf {
    private final Integer maxTabs;
    private final Integer maxItemBySection;
    private final List<CustomSizeSection> customMaxItemsBySection;

    public MySectionConf(Integer maxTabs, Integer maxItemBySection, List<CustomSizeSection> customMaxItemsBySection) {
        this.maxTabs = maxTabs;
        this.maxItemBySection = maxItemBySection;
        this.customMaxItemsBySection = customMaxItemsBySection;
    }

    /** Most sections the user can add. */
    public Integer getMaxTabs() { return maxTabs; }

    /** Items shown per section, unless the section has its own size. */
    public Integer getMaxItemBySection() { return maxItemBySection; }

    public List<CustomSizeSection> getCustomMaxItemsBySection() { return customMaxItemsBySection; }
}
