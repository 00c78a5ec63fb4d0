/*
 * Shows the appearance settings screen. Two rows send their view ids to
 * ConfiguracionAparienciaActivity, which handles them, and a switch stores the reduced-design flag
 * through PersistentData. onResume sets the activity's toolbar title only when that activity is
 * the host.
 */
package com.ue.projects.expansion.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat

import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.ConfiguracionAparienciaActivity
import com.ue.projects.framework.uecoreeditorial.utils.PersistentData

/**
 * Apariencia de la aplicacion
 */
class ConfiguracionAparienciaFragment : BaseFragment(), View.OnClickListener {

    /**
     * This screen sends no analytics on start.
     */
    override fun analiticaStart() { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apariencia_configuracion, container, false)
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            when (it) {
                is ConfiguracionAparienciaActivity -> {
                    it.updateToolbarTitle(getString(R.string.ajustes_apariencia))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.apariencia_pantalla).setOnClickListener(this)
        view.findViewById<View>(R.id.apariencia_tamanyo).setOnClickListener(this)

        // The switch is read before its listener is attached, so showing the stored value does not
        // write it back.
        view.findViewById<SwitchCompat>(R.id.apariencia_diseno_reducido_switch)?.let { view ->

            view.isChecked = PersistentData.getBool(view.context, SP_DISENO_REDUCIDO, false)

            view.setOnCheckedChangeListener { buttonView, isChecked ->
                PersistentData.setBool(context, SP_DISENO_REDUCIDO, isChecked)
            }
        }
    }

    /**
     * Expects the host to be ConfiguracionAparienciaActivity; with any other host the cast throws
     * when a row is clicked.
     */
    override fun onClick(v: View?) {
        v?.let {
            (context as ConfiguracionAparienciaActivity).aparienciaOnClick(it.id)
        }
    }

    companion object {

        /**
         * Preference key under which the reduced-design switch state is stored, defaulting to
         * false when unset.
         */
        const val SP_DISENO_REDUCIDO = "apariencia_diseno"
    }
}
