package com.ue.projects.framework.uecoreeditorial;

import android.view.View;
import android.widget.AbsListView;

/** Base of the fragments built around a list view. */
public class UEBaseListFragment extends UEBaseFragment {

    /**
     * Shows the view with id {@code @android:id/empty} of {@code root} in place of {@code listView}
     * while the list has no items.
     */
    public void setEmptyView(AbsListView listView, View root) {
        if (listView == null || root == null) return;
        View empty = root.findViewById(android.R.id.empty);
        if (empty != null) {
            listView.setEmptyView(empty);
        }
    }
}
