package com.ue.projects.expansion.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ue.projects.expansion.R
import com.ue.projects.expansion.fragments.AppearanceConfigFragment

/**
 * Activity desde donde se controla la apariencia de la aplicación (claro o oscuro)
 */
class AppearanceConfigActivity : BaseActivity() {

    override fun getMainLayout(): Int {
        return R.layout.activity_appaerance_setting
    }

    override fun refreshData() {
        //Nothing to do
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only phones are locked to portrait. Tablets keep the orientation the system chooses.
        // This is set before the layout is inflated.
        if (!resources.getBoolean(R.bool.device_is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //Mobile, portrait
        }

        setContentView(mainLayout)

        //Toolbar initialization
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        //-- Create content fragment if it doesn't already exists
        if (supportFragmentManager.findFragmentByTag(TAG_CONTENT_FRAGMENT) == null) {
            // Runs only on first creation. After recreation the fragment manager restores the
            // tagged fragment, and replacing it again would throw away its state.
            val contentFragment: Fragment = AppearanceConfigFragment()
            // Unlike commit(), this does not throw if the activity state has already been saved,
            // but the transaction can then be lost.
            supportFragmentManager.beginTransaction().replace(R.id.container, contentFragment, TAG_CONTENT_FRAGMENT).commitAllowingStateLoss()
        }

    }

    companion object {

        //region Static properties
        private const val TAG_CONTENT_FRAGMENT = "contentfragmenttag"
        //endregion
    }

}
