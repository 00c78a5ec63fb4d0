/*
 * Binds one notification-service row: its name, a premium badge and an on/off switch. onCreate
 * inflates the item layout without attaching it to the parent. onBind must run on every reuse,
 * because it detaches the old change listener, sets the switch state silently and then attaches a
 * new listener that forwards user toggles.
 */
package com.ue.projects.expansion.holders.notif

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.ue.projects.expansion.R
import com.ue.projects.expansion.database.ajustes.ServicioNotificaciones
import com.ue.projects.expansion.interfaces.OnServicioNotificacionesIteractionListener
import com.ue.projects.expansion.purchases.PurchaseManager
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder
import com.ue.projects.framework.ueregistro.UERegistroManager

import kotlin.jvm.JvmStatic

class ServicioNotificacionesViewHolder private constructor(itemView: View) : UEViewHolder(itemView) {

    private val nombre: TextView = itemView.findViewById(R.id.servicio_notificacion_nombre)
    private val mSwitch: SwitchCompat = itemView.findViewById(R.id.servicio_notificacion_switch)
    private val mPremiumView: View = itemView.findViewById(R.id.servicio_notificacion_premium)

    /**
     * The item, switchEnabled and checked must be non-null, or the !! operators throw
     * NullPointerException.
     */
    fun onBind(servicioNotificaciones: ServicioNotificaciones?, switchEnabled: Boolean?, checked: Boolean?, mListener: OnServicioNotificacionesIteractionListener?) {
        nombre.text = servicioNotificaciones!!.nombre
        // Clears the previous listener first, so setting isChecked on a recycled row does not fire
        // the callback bound to an earlier item.
        mSwitch.setOnCheckedChangeListener(null)
        mSwitch.isEnabled = switchEnabled!!
        mSwitch.isChecked = checked!!
        mPremiumView.visibility = if (servicioNotificaciones.isPremium) View.VISIBLE else View.GONE
        mSwitch.isEnabled = !servicioNotificaciones.isPremium || PurchaseManager.get(itemView.context).isPremium ||
                UERegistroManager.getInstance().isPremiumWeb(itemView.context)

        mSwitch.setOnCheckedChangeListener { buttonView, _ ->
            if (mListener != null) {
                val newValue = mSwitch.isChecked
                // Locks the switch while the change is handled; within this class, only the next
                // onBind sets isEnabled again.
                buttonView.isEnabled = false
                mListener.onServicioNotificacionesSwitchChange(servicioNotificaciones, newValue, mSwitch)
            }
        }
    }

    override fun hasToPreload(): Boolean {
        return false
    }

    override fun recycleHolder() {

    }

    companion object {

        @JvmStatic
        fun onCreate(viewGroup: ViewGroup): ServicioNotificacionesViewHolder {
            return ServicioNotificacionesViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.servicio_notificaciones_item, viewGroup, false)
            )
        }
    }
}
