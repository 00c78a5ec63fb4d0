package com.ue.projects.expansion.notifications;

/**
 * Data carried by a push message: notification id, message text, URL of the content it opens
 * (may be empty) and image URL (may be empty).
 */
public class DatosAdjuntosNotification {

    private final String id;
    private final String mensaje;
    private final String url;
    private final String imagen;

    public DatosAdjuntosNotification(String id, String mensaje, String url, String imagen) {
        this.id = id;
        this.mensaje = mensaje;
        this.url = url;
        this.imagen = imagen;
    }

    public String getId() {
        return id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getUrl() {
        return url;
    }

    public String getImagen() {
        return imagen;
    }
}
