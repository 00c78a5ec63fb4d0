/*
 * Shows the child pages of a menu item as tabs over a ViewPager, building on TabsFragment with its
 * own layout. It picks fixed tab mode for three or fewer tabs and opens the tab named in the menu
 * item's extras once. Each page fragment is told it became active when its page is selected, and
 * this also happens for the first page after a state restore. Refresh calls are passed on to every
 * child fragment that implements UERefreshFrame, and menuOpened is carried across recreation in
 * the saved state.
 */
package com.ue.projects.expansion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ue.projects.expansion.R;
import com.ue.projects.framework.uecoreeditorial.UEBaseFragment;
import com.ue.projects.framework.uecoreeditorial.UERefreshFrame;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;
import com.ue.projects.framework.uemenu.fragments.TabsFragment;

import java.util.List;

public class EXTabsFragment extends TabsFragment implements UERefreshFrame, ViewPager.OnPageChangeListener {
    /* Clave opcional en los extras del MenuItem con el id del tab que se quiere
        seleccionar al crear la vista*/
    public static final String ARG_ID_TAB_SELECCIONADA = "tabSeleccionada";
    public static final String ARG_IGNORE_NVL2 = "ignoreNvl2";
    private static final String KEY_MENU_OPENED = "menuOpened";

    private boolean menuOpened = false;
    /**
     * Last page index reported by onPageSelected, or NO_DEF_POSITION until a page is selected.
     */
    private int mPositionSelected = NO_DEF_POSITION;

    public static final int NO_DEF_POSITION = -1;

    public interface InteractionTabFragment {
        void onTabSelected();
    }

    public EXTabsFragment (){

    }

    public static EXTabsFragment newInstance(MenuItem menuItem) {

        EXTabsFragment fragment = new EXTabsFragment();

        Bundle args = new Bundle();
        // Stores the menu item under the same "viewitem" key that ConversorFragment uses for its
        // argument.
        args.putParcelable("viewitem", menuItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            menuOpened = savedInstanceState.getBoolean(KEY_MENU_OPENED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_OPENED, menuOpened);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater,container,savedInstanceState);

        /*  Si hay tres elementos o menos, se utiliza el modo fixed para los elementos del
            tab layout.*/
        if (menuItem != null && menuItem.getChildren().size() <= 3) {
            // Fixed mode spreads the tabs across the full width without scrolling, so two children
            // give two equal tabs.
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        mViewPager.addOnPageChangeListener(this);

        mTabLayout.setBackgroundResource(R.color.toolbar_bg);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extra holds a child id. The page at the matching index is shown, or index 0 when no
        // child matches. The extra is then removed, so a later view recreation does not force that
        // tab again.
        if (menuItem.getExtras() != null && menuItem.getExtras().containsKey(ARG_ID_TAB_SELECCIONADA)){
            final String tabDefId = menuItem.getExtras().getString(ARG_ID_TAB_SELECCIONADA);
            int position = 0;
            if (menuItem.getChildren() != null) {
                for (int i=0, s=menuItem.getChildren().size(); i<s; i++) {
                    if (menuItem.getChildren().get(i).getId().equals(tabDefId)) {
                        position = i;
                        break;
                    }
                }
            }

            mViewPager.setCurrentItem(position);
            menuItem.getExtras().remove(ARG_ID_TAB_SELECCIONADA);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mViewPager == null || mAdapter == null) return;

        // Gets the page's fragment from the adapter so it can be told it became active.
        Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, position);

        if (fragment instanceof UEBaseFragment) {
            ((UEBaseFragment)fragment).fragmentBecomeActive("");
        }

        mPositionSelected = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutToLoad() {
        return R.layout.ex_tabs_fragment;
    }

    @Override
    protected boolean disableTabLayoutWithOneElement(){
        return true;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void refreshData() {
        // All refresh variants end in refreshDataChildren; the ones without arguments pass null
        // data.
        refreshData(null);
    }

    @Override
    public void refreshDataChildren() {
        refreshDataChildren(null);
    }

    @Override
    public void refreshData(Bundle data) {
        refreshDataChildren(data);
    }

    @Override
    public void refreshDataChildren(Bundle data) {
        // Every child fragment in the child manager receives the data, not only the visible page.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();

        for (int i = 0; i < childFragments.size(); i++) {
            Fragment fragment = childFragments.get(i);
            if (fragment instanceof UERefreshFrame) {
                ((UERefreshFrame)fragment).refreshData(data);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (mViewPager != null) {
            // The ViewPager does not report its initially shown page through onPageSelected. After
            // layout, this posts a manual call for tab 0 so the first page still receives
            // fragmentBecomeActive.
            mViewPager.post(() -> {
                if (mTabLayout != null && mTabLayout.getSelectedTabPosition() == 0) {
                    onPageSelected(0);
                }
            });
        }
        super.onViewStateRestored(savedInstanceState);
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}
