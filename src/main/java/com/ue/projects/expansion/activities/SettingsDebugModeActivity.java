package com.ue.projects.expansion.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.DebugModeFragment;

/**
 * Debug mode settings (Ajustes, five taps on the footer): hosts DebugModeFragment.
 */
public class SettingsDebugModeActivity extends BaseActivity {

    private static final String TAG_CONTENT_FRAGMENT = "contentfragmenttag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.lbl_ajustes_debug);
        }

        if (getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_debug_mode_content, DebugModeFragment.newInstance(), TAG_CONTENT_FRAGMENT)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_settings_debug_mode;
    }
}
