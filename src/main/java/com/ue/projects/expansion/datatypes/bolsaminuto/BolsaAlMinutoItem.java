package com.ue.projects.expansion.datatypes.bolsaminuto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One update of the market minute by minute, as BolsaMinutoParser builds it: code, time "HH:mm",
 * title, text, link and whether it is urgent. Parcelable: AlMinutoFragment keeps the list in its
 * saved state.
 */
public class BolsaAlMinutoItem implements Parcelable {

    private final String codigo;
    private final String hora;
    private final String titulo;
    private final String texto;
    private final String url;
    private final boolean urgente;

    public BolsaAlMinutoItem(String codigo, String hora, String titulo, String texto, String url, boolean urgente) {
        this.codigo = codigo;
        this.hora = hora;
        this.titulo = titulo;
        this.texto = texto;
        this.url = url;
        this.urgente = urgente;
    }

    private BolsaAlMinutoItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readInt() != 0);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getHora() {
        return hora;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrgente() {
        return urgente;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(hora);
        dest.writeString(titulo);
        dest.writeString(texto);
        dest.writeString(url);
        dest.writeInt(urgente ? 1 : 0);
    }

    public static final Creator<BolsaAlMinutoItem> CREATOR = new Creator<BolsaAlMinutoItem>() {
        @Override
        public BolsaAlMinutoItem createFromParcel(Parcel in) {
            return new BolsaAlMinutoItem(in);
        }

        @Override
        public BolsaAlMinutoItem[] newArray(int size) {
            return new BolsaAlMinutoItem[size];
        }
    };
}
