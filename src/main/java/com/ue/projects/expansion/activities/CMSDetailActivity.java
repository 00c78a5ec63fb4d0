package com.ue.projects.expansion.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ue.projects.expansion.R;
import com.ue.projects.expansion.database.favoritos.DatabaseNoticias;
import com.ue.projects.expansion.fragments.CMSPagerFragment;
import com.ue.projects.expansion.fragments.FontSizeDialogFragment;
import com.ue.projects.expansion.fragments.RateAppDialogFragment;
import com.ue.projects.expansion.utils.Preferences;
import com.ue.projects.expansion.purchases.ISkuItem;
import com.ue.projects.expansion.purchases.ProductsCallback;
import com.ue.projects.expansion.purchases.PurchaseListener;
import com.ue.projects.expansion.purchases.PurchaseManager;
import com.ue.projects.expansion.utils.Utils;
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem;
import com.ue.projects.framework.uecmsparser.datatypes.CMSList;
import com.ue.projects.framework.uecmsparser.datatypes.multimedia.MultimediaImage;
import com.ue.projects.framework.uecoreeditorial.interfaces.OnTextLinkClicked;
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a list, one page each (CMSPagerFragment, tag "tag_content_fragment"), opened at the tapped one.
 */
public class CMSDetailActivity extends BaseActivity implements CMSPagerFragment.OnGetCMSListListener,
        CMSPagerFragment.OnCMSPagerListener, FontSizeDialogFragment.OnChangeFontSizeListener,
        OnTextLinkClicked, PurchaseListener {

    public static final String TAG_CONTENT_FRAGMENT = "tag_content_fragment";
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_SECTION = "arg_section";

    /** The list being read: lists are not parcelable, so the one opened last is kept here. */
    private static CMSList sCMSList;
    /** The page last counted as read. */
    private int mReadPosition = -1;

    public static void open(Activity activity, MenuItem section, CMSList list, int position) {
        sCMSList = list;
        // for a result: a link to a section's tab closes the detail and names the tab (result 3147)
        activity.startActivityForResult(new Intent(activity, CMSDetailActivity.class)
                .putExtra(ARG_POSITION, position)
                .putExtra(ARG_SECTION, section != null ? section.getId() : null), 0);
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
            onPageSelected(getIntent().getIntExtra(ARG_POSITION, 0));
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
        // rebuilt at the page shown, not at the one first opened
        Fragment content = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if (content instanceof CMSPagerFragment) getIntent().putExtra(ARG_POSITION, ((CMSPagerFragment) content).getPositionSelected());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, createContent(), TAG_CONTENT_FRAGMENT).commitAllowingStateLoss();
    }

    /** The detail menu's share and text size (the star is handled by the page). */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent share = getDefaultIntent(getShownFragment() != null ? getShownFragment().getCMSItem() : null);
            if (share != null) startActivity(share);
            return true;
        } else if (item.getItemId() == R.id.action_font_size) {
            FontSizeDialogFragment.newInstance().show(getSupportFragmentManager(), "font_size");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void changeFontSize(int fontSize) {
        Fragment content = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if (content instanceof CMSPagerFragment) ((CMSPagerFragment) content).changeFontSize(fontSize);
        else if (getShownFragment() != null) getShownFragment().changeFontSize(fontSize);
    }

    /** A link in an article's text: the app's routing (own article in the app, section's tab, else a custom tab). */
    @Override
    public void onClicked(String url) {
        Utils.openURL(this, url, findViewById(R.id.container));
    }

    /** The page shown: the pager's current one, or the single detail. */
    @Nullable
    private UECMSItemDetailFragment getShownFragment() {
        Fragment content = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if (content instanceof CMSPagerFragment) {
            content = content.getChildFragmentManager().findFragmentByTag("f" + ((CMSPagerFragment) content).getPositionSelected());
        }
        return content instanceof UECMSItemDetailFragment ? (UECMSItemDetailFragment) content : null;
    }

    @Override
    public void onNoticiaScroll(int totalScroll, int oldScroll, int contentTop, @Nullable CMSItem cmsItem) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == mReadPosition) return;
        // one more article read (kept in preferences); the 30th asks to rate the app
        mReadPosition = position;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int read = prefs.getInt(Preferences.CONTADOR_NOTICIAS, 0) + 1;
        prefs.edit().putInt(Preferences.CONTADOR_NOTICIAS, read).apply();
        RateAppDialogFragment.showRateApp(this, getSupportFragmentManager(), read);
    }

    /** The star of an article: saves it with its JSON, or removes it when it was saved. */
    @Override
    public void onCMSItemFavClicked(CMSItem cmsItem, String jsonData) {
        DatabaseNoticias db = new DatabaseNoticias(this);
        db.open();
        DatabaseNoticias.toggle_fav(this, db, cmsItem, jsonData);
        db.close();
        // the caller's lists (saved articles) are shown again
        setResult(RESULT_OK, new Intent().putExtra("RequestCodFav", RESULT_OK));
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
        return findViewById(R.id.fullscreen_container);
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
