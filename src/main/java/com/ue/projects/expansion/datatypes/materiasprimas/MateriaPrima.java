/*
 * Models one commodity quote: its sector, name, instrument code, a date string and a set of Double
 * price figures, all filled through setters. It is Parcelable, writing four strings and then
 * eleven doubles in a fixed order that the private Parcel constructor reads back in the same
 * order. getFecha turns the stored date into a longer display form. compareTo orders items by
 * sector rank and then by name, which MateriasPrimasList.sort relies on.
 */
package com.ue.projects.expansion.datatypes.materiasprimas;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Cada uno de estos objetos representa una materia prima como tal.
 */

public class MateriaPrima implements Parcelable, Comparable<MateriaPrima> {

    /**
     * getValueSector matches these four labels exactly, accents and case included; any other
     * sector text ranks 0.
     */
    private static final String SECTOR_ENERGIA = "ENERGÍA";
    private static final String SECTOR_METALES_PRECIOSOS = "METALES PRECIOSOS";
    private static final String SECTOR_METALES = "METALES";
    private static final String SECTOR_AGRICULTURA = "AGRÍCOLAS";

    private String mNombreSector;
    private String mNombre;
    private String mCodigoInstrumento;
    private String mFecha;
    private Double mUltimaCotizacion;
    private Double mCambioPorcentual;
    private Double mCambio;
    private Double mMaximo;
    private Double mMinimo;
    private Double mMaximoAnyo;
    private Double mMinimoAnyo;
    private Double mMaximo52Semanas;
    private Double mMinimo52Semanas;
    private Double mPorcientoAnyo;
    private Double mPorciento52s;

    public MateriaPrima() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method but not the other shifts every later value.
     */
    private MateriaPrima(Parcel in) {
        mNombreSector = in.readString();
        mNombre = in.readString();
        mCodigoInstrumento = in.readString();
        mFecha = in.readString();
        mUltimaCotizacion = in.readDouble();
        mCambioPorcentual = in.readDouble();
        mCambio = in.readDouble();
        mMaximo = in.readDouble();
        mMinimo = in.readDouble();
        mMaximoAnyo = in.readDouble();
        mMinimoAnyo = in.readDouble();
        mMaximo52Semanas = in.readDouble();
        mMinimo52Semanas = in.readDouble();
        mPorcientoAnyo = in.readDouble();
        mPorciento52s = in.readDouble();
    }

    public String getNombreSector() {
        return mNombreSector;
    }

    public void setNombreSector(String mNombreSector) {
        this.mNombreSector = mNombreSector;
    }

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String mNombre) {
        this.mNombre = mNombre;
    }

    public String getCodigoInstrumento() {
        return mCodigoInstrumento;
    }

    public void setCodigoInstrumento(String mCodigoInstrumento) {
        this.mCodigoInstrumento = mCodigoInstrumento;
    }

    /**
     * Parses the stored text as dd/MM/yyyy and formats it again with the full weekday name in the
     * device's default language in front. A stored "dd/MM/yyyy" value comes back as the weekday, a
     * comma, a space and the same digits.
     */
    public String getFecha() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat receivedSdf = new SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.getDefault());
        try{
            Date date = sdf.parse(mFecha);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return receivedSdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
            return mFecha;
        }

    }

    public void setFecha(String mFecha) {
        this.mFecha = mFecha;
    }

    public Double getUltimaCotizacion() {
        return mUltimaCotizacion;
    }

    public void setUltimaCotizacion(Double mUltimaCotizacion) {
        this.mUltimaCotizacion = mUltimaCotizacion;
    }

    public Double getCambioPorcentual() {
        return mCambioPorcentual;
    }

    public void setCambioPorcentual(Double mCambioPorcentual) {
        this.mCambioPorcentual = mCambioPorcentual;
    }

    public Double getCambio() {
        return mCambio;
    }

    public void setCambio(Double mCambio) {
        this.mCambio = mCambio;
    }

    public Double getMaximo() {
        return mMaximo;
    }

    public void setMaximo(Double mMaximo) {
        this.mMaximo = mMaximo;
    }

    public Double getMinimo() {
        return mMinimo;
    }

    public void setMinimo(Double mMinimo) {
        this.mMinimo = mMinimo;
    }

    public Double getMaximoAnyo() {
        return mMaximoAnyo;
    }

    public void setMaximoAnyo(Double mMaximoAnyo) {
        this.mMaximoAnyo = mMaximoAnyo;
    }

    public Double getMinimoAnyo() {
        return mMinimoAnyo;
    }

    public void setMinimoAnyo(Double mMinimoAnyo) {
        this.mMinimoAnyo = mMinimoAnyo;
    }

    public Double getMaximo52Semanas() {
        return mMaximo52Semanas;
    }

    public void setMaximo52Semanas(Double mMaximo52Semanas) {
        this.mMaximo52Semanas = mMaximo52Semanas;
    }

    public Double getMinimo52Semanas() {
        return mMinimo52Semanas;
    }

    public void setMinimo52Semanas(Double mMinimo52Semanas) {
        this.mMinimo52Semanas = mMinimo52Semanas;
    }

    public Double getPorcientoAnyo() {
        return mPorcientoAnyo;
    }

    public void setPorcientoAnyo(Double mPorcientoAnyo) {
        this.mPorcientoAnyo = mPorcientoAnyo;
    }

    public Double getPorciento52s() {
        return mPorciento52s;
    }

    public void setPorciento52s(Double mPorciento52s) {
        this.mPorciento52s = mPorciento52s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNombreSector);
        dest.writeString(mNombre);
        dest.writeString(mCodigoInstrumento);
        dest.writeString(mFecha);
        dest.writeDouble(mUltimaCotizacion);
        dest.writeDouble(mCambioPorcentual);
        dest.writeDouble(mCambio);
        dest.writeDouble(mMaximo);
        dest.writeDouble(mMinimo);
        dest.writeDouble(mMaximoAnyo);
        dest.writeDouble(mMinimoAnyo);
        dest.writeDouble(mMaximo52Semanas);
        dest.writeDouble(mMinimo52Semanas);
        dest.writeDouble(mPorcientoAnyo);
        dest.writeDouble(mPorciento52s);
    }

    public static final Creator<MateriaPrima> CREATOR = new Creator<MateriaPrima>() {
        @Override
        public MateriaPrima createFromParcel(Parcel in) {
            return new MateriaPrima(in);
        }

        @Override
        public MateriaPrima[] newArray(int size) {
            return new MateriaPrima[size];
        }
    };

    @Override
    public int compareTo(MateriaPrima another) {
        int sectorDiff = getValueSector(another.getNombreSector()) - getValueSector(getNombreSector());

        return sectorDiff == 0 ? this.getNombre().compareTo(another.getNombre()) : sectorDiff;
    }

    /**
     * Maps a sector label to its rank: ENERGÍA 4, METALES PRECIOSOS 3, METALES 2, AGRÍCOLAS 1 and
     * anything else 0, so unknown sectors sort last.
     */
    private int getValueSector(String nombre) {
        if (nombre.equals(SECTOR_ENERGIA))
            return 4;
        else if (nombre.equals(SECTOR_METALES_PRECIOSOS))
            return 3;
        else if (nombre.equals(SECTOR_METALES))
            return 2;
        else if (nombre.equals(SECTOR_AGRICULTURA))
            return 1;
        else
            return 0;
    }
}
