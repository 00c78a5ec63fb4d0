/*
 * Lets a listener react to a change of a ServicioNotificaciones switch, receiving the service, its
 * status before the change and the SwitchCompat widget.
 */
package com.ue.projects.expansion.interfaces;

import androidx.appcompat.widget.SwitchCompat;

import com.ue.projects.expansion.database.ajustes.ServicioNotificaciones;

public interface OnServicioNotificacionesIteractionListener {

    void onServicioNotificacionesSwitchChange(ServicioNotificaciones servicioNotificaciones,
                                              boolean oldStatus,
                                              SwitchCompat switchCompat);

}
