package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.fragments.CMSPagerFragment;
import com.ue.projects.expansion.purchases.ISkuItem;
import com.ue.projects.expansion.purchases.ProductsCallback;
import com.ue.projects.expansion.purchases.PurchaseListener;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a list, one page each (CMSPagerFragment, tag "tag_content_fragment"), opened at the tapped one.
 */
public class CMSDetailActivity extends BaseActivity implements CMSPagerFragment.OnGetCMSListListener,
        CMSPagerFragment.OnCMSPagerListener, PurchaseListener {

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
        initBilling();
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

    // region PurchaseListener: the paywall cell of a premium article offers the store's products

    /** The store's products, once it answered (none until then: the cell offers the master's subscriptions). */
    private List<ISkuItem> mSkuItems = new ArrayList<>();

    @Override
    public void initBilling() {
        if (!Utils.isGmsAvailable(this)) return;
        newBilling().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                PurchaseManager.get(CMSDetailActivity.this).getInventory(CMSDetailActivity.this, newBilling(), new ProductsCallback() {
                    @Override
                    public void onInventoryLoaded(List<ISkuItem> items) {
                        if (items != null) mSkuItems = items;
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Nullable
    @Override
    public List<ISkuItem> getSkuItems() {
        return mSkuItems;
    }

    @Override
    public void onSubscriptionCompleted() {
        reloadAllData();
    }
    // endregion
}
