/*
 * Hosts the notification settings fragment on a screen with a toolbar, locked to portrait on
 * phones. onCreate sets the layout from getMainLayout and makes the toolbar the action bar with an
 * up arrow and an empty title. It adds the fragment only when no tagged one exists yet, then calls
 * checkAndRequestPermissions from the base class.
 */
package com.ue.projects.expansion.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ue.projects.expansion.R;
import com.ue.projects.expansion.fragments.notif.ConfiguracionNotificacionesFragment;

public class ConfiguracionNotificacionesActivity extends BaseActivity {

    private static final String TAG_CONTENT_FRAGMENT = "contentfragmenttag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only devices whose device_is_tablet resource flag is false are pinned to portrait;
        // tablets keep free rotation.
        if (!this.getResources().getBoolean(R.bool.device_is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(getMainLayout());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar mActiobar = getSupportActionBar();
        if (mActiobar != null) {
            mActiobar.setDisplayHomeAsUpEnabled(true);
            mActiobar.setHomeButtonEnabled(true);
            mActiobar.setTitle("");
        }

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only on first creation; without this check a rotation would replace the restored
        // fragment and lose its state.
        if (getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT) == null) {
            ConfiguracionNotificacionesFragment configuracionNotificacionesFragment = new ConfiguracionNotificacionesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, configuracionNotificacionesFragment, TAG_CONTENT_FRAGMENT).commitAllowingStateLoss();
        }

        checkAndRequestPermissions();

    }

    /**
     * Empty, so a refresh request leaves this screen unchanged.
     */
    @Override
    public void refreshData() {

    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_servicios_notificaciones;
    }

}
