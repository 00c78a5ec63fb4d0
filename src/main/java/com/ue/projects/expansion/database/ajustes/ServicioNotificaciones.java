/*
 * Holds one notification service (id, name, category, premium flag) and makes it sortable and
 * Parcelable. compareTo groups services by category in a fixed priority and then orders them
 * within a category by special ids and names. writeToParcel and the Parcel constructor share one
 * field order.
 */
package com.ue.projects.expansion.database.ajustes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Estructura para almacenar los datos del contenido de las notificaciones una vez leidos del JSON
 * remoto
 */

public class ServicioNotificaciones implements Comparable<ServicioNotificaciones>, Parcelable {

    private String id;
    private String nombre;
    private String categoria;
    /**
     * Final, so it is fixed at construction; the three-argument constructor sets it to false.
     */
    private final boolean premium;

    public ServicioNotificaciones(String id, String nombre, String categoria) {
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        premium = false;
    }

    public ServicioNotificaciones(String id, String nombre, String categoria, boolean premium) {
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        this.premium = premium;
    }

    protected ServicioNotificaciones(Parcel in) {
        id = in.readString();
        nombre = in.readString();
        categoria = in.readString();
        // Reads fields in the order writeToParcel writes them; premium travels as an int, 1 for
        // true and 0 for false.
        premium = in.readInt() == 1;
    }

    public static final Creator<ServicioNotificaciones> CREATOR = new Creator<ServicioNotificaciones>() {
        @Override
        public ServicioNotificaciones createFromParcel(Parcel in) {
            return new ServicioNotificaciones(in);
        }

        @Override
        public ServicioNotificaciones[] newArray(int size) {
            return new ServicioNotificaciones[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Categories sort as Noticias first, then Fútbol, then Baloncesto, then other categories
     * alphabetically, with Otros last. Example: Fútbol against Baloncesto passes none of the first
     * three tests and returns -1 at the Fútbol check; swapped, it returns 1 at the test for o
     * being Fútbol.
     */
    @Override
    public int compareTo(ServicioNotificaciones o) {
        // si son de distintas categorias decide la categoria. Si son de la misma, deciden el id y el nombre
        if (!TextUtils.equals(categoria, o.categoria)) {
            if (TextUtils.equals(categoria, "Noticias")) {
                return -1;
            }
            if (TextUtils.equals(o.categoria, "Noticias")) {
                return 1;
            }
            if (!TextUtils.equals(categoria, "Noticias") && TextUtils.equals(o.categoria, "Fútbol")) {
                return 1;
            }
            if (TextUtils.equals(categoria, "Fútbol") && !TextUtils.equals(o.categoria, "Noticias")) {
                return -1;
            }
            if (!TextUtils.equals(categoria, "Noticias") && !TextUtils.equals(categoria, "Fútbol") && TextUtils.equals(o.categoria, "Baloncesto")) {
                return 1;
            }
            if (TextUtils.equals(categoria, "Baloncesto") && !TextUtils.equals(categoria, "Noticias") && !TextUtils.equals(categoria, "Fútbol")) {
                return -1;
            }
            // Reached only when neither side is Noticias, Fútbol or Baloncesto, so Otros sorts
            // after every remaining category.
            if (TextUtils.equals(categoria, "Otros")) {
                return 1;
            }
            if (TextUtils.equals(o.categoria, "Otros")) {
                return -1;
            }
            // Ahora decidimos por nombre de categoria
            if (categoria.compareTo(o.categoria) < 0) {
                return -1;
            } else if (categoria.compareTo(o.categoria) > 0) {
                return 1;
            } else {
                return 0;
            }
        } else if (TextUtils.equals(id, "0")) {
            return -1;
        } else if (TextUtils.equals(o.id, "0")) {
            return 1;
        } else if (TextUtils.equals(id, "-2")) {
            return -1;
        } else if (TextUtils.equals(o.id, "-2")) {
            return 1;
        } else if (TextUtils.equals(nombre, "Más deportes")) {
            return 1;
        } else if (TextUtils.equals(o.nombre, "Más deportes")) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nombre);
        dest.writeString(categoria);
        dest.writeInt(premium ? 1 : 0);
    }
}
