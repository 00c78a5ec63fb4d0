/*
 * Holds one row of a personal value list: an instrument code, an optional parent code, a short
 * name, a time string, an element kind, a sort order, and three price figures. All three figures
 * start as NaN and stay NaN through every constructor until a setter or a parcel fills them. The
 * class implements Parcelable so items can travel in a Bundle or Intent. writeToParcel and the
 * private Parcel constructor must handle the same nine fields in the same order: code, parent,
 * name, type, order, time, last, change, percent.
 */
package com.ue.projects.expansion.datatypes.misvalores;

import android.os.Parcel;
import android.os.Parcelable;

public class MisValoresItem implements Parcelable {


    /**
     * Element kind values stored in mTypeElement. A freshly built no-argument item has type 0,
     * which equals TYPE_ELEMENT_VALOR.
     */
    public static int TYPE_ELEMENT_VALOR = 0;

    public static int TYPE_ELEMENT_INDICE = 1;

    public static int TYPE_ELEMENT_UNDEFINED = -1;
    /**
     * Sort position. Only the (code, name, type, order) constructor, setOrder and the parcel set
     * it; every other constructor leaves it at 0.
     */
    private int mOrder;
    private String mCodigoInstrumento;
    /**
     * Stays null unless setmCodigoInstrumentoParent or a parcel supplies a value.
     */
    private String mCodigoInstrumentoParent = null;
    private String mNombreCorto;
    private String mHora;
    private int mTypeElement;
    /**
     * NaN means "no figure yet", so callers test with isNaN rather than for null.
     */
    private Double mUltimo = Double.NaN;
    private Double mCambio = Double.NaN;
    private Double mCambioPorcentual = Double.NaN;


    /**
     * Leaves every string null and both type and order at 0.
     */
    public MisValoresItem() {
        this.mUltimo = Double.NaN;
        this.mCambio = Double.NaN;
        this.mCambioPorcentual = Double.NaN;

    }

    /**
     * Used by the Android framework to rebuild items from a Parcel, including items inside a
     * MisValoresList.
     */
    public static final Parcelable.Creator<MisValoresItem> CREATOR = new Parcelable.Creator<MisValoresItem>() {
        @Override
        public MisValoresItem createFromParcel(Parcel in) {
            return new MisValoresItem(in);
        }

        @Override
        public MisValoresItem[] newArray(int size) {
            return new MisValoresItem[size];
        }
    };

    /**
     * The reads follow writeToParcel's order exactly; a mismatch would shift every later value
     * into the wrong field. The NaN assignments are overwritten by the last three reads.
     */
    private MisValoresItem(Parcel in) {
        this.mUltimo = Double.NaN;
        this.mCambio = Double.NaN;
        this.mCambioPorcentual = Double.NaN;

        this.mCodigoInstrumento = in.readString();
        this.mCodigoInstrumentoParent = in.readString();
        this.mNombreCorto = in.readString();
        this.mTypeElement = in.readInt();
        this.mOrder = in.readInt();
        this.mHora = in.readString();
        this.mUltimo = in.readDouble();
        this.mCambio = in.readDouble();
        this.mCambioPorcentual = in.readDouble();


    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets the time to an empty string rather than null and leaves the order at 0.
     */
    public MisValoresItem(String mCodigoInstrumento, String mNombreCorto, int mTypeElement) {

        this.mUltimo = Double.NaN;
        this.mCambio = Double.NaN;
        this.mCambioPorcentual = Double.NaN;

        this.mNombreCorto = mNombreCorto;
        this.mCodigoInstrumento = mCodigoInstrumento;
        this.mHora = "";
        this.mTypeElement = mTypeElement;
    }

    public MisValoresItem(String codigoInstrumento, String nombreCorto, int type, int order) {
        this.mUltimo = Double.NaN;
        this.mCambio = Double.NaN;
        this.mCambioPorcentual = Double.NaN;

        this.mNombreCorto = nombreCorto;
        this.mCodigoInstrumento = codigoInstrumento;
        this.mHora = "";
        this.mTypeElement = type;
        this.mOrder = order;
    }

    /**
     * Same as the three-argument form, but takes the time string from the caller; the order stays
     * 0.
     */
    public MisValoresItem(String mCodigoInstrumento, String mNombreCorto, String mHora, int mTypeElement) {

        this.mUltimo = Double.NaN;
        this.mCambio = Double.NaN;
        this.mCambioPorcentual = Double.NaN;

        this.mNombreCorto = mNombreCorto;
        this.mCodigoInstrumento = mCodigoInstrumento;
        this.mHora = mHora;
        this.mTypeElement = mTypeElement;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public String getCodigoInstrumento() {
        return mCodigoInstrumento;
    }

    public void setCodigoInstrumento(String codigoInstrumento) {
        this.mCodigoInstrumento = codigoInstrumento;
    }

    public String getNombreCorto() {
        return mNombreCorto;
    }

    public void setNombreCorto(String nombreCorto) {
        this.mNombreCorto = nombreCorto;
    }


    public int getTypeElement() {
        return mTypeElement;
    }

    public void setTypeElement(int typeElement) {
        this.mTypeElement = typeElement;
    }

    public Double getCambio() {
        return mCambio;
    }

    public void setCambio(Double cambio) {
        this.mCambio = cambio;
    }

    public Double getUltimo() {
        return mUltimo;
    }

    public void setUltimo(Double ultimo) {
        this.mUltimo = ultimo;
    }

    public Double getCambioPorcentual() {
        return mCambioPorcentual;
    }

    public void setCambioPorcentual(Double cambioPorcentual) {
        this.mCambioPorcentual = cambioPorcentual;
    }

    public String getmCodigoInstrumentoParent() {
        return mCodigoInstrumentoParent;
    }

    public void setmCodigoInstrumentoParent(String mCodigoInstrumentoParent) {
        this.mCodigoInstrumentoParent = mCodigoInstrumentoParent;
    }

    public String getmHora() {
        return mHora;
    }

    public void setmHora(String mHora) {
        this.mHora = mHora;
    }

    /**
     * The write order here is the contract with the Parcel constructor, so a new field must take
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCodigoInstrumento);
        dest.writeString(this.mCodigoInstrumentoParent);
        dest.writeString(this.mNombreCorto);
        dest.writeInt(this.mTypeElement);
        dest.writeInt(this.mOrder);
        dest.writeString(this.mHora);
        dest.writeDouble(this.mUltimo);
        dest.writeDouble(this.mCambio);
        dest.writeDouble(this.mCambioPorcentual);

    }

}
