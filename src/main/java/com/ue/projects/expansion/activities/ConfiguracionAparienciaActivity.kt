/*
 * Hosts the appearance settings screens in one container. It starts with the appearance menu
 * fragment and swaps in the screen-appearance or text-size fragment when aparienciaOnClick gets a
 * matching view id. Each swap sets the title on a custom toolbar TextView rather than on the
 * action bar, and that text is written to the saved state so it survives recreation. The content
 * fragment always uses the same tag, so onCreate adds the menu fragment only when no tagged
 * fragment was restored. The home button and the back key both go through the back-press
 * dispatcher.
 */
package com.ue.projects.expansion.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ue.projects.expansion.R
import com.ue.projects.expansion.fragments.ConfiguracionAparienciaFragment
import com.ue.projects.expansion.fragments.ConfiguracionAparienciaPantallaFragment
import com.ue.projects.expansion.fragments.ConfiguracionTamanoTextoFragment

/**
 * Activity de configuraciones
 */
class ConfiguracionAparienciaActivity : BaseActivity() {

    private var toolbarText: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets may rotate freely with the sensor; other devices stay in portrait, following the
        // sensor only between upright and upside down.
        val bFitScreen = resources.getBoolean(R.bool.device_is_tablet)
        requestedOrientation =
            if (bFitScreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        setContentView(getMainLayout())

        toolbarText = findViewById<TextView>(R.id.toolbar_title_txt)
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setHomeButtonEnabled(true)
            // The action bar's own title stays blank, so the only visible title comes from
            // toolbarText.
            actionbar.title = ""
        }

        val savedFragment =
            supportFragmentManager.findFragmentByTag(TAG_CONTENT_FRAGMENT)
        // After recreation the restored fragment, possibly a sub-screen, is kept as is; adding the
        // menu again would cover it.
        if (savedFragment == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ConfiguracionAparienciaFragment(),
                    TAG_CONTENT_FRAGMENT
                )
                .commitAllowingStateLoss()
        }
        // Puts back the title of whichever screen was restored; with no saved title the layout's
        // default text remains.
        savedInstanceState?.getString(KEY_TITLE)?.let { updateToolbarTitle(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the TextView was never found, null is stored and nothing is restored later.
        outState.putString(KEY_TITLE, toolbarText?.text?.toString())
    }

    override fun getMainLayout(): Int = R.layout.activity_appaerance_setting

    override fun refreshData() {}

    //region - on click

    fun aparienciaOnClick(idView: Int) {
        var fragment: Fragment? = null
        var titulo: String
        when (idView) {
            R.id.apariencia_pantalla -> {
                fragment = ConfiguracionAparienciaPantallaFragment()
                titulo = getString(R.string.apariencia_de_pantalla)
            }
            R.id.apariencia_tamanyo -> {
                fragment = ConfiguracionTamanoTextoFragment()
                titulo = getString(R.string.tamano_de_texto)
            }
            else -> {
                // An unknown id only resets the title to the general appearance heading and starts
                // no transaction.
                titulo = getString(R.string.ajustes_apariencia)
            }
        }
        updateToolbarTitle(titulo)
        if (fragment != null) {
            // The back-stack entry lets back return to the previous content fragment.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, TAG_CONTENT_FRAGMENT)
                .addToBackStack(null)
                .commit()
        }
    }

    //endregion


    //region - toolbar options menu

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like the back key.
        when {
            item.itemId == android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * This does nothing if called before onCreate has looked up the title view.
     */
    fun updateToolbarTitle(toolbarName: String) {
        if (toolbarText != null) {
            toolbarText!!.text = toolbarName
        }
    }

    companion object {
        const val TAG_CONTENT_FRAGMENT = "contentfragmenttag"
        private const val KEY_TITLE = "toolbar_title"
    }
}
