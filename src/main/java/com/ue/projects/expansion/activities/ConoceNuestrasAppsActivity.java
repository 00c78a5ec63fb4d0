/*
 * Shows a list of apps through a UEAppsFragment that loads from the URL of the MenuItem passed in
 * the launching intent. onCreate reads that MenuItem, reuses the tagged fragment or creates one,
 * sets its horizontal padding and places it in the content container. It then sends analytics and
 * asks AdHelper for full-screen ads using the same MenuItem's id, ad model and web URL.
 * refreshData asks the existing fragment to reload.
 */
package com.ue.projects.expansion.activities;

import android.os.Bundle;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.analitica.Analitica;
import com.ue.projects.expansion.dfp.AdHelper;
import com.ue.projects.framework.uecoreeditorial.UECoreManager;
import com.ue.projects.framework.uecoreeditorial.fragments.UEAppsFragment;
import com.ue.projects.framework.uecoreeditorial.interfaces.UEAnalyticInterface;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

public class ConoceNuestrasAppsActivity extends BaseActivity {

    private static final String CONTENT_TAG = "contentTag";
    /**
     * Intent extra key for the MenuItem; the caller must supply it, because onCreate reads its
     * URL, id and ad data without a null check.
     */
    public static final String ARG_SECTION_SELECTED = "selectionSelected";
    MenuItem menuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            menuItem = getIntent().getParcelableExtra(ARG_SECTION_SELECTED);
        }

        UEAppsFragment contentFragment = (UEAppsFragment) getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (contentFragment == null) {
            contentFragment = UEAppsFragment.newInstance(this.menuItem.getUrl());
        }
        // Padding is applied on every onCreate, to a restored fragment as well as to a new one.
        contentFragment.setItemsPadding(getResources().getDimensionPixelSize(R.dimen.fragment_content_horizontal_padding));
        getSupportFragmentManager().beginTransaction().replace(R.id.conoce_activity_content, contentFragment, CONTENT_TAG).commitAllowingStateLoss();

        analiticaStart();
        AdHelper.getInstance().requestFullScreenAds(this, menuItem.getId(), menuItem.getAdModel(),  menuItem.getUrlWeb());
    }
    protected void analiticaStart(){
        UEAnalyticInterface analyticInterface = UECoreManager.Companion.getInstance().getAnalyticInterface();
        // The impression is tracked only when the core manager provides an analytic interface and
        // a MenuItem was received; the page view below is sent in every case.
        if (analyticInterface != null && menuItem != null) {
            analyticInterface.trackGfkImpression(menuItem.getActionType());
        }

        Analitica.sendAnalyticPageView(ConoceNuestrasAppsActivity.this,
                new String[]{"conoce-apps"},
                null,null,null,null,"especial",null,null,
                null,null,null,null,false);
    }

    @Override
    public void refreshData() {
        // Uses the same tag as onCreate; if the fragment has not been added yet, nothing is
        // reloaded.
        UEAppsFragment uppsFragment = (UEAppsFragment) getSupportFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (uppsFragment  != null) {
            uppsFragment.reloadData();
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_conoce_nuestras_apps;
    }


}
