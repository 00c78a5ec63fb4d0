package com.ue.projects.framework.uemenu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ue.projects.framework.library.R;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry shown as tabs: one page per child of the entry (argument "viewitem"), in the
 * ViewPager {@code @id/ue_tabs_pager} with the TabLayout {@code @id/ue_tabs_layout} of
 * {@link #getLayoutToLoad()} (the first ViewPager / TabLayout of the layout when those ids are
 * missing). Each page's fragment comes from the host activity ({@link OnTabsFragmentListener}),
 * else from the parent fragment when it implements it.
 */
public abstract class TabsFragment extends Fragment {

    public static final String ARG_VIEW_ITEM = "viewitem";

    /** Builds the fragment of one tab. */
    public interface OnTabsFragmentListener {
        Fragment getTabFragment(MenuItem item);
    }

    protected MenuItem menuItem;
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    protected FragmentStatePagerAdapter mAdapter;

    protected abstract int getLayoutToLoad();

    /** Whether the tab strip is hidden when the entry has a single tab. */
    protected boolean disableTabLayoutWithOneElement() {
        return false;
    }

    /** Reloads the tabs' content. */
    public void refreshData() {
        refreshDataChildren();
    }

    /** Reloads the shown tab: the tab's fragment is built again. */
    public void refreshDataChildren() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) menuItem = getArguments().getParcelable(ARG_VIEW_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutToLoad(), container, false);
        mTabLayout = view.findViewById(R.id.ue_tabs_layout);
        if (mTabLayout == null) mTabLayout = findFirst(view, TabLayout.class);
        mViewPager = view.findViewById(R.id.ue_tabs_pager);
        if (mViewPager == null) mViewPager = findFirst(view, ViewPager.class);
        // A layout without them gets a tab strip and a pager at its end.
        if (mTabLayout == null && view instanceof ViewGroup) {
            mTabLayout = new TabLayout(inflater.getContext());
            mTabLayout.setId(R.id.ue_tabs_layout);
            ((ViewGroup) view).addView(mTabLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mViewPager == null && view instanceof ViewGroup) {
            mViewPager = new ViewPager(inflater.getContext());
            mViewPager.setId(R.id.ue_tabs_pager);
            ((ViewGroup) view).addView(mViewPager, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mViewPager != null && mViewPager.getId() == View.NO_ID) mViewPager.setId(View.generateViewId());

        final List<MenuItem> tabs = menuItem != null && menuItem.getChildren() != null
                ? menuItem.getChildren() : new ArrayList<>();
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return createTabFragment(tabs.get(position));
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getName();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        if (mViewPager != null) {
            mViewPager.setAdapter(mAdapter);
            if (mTabLayout != null) mTabLayout.setupWithViewPager(mViewPager);
        }
        if (mTabLayout != null && disableTabLayoutWithOneElement() && tabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
        return view;
    }

    private Fragment createTabFragment(MenuItem item) {
        Fragment fragment = null;
        if (getActivity() instanceof OnTabsFragmentListener) {
            fragment = ((OnTabsFragmentListener) getActivity()).getTabFragment(item);
        } else if (getParentFragment() instanceof OnTabsFragmentListener) {
            fragment = ((OnTabsFragmentListener) getParentFragment()).getTabFragment(item);
        }
        // A tab nobody can show stays empty.
        return fragment != null ? fragment : new Fragment();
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
}
