/*
 * Shows a section heading row: onCreate inflates the section layout without attaching it to the
 * parent, and onBind writes the given text into the title view.
 */
package com.ue.projects.expansion.holders.notif

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ue.projects.expansion.R
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder

import kotlin.jvm.JvmStatic

class ConfiguracionSectionViewHolder private constructor(itemView: View) : UEViewHolder(itemView) {

    private val mNombreTv: TextView = itemView.findViewById(R.id.configuracion_section_title)

    fun onBind(nombre: String) {
        mNombreTv.text = nombre
    }

    /**
     * Returns true unconditionally, unlike the notification service row, which returns false.
     */
    override fun hasToPreload(): Boolean {
        return true
    }

    override fun recycleHolder() {

    }

    companion object {

        @JvmStatic
        fun onCreate(viewGroup: ViewGroup): ConfiguracionSectionViewHolder {
            return ConfiguracionSectionViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.servicio_notif_section, viewGroup, false)
            )
        }
    }
}
