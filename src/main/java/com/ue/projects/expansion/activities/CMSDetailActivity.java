package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.fragments.CMSPagerFragment;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

/**
 * The articles of a list, one page each (CMSPagerFragment, tag "tag_content_fragment"), opened at the tapped one.
 */
public class CMSDetailActivity extends BaseActivity implements CMSPagerFragment.OnGetCMSListListener,
        CMSPagerFragment.OnCMSPagerListener {

    public static final String TAG_CONTENT_FRAGMENT = "tag_content_fragment";
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_SECTION = "arg_section";

    /** The list being read: lists are not parcelable, so the one opened last is kept here. */
    private static CMSList sCMSList;

    public static void open(Activity activity, MenuItem section, CMSList list, int position) {
        sCMSList = list;
        activity.startActivity(new Intent(activity, CMSDetailActivity.class)
                .putExtra(ARG_POSITION, position)
                .putExtra(ARG_SECTION, section != null ? section.getId() : null));
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_cms_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, createContent(), TAG_CONTENT_FRAGMENT)
                    .commitNow();
        }
    }

    protected Fragment createContent() {
        return CMSPagerFragment.Companion.newInstance(getIntent().getIntExtra(ARG_POSITION, 0), getIntent().getStringExtra(ARG_SECTION));
    }

    @Override
    public void refreshData() {
        reloadAllData();
    }

    @Nullable
    @Override
    public CMSList getCMSList() {
        return sCMSList;
    }

    @Override
    public void reloadAllData() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, createContent(), TAG_CONTENT_FRAGMENT).commitAllowingStateLoss();
    }

    @Override
    public void onNoticiaScroll(int totalScroll, int oldScroll, int contentTop, @Nullable CMSItem cmsItem) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /** The star of an article: saves it with its JSON, or removes it when it was saved. */
    @Override
    public void onCMSItemFavClicked(CMSItem cmsItem, String jsonData) {
        DatabaseNoticias db = new DatabaseNoticias(this);
        db.open();
        DatabaseNoticias.toggle_fav(this, db, cmsItem, jsonData);
        db.close();
    }

    @Override
    public void onNoticiaImageClick(View image, MultimediaImage multimediaImagen) {
    }

    @Override
    public void onScrollEnd() {
    }

    @Nullable
    @Override
    public ViewGroup getFullscreenContainer() {
        return findViewById(R.id.container);
    }
}
