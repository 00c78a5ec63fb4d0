/*
 * Tree node for notification settings: a category name, the services in that category and nested
 * child graphs, made Parcelable so it can travel through an Android Parcel. writeToParcel and the
 * Parcel constructor must handle the three fields in the same order, with child graphs written and
 * read recursively through CREATOR.
 */
package com.ue.projects.expansion.database.ajustes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NotificationGraph implements Parcelable {

    // nombre de la categoria de los servicios
    private String categoria;

    // lista de notificaciones
    private ArrayList<ServicioNotificaciones> notifications;

    private ArrayList<NotificationGraph> notificationsGraphs;

    /**
     * Starts both lists empty so callers can add to them without null checks; categoria stays null
     * until set.
     */
    public NotificationGraph() {
        notifications = new ArrayList<>();
        notificationsGraphs = new ArrayList<>();
    }

    public NotificationGraph(Parcel in) {
        categoria = in.readString();
        notifications = new ArrayList<>();
        // readList fills the list created just above, using the ServicioNotificaciones class
        // loader to rebuild its Parcelable entries.
        in.readList(notifications, ServicioNotificaciones.class.getClassLoader());
        notificationsGraphs = in.createTypedArrayList(NotificationGraph.CREATOR);
    }

    public static final Creator<NotificationGraph> CREATOR = new Creator<NotificationGraph>() {
        @Override
        public NotificationGraph createFromParcel(Parcel in) {
            return new NotificationGraph(in);
        }

        @Override
        public NotificationGraph[] newArray(int size) {
            return new NotificationGraph[size];
        }
    };

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public ArrayList<ServicioNotificaciones> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<ServicioNotificaciones> notifications) {
        this.notifications = notifications;
    }

    public ArrayList<NotificationGraph> getNotificationsGraphs() {
        return notificationsGraphs;
    }

    public void setNotificationGraphs(ArrayList<NotificationGraph> notificationsGraphs) {
        this.notificationsGraphs = notificationsGraphs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoria);
        dest.writeList(notifications);
        // writeTypedList writes each child without its class name, which is why the reader must
        // use createTypedArrayList with this class's CREATOR.
        dest.writeTypedList(notificationsGraphs);
    }
}
