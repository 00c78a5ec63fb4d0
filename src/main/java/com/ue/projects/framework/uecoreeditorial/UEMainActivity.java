package com.ue.projects.framework.uecoreeditorial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ue.projects.framework.uecoreeditorial.views.UESearchEditText;
import com.ue.projects.framework.uemenu.datatypes.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate sets the content view from {@link #getMainLayout()} and looks up
 * the bottom navigation bar (id {@code navbar_view}) and the toolbar (id {@code toolbar}, set as
 * the action bar), if the layout has them. A launch from a push
 * notification (extras {@link #EXTRA_NOTIFICATION_URL} and others) is handed to
 * {@link #onNotificationClicked} once, on creation or on a new intent.
 */
public abstract class UEMainActivity extends AppCompatActivity implements com.ue.projects.framework.uemenu.fragments.MenuFragment.OnMenuItemSelectedListener {

    /** Tag of the fragment that shows the current section (see {@link #getCurrentFragment()}). */
    public static final String TAG_CONTENT = "tag_content";

    public static final String EXTRA_NOTIFICATION_URL = "u";
    public static final String EXTRA_NOTIFICATION_ATTACH_ID = "i";
    public static final String EXTRA_NOTIFICATION_TYPE = "type";
    public static final String EXTRA_NOTIFICATION_SPORT_EVENT_ID = "sportEventIdApi";

    public static final int REQUEST_PERMISSIONS = 4721;

    /** Search box of the action bar (or of the layout); set by the screens that have one. */
    protected UESearchEditText etSearch;
    /** Bottom navigation bar, anchor of snackbars; null on screens without one. */
    protected View mNavBarView;
    /** Toolbar used as action bar; null on screens without one. */
    protected Toolbar mToolbar;

    private boolean mHomeSelected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getMainLayout();
        if (layout != 0) {
            setContentView(layout);
            int navBarId = getResources().getIdentifier("navbar_view", "id", getPackageName());
            if (navBarId != 0) {
                mNavBarView = findViewById(navBarId);
            }
            int toolbarId = getResources().getIdentifier("toolbar", "id", getPackageName());
            if (toolbarId != 0 && findViewById(toolbarId) instanceof Toolbar) {
                mToolbar = findViewById(toolbarId);
                setSupportActionBar(mToolbar);
            }
        }
        if (savedInstanceState == null) {
            handleNotificationIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_NOTIFICATION_URL))) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_NOTIFICATION_URL);
        String attachId = intent.getStringExtra(EXTRA_NOTIFICATION_ATTACH_ID);
        String type = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);
        String sportEventIdApi = intent.getStringExtra(EXTRA_NOTIFICATION_SPORT_EVENT_ID);
        onNotificationClicked(url, attachId, type, sportEventIdApi);
    }

    /** Layout of the screen, set as content view by onCreate (0: the screen sets its own). */
    protected abstract int getMainLayout();

    /** Reloads the screen's data. */
    public abstract void refreshData();

    /** Name of the screen for analytics. */
    public String getAnalyticId() {
        return getClass().getSimpleName();
    }

    /** Container where the search box shows its results; null: the screen has no search. */
    public FrameLayout getSearchResultContainer() {
        return null;
    }

    /** Content types left out of the search results. */
    public List<String> getSearchBlackListContentType() {
        return new ArrayList<>();
    }

    /** URL of the JSON with the searchable topics starting with {@code firstLetter}. */
    public String getSearchJsonUrlLetter(String firstLetter) {
        return null;
    }

    /** A menu item (section, search result) was chosen: the search box loses the focus. */
    public void onMenuItemSelected(MenuItem item) {
        if (etSearch != null) {
            etSearch.unFocus(false);
        }
    }

    /** An item of the bottom navigation bar was chosen. */
    public void onNavigationMenuSelected(int id) {
    }

    /**
     * The screen was opened from a push notification. The extras are consumed so that a later
     * recreation does not handle it again.
     */
    public void onNotificationClicked(String url, String attachId, String type, String sportEventIdApi) {
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra(EXTRA_NOTIFICATION_URL);
            intent.removeExtra(EXTRA_NOTIFICATION_ATTACH_ID);
            intent.removeExtra(EXTRA_NOTIFICATION_TYPE);
            intent.removeExtra(EXTRA_NOTIFICATION_SPORT_EVENT_ID);
        }
    }

    /** Asks for the runtime permissions; screens that must wait (consent first) override it. */
    public void tryCheckNotificationPermission() {
        checkAndRequestPermissions();
    }

    /** Requests the runtime permissions the app needs and does not have yet (notifications). */
    public void checkAndRequestPermissions() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /** Starts the screen's billing connection; screens that sell something override it. */
    public void initBilling() {
    }

    /** Pops every fragment of the back stack. */
    public void cleanBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved() && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The fragment showing the current section: the one tagged {@link #TAG_CONTENT}, else the
     * last added visible fragment; null if none.
     */
    public Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment content = fm.findFragmentByTag(TAG_CONTENT);
        if (content != null) {
            return content;
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** True while the home section is the one shown (set by the screen that shows sections). */
    public boolean isHomeSelected() {
        return mHomeSelected;
    }

    protected void setHomeSelected(boolean homeSelected) {
        mHomeSelected = homeSelected;
    }
}
