package com.ue.projects.framework.uemenu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uemenu.UEMenuManager;
import com.ue.projects.framework.uemenu.datatypes.MenuConfiguration;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The drawer menu: shows the lateral menu's entries in a list (the ListView {@code @id/ue_menu_list}
 * of {@link #getLayoutToLoad()}) and tells the host activity, when it implements
 * {@link OnMenuItemSelectedListener}, which entry was selected.
 *
 * A layout without a ListView gets one added at its end. The host shows the lateral menu with
 * {@link #setMenuConfiguration}; until then the fragment uses UEMenuManager's lateral menu.
 *
 * Row 0 is the view of {@link #getTopHeaderView()} when there is one. Each entry is drawn with the
 * layout of its kind (header, highlight, special, separator, collapsable group and its children,
 * second level, normal); its name goes in {@code @id/menu_item_text}. The drawer is the
 * {@link DrawerLayout} the fragment's view sits in; without one (tablets) the drawer calls do nothing.
 */
public abstract class MenuFragment extends Fragment {

    /** Told of the entry the user selected in the menu. */
    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(MenuItem item);
    }

    public static final String ACTION_SEPARATOR = "separador";
    public static final String ACTION_COLLAPSED = "collapsed";

    private ListView mListView;
    private MenuAdapter mAdapter;
    private View mHeaderView;
    private DrawerLayout mDrawerLayout;
    private View mDrawerView;
    private MenuConfiguration mMenu;
    private final Set<String> mExpanded = new HashSet<>();
    private final List<MenuItem> mRows = new ArrayList<>();

    protected abstract int getLayoutToLoad();

    public abstract int getHeaderResource();

    public abstract int getHeader2Resource();

    public abstract int getNormalResource();

    public abstract int getHighlightResource();

    public abstract int getNivel2Resource();

    public abstract int getSeparatorResource();

    public abstract int getSpecialViewResource();

    public abstract int getCollapsableViewResource();

    public abstract int getCollapsableChildViewResource();

    /** The view shown as row 0, or null for none. */
    public View getTopHeaderView() {
        return null;
    }

    /** Fills a highlighted entry's inflated row; by default sets its name. */
    public View getHighlightView(MenuItem item, View inflatedItemView) {
        bindName(inflatedItemView, item);
        return inflatedItemView;
    }

    /** Whether selecting an entry tells the host (and keeps the entry marked as selected). */
    protected boolean isMenuNavigable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutToLoad(), container, false);
        mListView = view.findViewById(R.id.ue_menu_list);
        if (mListView == null) mListView = findFirst(view, ListView.class);
        if (mListView == null && view instanceof ViewGroup) {
            mListView = new ListView(inflater.getContext());
            mListView.setId(R.id.ue_menu_list);
            ((ViewGroup) view).addView(mListView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mAdapter = new MenuAdapter();
        if (mListView != null) {
            mHeaderView = getTopHeaderView();
            if (mHeaderView != null) mListView.addHeaderView(mHeaderView, null, true);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener((AdapterView<?> parent, View row, int position, long id) -> selectItem(position));
        }
        if (mMenu == null) mMenu = UEMenuManager.Companion.getInstance().getMenuLateral();
        refreshRows();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer is the DrawerLayout child that holds this fragment's view.
        View child = view;
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof DrawerLayout)) {
            if (parent instanceof View) child = (View) parent;
            parent = parent.getParent();
        }
        if (parent != null) {
            mDrawerLayout = (DrawerLayout) parent;
            mDrawerView = child;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMenu == null && UEMenuManager.Companion.getInstance().getMenuLateral() != null) {
            setMenuConfiguration(UEMenuManager.Companion.getInstance().getMenuLateral());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
        mHeaderView = null;
        mDrawerLayout = null;
        mDrawerView = null;
    }

    /** Shows {@code menu} (the lateral menu) in the list. */
    public void setMenuConfiguration(MenuConfiguration menu) {
        mMenu = menu;
        refreshRows();
    }

    /** The entry drawn at {@code position}, or null for the header row. */
    public MenuItem getMenuItemAt(int position) {
        int index = position - (mHeaderView != null ? 1 : 0);
        return index >= 0 && index < mRows.size() ? mRows.get(index) : null;
    }

    /**
     * Handles a tap on row {@code position}: a group opens or closes, a selectable entry is marked
     * and sent to the host, and the drawer closes. Header, separators and non-selectable entries do
     * nothing here.
     */
    protected void selectItem(int position) {
        MenuItem item = getMenuItemAt(position);
        if (item == null || ACTION_SEPARATOR.equals(item.getActionType())) return;
        if (ACTION_COLLAPSED.equals(item.getActionType())) {
            String key = item.getId() + "/" + item.getName();
            if (!mExpanded.remove(key)) mExpanded.add(key);
            refreshRows();
            return;
        }
        if (!item.isSelectable()) return;
        if (isMenuNavigable()) {
            if (mListView != null) {
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mListView.setItemChecked(position, true);
            }
            if (getActivity() instanceof OnMenuItemSelectedListener) {
                ((OnMenuItemSelectedListener) getActivity()).onMenuItemSelected(item);
            }
        }
        closeDrawer();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerView != null && mDrawerLayout.isDrawerOpen(mDrawerView);
    }

    public void openDrawer() {
        if (mDrawerLayout != null && mDrawerView != null) mDrawerLayout.openDrawer(mDrawerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerView != null) mDrawerLayout.closeDrawer(mDrawerView);
    }

    /** Closes the drawer and keeps it closed until {@link #unlock()}. */
    public void closeAndLock() {
        if (mDrawerLayout != null) {
            closeDrawer();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void unlock() {
        if (mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void refreshRows() {
        mRows.clear();
        if (mMenu != null) addRows(mMenu.getItems(), false);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void addRows(List<MenuItem> items, boolean inGroup) {
        for (MenuItem item : items) {
            mRows.add(item);
            List<MenuItem> children = item.getChildren();
            if (children == null || children.isEmpty()) continue;
            if (ACTION_COLLAPSED.equals(item.getActionType())) {
                if (mExpanded.contains(item.getId() + "/" + item.getName())) addRows(children, true);
            } else if (!item.isTabs() && !"submenu".equals(item.getActionType()) && !inGroup) {
                // Second-level entries are listed under their parent.
                mRows.addAll(children);
            }
        }
    }

    private int getResourceFor(MenuItem item, boolean groupChild) {
        if (ACTION_SEPARATOR.equals(item.getActionType())) return getSeparatorResource();
        if (ACTION_COLLAPSED.equals(item.getActionType())) return getCollapsableViewResource();
        if (groupChild) return getCollapsableChildViewResource();
        String viewType = item.getViewType();
        if (MenuItem.VIEW_HEADER.equals(viewType)) return getHeaderResource();
        if (MenuItem.VIEW_HEADER_2.equals(viewType)) return getHeader2Resource();
        if (MenuItem.VIEW_HIGHLIGHT.equals(viewType)) return getHighlightResource();
        if (MenuItem.VIEW_SPECIAL.equals(viewType)) return getSpecialViewResource();
        if (item.getLevel() > 0) return getNivel2Resource();
        return getNormalResource();
    }

    /**
     * Puts the entry's name in the row's {@code @id/menu_item_text}, else in its first TextView;
     * a row layout with no TextView gets one.
     */
    private static void bindName(View row, MenuItem item) {
        View text = row.findViewById(R.id.menu_item_text);
        if (text == null) text = findFirst(row, TextView.class);
        if (text == null && row instanceof ViewGroup) {
            text = new TextView(row.getContext());
            text.setId(R.id.menu_item_text);
            ((ViewGroup) row).addView(text);
        }
        if (text instanceof TextView) ((TextView) text).setText(item.getName());
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean isGroupChild(MenuItem item) {
        if (item.getLevel() == 0) return false;
        for (MenuItem row : mRows) {
            if (ACTION_COLLAPSED.equals(row.getActionType()) && row.getChildren() != null
                    && row.getChildren().contains(item)) return true;
        }
        return false;
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            MenuItem item = mRows.get(position);
            return !ACTION_SEPARATOR.equals(item.getActionType());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows differ in layout and the menu is short: each row is inflated anew.
            MenuItem item = mRows.get(position);
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(getResourceFor(item, isGroupChild(item)), parent, false);
            if (MenuItem.VIEW_HIGHLIGHT.equals(item.getViewType()) && !ACTION_SEPARATOR.equals(item.getActionType())) {
                row = getHighlightView(item, row);
            } else if (!ACTION_SEPARATOR.equals(item.getActionType())) {
                bindName(row, item);
            }
            return row;
        }
    }
}
