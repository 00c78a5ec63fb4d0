/*
 * Shows a menu entry's sub-items as a plain text list and reports taps to the host. newInstance
 * packs the entry into the arguments, onAttach picks up the host as listener, and onCreateView
 * rebuilds the list from those arguments each time the view is made. The listener exists only
 * between onAttach and onDetach.
 */
package com.ue.projects.framework.uemenu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the children of a menu entry (argument "viewitem") by name; a tap sends the child to the
 * host activity, which must implement {@link OnSubMenuItemSelectedListener}.
 */
public class UESubMenuFragment extends Fragment {

    public static final String ARG_VIEW_ITEM = "viewitem";

    public interface OnSubMenuItemSelectedListener {
        void onSubMenuItemSelected(MenuItem selectedItem);
    }

    private OnSubMenuItemSelectedListener mListener;

    public static UESubMenuFragment newInstance(MenuItem item) {
        UESubMenuFragment fragment = new UESubMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIEW_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, so taps are
        // ignored rather than failing.
        if (context instanceof OnSubMenuItemSelectedListener) mListener = (OnSubMenuItemSelectedListener) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MenuItem item = getArguments() != null ? getArguments().getParcelable(ARG_VIEW_ITEM) : null;
        final List<MenuItem> children = item != null ? item.getChildren() : new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Names are added in the same order as the children, so a list position indexes children
        // directly: tapping row 2 sends the third child.
        for (MenuItem child : children) names.add(child.getName());

        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against taps that arrive after onDetach has cleared the listener.
            if (mListener != null) mListener.onSubMenuItemSelected(children.get(position));
        });
        return list;
    }
}
