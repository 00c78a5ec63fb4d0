/*
 * Models a currency with its name, code, description, country, symbol and a Double rate against
 * the euro, and orders currencies by continent, then by name. The continent comes from looking up
 * the currency code in the static CONTINENTES map, with OTROS as the fallback. PESOS_CONTINENTES
 * turns the continent into a sort weight, so compareTo depends on that shared static state being
 * filled before sorting. getCambioOtraMoneda derives a cross rate from two euro rates.
 */
package com.ue.projects.expansion.datatypes.divisas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Divisa implements Parcelable, Comparable<Divisa> {

    /**
     * Only mSimbolo starts as an empty string; the other four strings start as null.
     */
    private String mNombre, mCodigoDivisa, mDescripcion, mPais, mSimbolo = "";
    private Double mEuros;

    public static final String EUROPA = "EUROPA";
    public static final String AMERICA = "AMÉRICA";
    public static final String ASIA = "ASIA";
    public static final String OCEANIA = "OCEANÍA";
    public static final String AFRICA = "ÁFRICA";
    public static final String OTROS = "OTROS";
    public static HashMap<String, String> CONTINENTES = new HashMap<String, String>();
    /**
     * A lower weight sorts first, from EUROPA at 0 to OTROS at 5.
     */
    public static HashMap<String, Integer> PESOS_CONTINENTES = new HashMap<String, Integer>();

    static {
        PESOS_CONTINENTES.put(EUROPA, 0);
        PESOS_CONTINENTES.put(AMERICA, 1);
        PESOS_CONTINENTES.put(ASIA, 2);
        PESOS_CONTINENTES.put(OCEANIA, 3);
        PESOS_CONTINENTES.put(AFRICA, 4);
        PESOS_CONTINENTES.put(OTROS, 5);
    }

    public Divisa() {
    }

    private Divisa(Parcel parcel) {
        mNombre = parcel.readString();
        mCodigoDivisa = parcel.readString();
        mEuros = parcel.readDouble();
        mDescripcion = parcel.readString();
        mPais = parcel.readString();
        mSimbolo = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNombre);
        dest.writeString(mCodigoDivisa);
        // A null rate is written as NaN, so after unparcelling getEuros returns NaN rather than
        // null; getCambioOtraMoneda treats both as missing.
        dest.writeDouble(mEuros != null ? mEuros : Double.NaN);
        dest.writeString(mDescripcion);
        dest.writeString(mPais);
        dest.writeString(mSimbolo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCodigoDivisa() {
        return mCodigoDivisa;
    }

    public void setCodigoDivisa(String codigoDivisa) {
        mCodigoDivisa = codigoDivisa;
    }

    public Double getEuros() {
        return mEuros;
    }

    public void setEuros(Double cambioEuros) {
        mEuros = cambioEuros;
    }

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String name) {
        mNombre = name;
    }

    public String getPais() {
        return mPais;
    }

    public void setPais(String pais) {
        mPais = pais;
    }

    public String getDescripcion() {
        return mDescripcion;
    }

    public void setDescripcion(String descripcion) {
        mDescripcion = descripcion;
    }

    public String getSimbolo() {
        return mSimbolo;
    }

    public void setSimbolo(String simbolo) {
        mSimbolo = simbolo;
    }

    /**
     * Divides the other currency's euro rate by this one's; for example, 2.0 / 0.5 gives 4.0.
     * Returns NaN when either rate is null or NaN, or when this rate is zero, which avoids a
     * division by zero.
     */
    public Double getCambioOtraMoneda(Double otraDivisaEuros) {
        Double cambioDivisa = Double.NaN;
        Double euros = getEuros();
        if (euros != null && !euros.isNaN() && euros != 0.0 && otraDivisaEuros != null && !otraDivisaEuros.isNaN()) {
            cambioDivisa = otraDivisaEuros / this.mEuros;
        }
        return cambioDivisa;
    }

    @Override
    public int compareTo(Divisa another) {
        String continente1 = getContinente();
        String continente2 = another.getContinente();

        int compareTo;
        // Within the same continent, names are compared alphabetically, which needs getNombre to
        // be non-null on both sides.
        if (continente1.equals(continente2)) {
            compareTo = getNombre().compareTo(another.getNombre());
        } else {
            Integer peso1 = PESOS_CONTINENTES.get(continente1);
            Integer peso2 = PESOS_CONTINENTES.get(continente2);

            // A continent without a weight gets Integer.MAX_VALUE and sorts after every weighted
            // one. Because the weights run from 0 to 5, the subtraction cannot overflow, and two
            // different unweighted continents compare as equal.
            peso1 = (peso1 != null) ? peso1 : Integer.MAX_VALUE;
            peso2 = (peso2 != null) ? peso2 : Integer.MAX_VALUE;

            compareTo = peso1 - peso2;
        }

        return compareTo;
    }

    public String getContinente() {
        String continente = CONTINENTES.get(getCodigoDivisa());
        return (continente != null) ? continente : OTROS;
    }

    public static final Parcelable.Creator<Divisa> CREATOR = new Parcelable.Creator<Divisa>() {
        @Override
        public Divisa createFromParcel(Parcel parcel) {
            return new Divisa(parcel);
        }

        @Override
        public Divisa[] newArray(int size) {
            return new Divisa[size];
        }
    };
}
