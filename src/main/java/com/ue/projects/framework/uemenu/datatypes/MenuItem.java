/*
 * Holds one menu entry and the tree of entries below it, and sends that tree between Android
 * components as a Parcel. The parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Children travel nested, each written and read by these same two methods through
 * CREATOR. The list and Bundle defaults and the null guards keep getChildren and getExtras from
 * returning null on every path shown here.
 */
package com.ue.projects.framework.uemenu.datatypes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a menu (see {@link com.ue.projects.framework.uemenu.parser.MenuParser} for the JSON
 * it is read from). {@code actionType} says what the entry opens; {@code children} are its tabs
 * (actionType "tabs"/"tabs_android"), its sub-menu ("submenu") or the entries of a collapsable
 * group ("collapsed").
 */
public class MenuItem implements Parcelable {

    /** How the drawer draws the entry. */
    public static final String VIEW_NORMAL = "normal";
    /**
     * MenuFragment compares getViewType with these to pick a row layout (header, second header,
     * highlight or special); any other value, normal included, gets the second-level layout when
     * level > 0, else the normal one, unless actionType makes the row a separator or a group.
     */
    public static final String VIEW_HIGHLIGHT = "highlight";
    public static final String VIEW_HEADER = "header";
    public static final String VIEW_HEADER_2 = "header2";
    public static final String VIEW_SPECIAL = "special";

    private String id;
    private int elementType;
    private String name;
    private int positionInMenu;
    private int level;
    private int parentPosition;
    /**
     * Starts empty, not null; getChildren returns this list itself, so callers that edit it change
     * the entry's tree, which MenuFragment and UEMenuManager walk recursively.
     */
    private ArrayList<MenuItem> children = new ArrayList<>();
    private String sectionId;
    private String adModel;
    private String idAnalitica;
    private String url;
    private String urlWeb;
    private String urlJSON;
    private String actionType;
    private boolean inTab;
    private boolean tabs;
    private boolean subMenu;
    /**
     * Entries are selectable unless set otherwise; MenuFragment ignores taps on those set false.
     */
    private boolean selectable = true;
    private String titleNav;
    private String permissions;
    /**
     * Only a default: the setter and the parcel round trip carry whatever value is set, null
     * included.
     */
    private String viewType = VIEW_NORMAL;
    private Bundle extras = new Bundle();

    public MenuItem() {
    }

    /**
     * Leaves tabs, subMenu, titleNav, permissions, viewType and extras at their defaults and
     * selectable true; those are set through setters.
     */
    public MenuItem(String id, int elementType, String name, int positionInMenu, int level, int parentPosition,
                    ArrayList<MenuItem> children, String sectionId, String adModel, String idAnalitica, String url,
                    String urlWeb, String urlJSON, String actionType, boolean inTab) {
        this.id = id;
        this.elementType = elementType;
        this.name = name;
        this.positionInMenu = positionInMenu;
        this.level = level;
        this.parentPosition = parentPosition;
        // A null list keeps the empty default, so children is never null.
        if (children != null) this.children = children;
        this.sectionId = sectionId;
        this.adModel = adModel;
        this.idAnalitica = idAnalitica;
        this.url = url;
        this.urlWeb = urlWeb;
        this.urlJSON = urlJSON;
        this.actionType = actionType;
        this.inTab = inTab;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public int getElementType() { return elementType; }
    public void setElementType(int elementType) { this.elementType = elementType; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getPositionInMenu() { return positionInMenu; }
    public void setPositionInMenu(int positionInMenu) { this.positionInMenu = positionInMenu; }

    /** Depth in the menu: 0 for top entries, 1 for their children... */
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public int getParentPosition() { return parentPosition; }
    public void setParentPosition(int parentPosition) { this.parentPosition = parentPosition; }

    public List<MenuItem> getChildren() { return children; }
    public void setChildren(ArrayList<MenuItem> children) { this.children = children != null ? children : new ArrayList<>(); }

    public String getSectionId() { return sectionId; }
    public void setSectionId(String sectionId) { this.sectionId = sectionId; }

    public String getAdModel() { return adModel; }
    public void setAdModel(String adModel) { this.adModel = adModel; }

    public String getIdAnalitica() { return idAnalitica; }
    public void setIdAnalitica(String idAnalitica) { this.idAnalitica = idAnalitica; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getUrlWeb() { return urlWeb; }
    public void setUrlWeb(String urlWeb) { this.urlWeb = urlWeb; }

    public String getUrlJSON() { return urlJSON; }
    public void setUrlJSON(String urlJSON) { this.urlJSON = urlJSON; }

    public String getActionType() { return actionType; }
    public void setActionType(String actionType) { this.actionType = actionType; }

    /** True for the children of a tabs entry. */
    public boolean isInTab() { return inTab; }
    public void setInTab(boolean inTab) { this.inTab = inTab; }

    /** True for a tabs entry (its children are its tabs). */
    public boolean isTabs() { return tabs; }
    public void setTabs(boolean tabs) { this.tabs = tabs; }

    /** True for the children of a sub-menu entry. */
    public boolean isSubMenu() { return subMenu; }
    public void setSubMenu(boolean subMenu) { this.subMenu = subMenu; }

    /** False for entries that are shown but cannot be selected. */
    public boolean isSelectable() { return selectable; }
    public void setSelectable(boolean selectable) { this.selectable = selectable; }

    /** Title for the action bar when the entry is shown (may be null). */
    public String getTitleNav() { return titleNav; }
    public void setTitleNav(String titleNav) { this.titleNav = titleNav; }

    /** Comma-separated Android permissions the entry's screen needs (may be null). */
    public String getPermissions() { return permissions; }
    public void setPermissions(String permissions) { this.permissions = permissions; }

    /** One of the VIEW_* values. */
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }

    /** Free key/value data of the entry (never null). */
    public Bundle getExtras() { return extras; }
    public void setExtras(Bundle extras) { this.extras = extras != null ? extras : new Bundle(); }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field in one method without the other shifts every later read and yields wrong values.
     */
    protected MenuItem(Parcel in) {
        id = in.readString();
        elementType = in.readInt();
        name = in.readString();
        positionInMenu = in.readInt();
        level = in.readInt();
        parentPosition = in.readInt();
        // Rebuilds the children by calling CREATOR, and so this constructor, once per child, so
        // the whole subtree is restored depth first.
        children = in.createTypedArrayList(CREATOR);
        sectionId = in.readString();
        adModel = in.readString();
        idAnalitica = in.readString();
        url = in.readString();
        urlWeb = in.readString();
        urlJSON = in.readString();
        actionType = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        inTab = in.readByte() != 0;
        tabs = in.readByte() != 0;
        subMenu = in.readByte() != 0;
        selectable = in.readByte() != 0;
        titleNav = in.readString();
        permissions = in.readString();
        viewType = in.readString();
        // The bundle's values are read with the class loader that loaded MenuItem, which lets
        // Parcelable values stored in extras be found.
        extras = in.readBundle(getClass().getClassLoader());
        // readBundle gives null when null was written; replacing it keeps getExtras non-null.
        if (extras == null) extras = new Bundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(elementType);
        dest.writeString(name);
        dest.writeInt(positionInMenu);
        dest.writeInt(level);
        dest.writeInt(parentPosition);
        // Writes the list size and then each child through its own writeToParcel, so every nested
        // entry adds to the parcel.
        dest.writeTypedList(children);
        dest.writeString(sectionId);
        dest.writeString(adModel);
        dest.writeString(idAnalitica);
        dest.writeString(url);
        dest.writeString(urlWeb);
        dest.writeString(urlJSON);
        dest.writeString(actionType);
        // true becomes 1 and false 0, matching the != 0 test on read.
        dest.writeByte((byte) (inTab ? 1 : 0));
        dest.writeByte((byte) (tabs ? 1 : 0));
        dest.writeByte((byte) (subMenu ? 1 : 0));
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeString(titleNav);
        dest.writeString(permissions);
        dest.writeString(viewType);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        // 0 flags no special contents such as file descriptors.
        return 0;
    }

    /**
     * The static CREATOR field that Parcelable requires; the parcel constructor also uses it to
     * read children.
     */
    public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel in) {
            return new MenuItem(in);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };

    @Override
    public String toString() {
        // Prints only id, actionType and name: id "7", actionType "tabs" and name "News" give
        // MenuItem{7, tabs, News}, and null fields print as null.
        return "MenuItem{" + id + ", " + actionType + ", " + name + "}";
    }
}
