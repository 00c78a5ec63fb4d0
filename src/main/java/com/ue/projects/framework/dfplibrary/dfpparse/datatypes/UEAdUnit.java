package com.ue.projects.framework.dfplibrary.dfpparse.datatypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The slots of one ad unit model (e.g. unit "portada", model "portadilla"), with the unit's GAM
 * ad unit id.
 */
public class UEAdUnit {

    private String adUnitId;
    private final List<UEAdItem> items;

    public UEAdUnit(String adUnitId, List<UEAdItem> items) {
        this.adUnitId = adUnitId;
        this.items = items != null ? items : new ArrayList<>();
    }

    /** A deep copy: its items can be changed without touching the parsed structure. */
    public UEAdUnit copy() {
        List<UEAdItem> copies = new ArrayList<>();
        for (UEAdItem item : items) {
            copies.add(new UEAdItem(item));
        }
        return new UEAdUnit(adUnitId, copies);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Sets the unit's id and, with it, the id of every slot that used the old one. */
    public void setAdUnitId(String adUnitId) {
        for (UEAdItem item : items) {
            if (item.getAdUnitId() == null || item.getAdUnitId().equals(this.adUnitId)) {
                item.setAdUnitId(adUnitId);
            }
        }
        this.adUnitId = adUnitId;
    }

    /** The slot at index, or null when there is none. */
    public UEAdItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public List<UEAdItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }
}
