/*
 * Runs a debug screen that writes developer settings to the default shared preferences. Two
 * switches store the booleans use_analitica_debug and use_publi_debug, and a text field with a
 * button stores master_url_debug. The interstitial singleton's interaction area is set to true in
 * onCreate and back to false in onDestroy, so the flag stays on while this fragment exists.
 */
package com.ue.projects.expansion.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import com.ue.projects.expansion.R
import com.ue.projects.framework.dfplibrary.dfp.interstitial.InterstitialDFPSingleton

class DebugModeFragment : BaseFragment() {

    companion object {
        /**
         * Stored as the master URL when the field is left empty, and never shown back in the
         * field.
         */
        private const val correctUrl = "https://apps.example/master/master-android.json"

        @JvmStatic
        fun newInstance(): DebugModeFragment {
            return DebugModeFragment()
        }
    }

    override fun analiticaStart() {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InterstitialDFPSingleton.getInstance().setInteractionArea(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_debug_mode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val context = view.context
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)


        // Each switch starts from its stored value, false by default, and saves every toggle at
        // once.
        view.findViewById<SwitchCompat>(R.id.analitica_debug_switch).apply {
            isChecked = prefs.getBoolean("use_analitica_debug", false)
            setOnCheckedChangeListener { _, checked ->
                prefs.edit().putBoolean("use_analitica_debug", checked).apply()
            }
        }

        view.findViewById<SwitchCompat>(R.id.publi_debug_switch).apply {
            isChecked = prefs.getBoolean("use_publi_debug", false)
            setOnCheckedChangeListener { _, checked ->
                prefs.edit().putBoolean("use_publi_debug", checked).apply()
            }
        }

        val masterDebugEditText = view.findViewById<EditText>(R.id.master_debug_edittext)

        val masterDebugButton = view.findViewById<Button>(R.id.master_debug_button)

        val url = prefs.getString("master_url_debug", "")
        // The field is filled only with a saved URL that differs from the default, so the default
        // leaves it blank.
        if (!url.isNullOrEmpty() && url != correctUrl) {
            masterDebugEditText.setText(url)
        }

        masterDebugButton.setOnClickListener {
            var urlText = masterDebugEditText.text.toString()
            // Pressing the button with an empty field saves the default URL, which resets any
            // override.
            if (urlText.isEmpty()) {
                urlText = correctUrl
            }
            prefs.edit().putString("master_url_debug", urlText).apply()
        }
    }

    override fun onDestroy() {
        InterstitialDFPSingleton.getInstance().setInteractionArea(false)
        super.onDestroy()
    }
}
