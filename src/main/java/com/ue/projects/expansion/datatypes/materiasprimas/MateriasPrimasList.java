/*
 * Wraps an ArrayList of MateriaPrima with list-style methods that forward to it, adds a sort step
 * and makes the collection Parcelable. The list can come from the no-arg constructor, from a list
 * the caller supplies, or from a Parcel through CREATOR. writeToParcel writes it with writeList,
 * and the Parcel constructor reads it back with the MateriaPrima class loader.
 */
package com.ue.projects.expansion.datatypes.materiasprimas;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MateriasPrimasList implements Parcelable {

    private ArrayList<MateriaPrima> mMateriasPrimas;

    public MateriasPrimasList() {
        mMateriasPrimas = new ArrayList<>();
    }

    /**
     * Stores the given list reference, so the caller and this object share one list and later
     * changes on either side are visible to both.
     */
    public MateriasPrimasList(ArrayList<MateriaPrima> materialPrimas) {
        mMateriasPrimas = materialPrimas;
    }

    private MateriasPrimasList(Parcel in) {
        mMateriasPrimas = new ArrayList<>();
        in.readList(mMateriasPrimas, MateriaPrima.class.getClassLoader());
    }

    public boolean add(MateriaPrima object) {
        return mMateriasPrimas.add(object);
    }

    public void add(int index, MateriaPrima object) {
        mMateriasPrimas.add(index, object);
    }

    public boolean addAll(Collection<? extends MateriaPrima> collection){
        return mMateriasPrimas.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends MateriaPrima> collection){
        return mMateriasPrimas.addAll(index, collection);
    }

    public void clear(){
        mMateriasPrimas.clear();
    }

    public MateriaPrima get(int index) {
        return mMateriasPrimas.get(index);
    }

    public int size(){
        return mMateriasPrimas.size();
    }

    public boolean isEmpty(){
        return mMateriasPrimas.isEmpty();
    }

    public boolean contains(Object object){
        return mMateriasPrimas.contains(object);
    }

    public int indexOf(Object object){
        return mMateriasPrimas.indexOf(object);
    }

    public MateriaPrima remove(int index){
        return mMateriasPrimas.remove(index);
    }

    public boolean remove(Object object){
        return mMateriasPrimas.remove(object);
    }

    public MateriaPrima set(int index, MateriaPrima object){
        return mMateriasPrimas.set(index, object);
    }

    public ArrayList<MateriaPrima> getMateriasPrimas() {
        return mMateriasPrimas;
    }

    /**
     * Replaces the backing list by reference; sort tolerates a null here, but the forwarding
     * methods do not.
     */
    public void setMateriasPrimas(ArrayList<MateriaPrima> mMateriasPrimas) {
        this.mMateriasPrimas = mMateriasPrimas;
    }

    /**
     * Orders elements with MateriaPrima.compareTo, putting higher-ranked sectors first and names
     * in ascending order within a sector. Nothing happens when no list is set.
     */
    public void sort(){
        if (mMateriasPrimas != null)
            Collections.sort(mMateriasPrimas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mMateriasPrimas);
    }

    public static final Creator<MateriasPrimasList> CREATOR = new Creator<MateriasPrimasList>() {
        @Override
        public MateriasPrimasList createFromParcel(Parcel in) {
            return new MateriasPrimasList(in);
        }

        @Override
        public MateriasPrimasList[] newArray(int size) {
            return new MateriasPrimasList[size];
        }
    };
}
