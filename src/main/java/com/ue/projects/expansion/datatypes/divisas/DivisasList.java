/*
 * Keeps four fixed currencies in named fields next to a list of other currencies, and builds a
 * combined list from both. Callers fill the four fields and the divisas list, may sort divisas by
 * continent and name, and then call setAllDivisas. That call copies the four fixed entries to the
 * front, followed by the rest. Both lists and the four fields travel through the Parcel in the
 * same order they are written.
 */
package com.ue.projects.expansion.datatypes.divisas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class DivisasList implements Parcelable {

    private ArrayList<Divisa> divisas;
    private ArrayList<Divisa> allDivisas;

    private Divisa mEuroDivisa, mDolarDivisa, mLibraDivisa, mYenDivisa;

    public DivisasList(){
        divisas = new ArrayList<Divisa>();
        allDivisas = new ArrayList<Divisa>();
    }

    public Divisa getEuroDivisa() {
        return mEuroDivisa;
    }

    public void setEuroDivisa(Divisa euroDivisa) {
        mEuroDivisa = euroDivisa;
    }

    public Divisa getDolarDivisa() {
        return mDolarDivisa;
    }

    public void setDolarDivisa(Divisa dolarDivisa) {
        mDolarDivisa = dolarDivisa;
    }

    public Divisa getLibraDivisa() {
        return mLibraDivisa;
    }

    public void setLibraDivisa(Divisa libraDivisa) {
        mLibraDivisa = libraDivisa;
    }

    public Divisa getYenDivisa() {
        return mYenDivisa;
    }

    public void setYenDivisa(Divisa yenDivisa) {
        mYenDivisa = yenDivisa;
    }

    public boolean addDivisa(Divisa object) {
        return divisas.add(object);
    }

    public Divisa getDivisa(int index) {
        return divisas.get(index);
    }

    /**
     * The flag chooses between the combined list and the plain divisas list; neither branch checks
     * the index.
     */
    public Divisa getDivisa(int index, boolean allDivisas) {
        return allDivisas ? this.allDivisas.get(index) : getDivisa(index);
    }

    public int sizeDivisas() {
        return divisas.size();
    }

    public void clearDivisas() {
        divisas.clear();
    }

    public ArrayList<Divisa> getDivisas() {
        return divisas;
    }

    public ArrayList<Divisa> getAllDivisas() {
        return allDivisas;
    }

    /**
     * Appends without clearing, so the four fixed entries must be set beforehand (unset ones are
     * added as null), and a second call adds everything again. The entry named rublo_ruso is
     * inserted at index 4, right after the four fixed ones. That index is always valid, because
     * four elements were just added; entries already placed at or after it shift right.
     */
    public void setAllDivisas() {
        allDivisas.add(getEuroDivisa());
        allDivisas.add(getDolarDivisa());
        allDivisas.add(getLibraDivisa());
        allDivisas.add(getYenDivisa());

        for (int i = 0; i < divisas.size(); i++) {
            Divisa divisa = divisas.get(i);
            if ("rublo_ruso".equals(divisa.getNombre())) {
                allDivisas.add(4, divisa);
            } else {
                allDivisas.add(divisa);
            }
        }
    }

    /**
     * Sorts only divisas, using Divisa.compareTo; for the order to show in the combined list, call
     * it before setAllDivisas.
     */
    public void sortDivisas() {
        Collections.sort(divisas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEuroDivisa, flags);
        dest.writeParcelable(mDolarDivisa, flags);
        dest.writeParcelable(mLibraDivisa, flags);
        dest.writeParcelable(mYenDivisa, flags);
        dest.writeTypedList(divisas);
        dest.writeTypedList(allDivisas);
    }

    protected DivisasList(Parcel in) {
        mEuroDivisa = in.readParcelable(Divisa.class.getClassLoader());
        mDolarDivisa = in.readParcelable(Divisa.class.getClassLoader());
        mLibraDivisa = in.readParcelable(Divisa.class.getClassLoader());
        mYenDivisa = in.readParcelable(Divisa.class.getClassLoader());
        divisas = in.createTypedArrayList(Divisa.CREATOR);
        allDivisas = in.createTypedArrayList(Divisa.CREATOR);
    }

    public static final Creator<DivisasList> CREATOR = new Creator<DivisasList>() {
        @Override
        public DivisasList createFromParcel(Parcel in) {
            return new DivisasList(in);
        }

        @Override
        public DivisasList[] newArray(int size) {
            return new DivisasList[size];
        }
    };
}
