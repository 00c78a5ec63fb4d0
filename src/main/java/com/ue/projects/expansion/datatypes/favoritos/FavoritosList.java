/*
 * Holds a list of FavoritosItem objects behind a small list-style API and lets the whole list
 * travel in a Parcel between Android components. Every mutator forwards to the wrapped ArrayList.
 * writeToParcel writes the list with writeList, and the private Parcel constructor, reached
 * through CREATOR, reads it back into a fresh list with the FavoritosItem class loader.
 */
package com.ue.projects.expansion.datatypes.favoritos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavoritosList implements Parcelable {

    /**
     * Both constructors create this list and nothing reassigns it, so the methods need no null
     * check.
     */
    private ArrayList<FavoritosItem> mFavoritos;

    public FavoritosList() { mFavoritos = new ArrayList<>(); }

    private FavoritosList(Parcel in) {
        mFavoritos = new ArrayList<>();
        in.readList(mFavoritos, FavoritosItem.class.getClassLoader());
    }

    /**
     * Returns the wrapped list itself, so changes made through it show up in this object.
     */
    public ArrayList<FavoritosItem> getmFavoritos() {
        return mFavoritos;
    }

    public boolean add(FavoritosItem object) {
        return mFavoritos.add(object);
    }

    public void add(int index, FavoritosItem object) {
        mFavoritos.add(index, object);
    }

    public void remove(int index){
        mFavoritos.remove(index);
    }

    /**
     * Removes only the first element equal to object by equals; an absent item leaves the list
     * unchanged.
     */
    public void remove(FavoritosItem object){
        mFavoritos.remove(object);
    }

    public void clear(){
        mFavoritos.clear();
    }

    public FavoritosItem get(int index) {
        return mFavoritos.get(index);
    }

    public int size(){
        return mFavoritos.size();
    }

    public boolean isEmpty(){
        return mFavoritos.isEmpty();
    }

    public FavoritosItem set(int index, FavoritosItem object){
        return mFavoritos.set(index, object);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mFavoritos);
    }

    public static final Creator<FavoritosList> CREATOR = new Creator<FavoritosList>() {
        @Override
        public FavoritosList createFromParcel(Parcel in) {
            return new FavoritosList(in);
        }

        @Override
        public FavoritosList[] newArray(int size) {
            return new FavoritosList[size];
        }
    };

}
