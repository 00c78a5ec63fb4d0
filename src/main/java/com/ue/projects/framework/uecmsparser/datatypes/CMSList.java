/*
 * Wraps one ArrayList of CMSItem with an id and a title and passes list operations straight
 * through to it. The parser builds one per parsed feed, or appends to a caller's CMSList when one
 * is given. It reads that list's current items through getCMSListItems to skip duplicate ids.
 */
package com.ue.projects.framework.uecmsparser.datatypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A CMS list (a section front): its id, its title and its items in order.
 */
public class CMSList {

    private String id;
    private String titulo;
    /**
     * Never null: it starts empty, and setListItems swaps a null argument for a new empty list.
     */
    private ArrayList<CMSItem> listItems = new ArrayList<>();

    public CMSList() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Returns the backing list itself, so changes made through it show in this CMSList.
     */
    public ArrayList<CMSItem> getListItems() {
        return listItems;
    }

    public void setListItems(ArrayList<CMSItem> listItems) {
        this.listItems = listItems != null ? listItems : new ArrayList<>();
    }

    /** The same list as getListItems(). */
    public ArrayList<CMSItem> getCMSListItems() {
        return listItems;
    }

    /**
     * Follows ArrayList rules: a position outside 0..size()-1 throws IndexOutOfBoundsException.
     */
    public CMSItem get(int position) {
        return listItems.get(position);
    }

    public int size() {
        return listItems.size();
    }

    public boolean isEmpty() {
        return listItems.isEmpty();
    }

    public void add(CMSItem item) {
        listItems.add(item);
    }

    public void add(int position, CMSItem item) {
        listItems.add(position, item);
    }

    public void addAll(Collection<? extends CMSItem> items) {
        listItems.addAll(items);
    }

    public void addAll(int position, Collection<? extends CMSItem> items) {
        listItems.addAll(position, items);
    }

    /**
     * A null other adds nothing.
     */
    public void addAll(CMSList other) {
        if (other != null) {
            listItems.addAll(other.listItems);
        }
    }

    public boolean remove(CMSItem item) {
        return listItems.remove(item);
    }

    public void clear() {
        listItems.clear();
    }

    public boolean contains(CMSItem item) {
        return listItems.contains(item);
    }

    public int indexOf(CMSItem item) {
        return listItems.indexOf(item);
    }
}
