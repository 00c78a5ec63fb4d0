package com.ue.projects.framework.uemenu.datatypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A parsed menu: its entries, its free configuration params and its "My Section" limits. */
public class MenuConfiguration {
    private ArrayList<MenuItem> items = new ArrayList<>();
    private Map<String, String> conf = new HashMap<>();
    private MySectionConf mySectionConf;

    public MenuConfiguration() {
    }

    /** Top-level entries, in menu order (never null). */
    public List<MenuItem> getItems() { return items; }
    public void setItems(ArrayList<MenuItem> items) { this.items = items != null ? items : new ArrayList<>(); }

    /** Free key/value configuration of the app carried by the menu (never null). */
    public Map<String, String> getConf() { return conf; }
    public void setConf(Map<String, String> conf) { this.conf = conf != null ? conf : new HashMap<>(); }

    public MySectionConf getMySectionConf() { return mySectionConf; }
    public void setMySectionConf(MySectionConf mySectionConf) { this.mySectionConf = mySectionConf; }
}
