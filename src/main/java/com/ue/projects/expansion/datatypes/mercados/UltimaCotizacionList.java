/*
 * Keeps an ordered collection of Cotizacion quotes behind list-style methods that forward to an
 * ArrayList, and makes it a Parcelable. writeToParcel writes the list with Parcel.writeList.
 * CREATOR rebuilds it through the private constructor with readList, using Cotizacion's class
 * loader. Any item stored here must therefore be writable by Parcel.writeList.
 */
package com.ue.projects.expansion.datatypes.mercados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class UltimaCotizacionList implements Parcelable {

    /**
     * Has package access, so classes in the same package can read or replace the list without the
     * getter or setter.
     */
    ArrayList<Cotizacion> mUltimaCotizacionItems;

    public UltimaCotizacionList() {
        mUltimaCotizacionItems = new ArrayList<>();
    }

    /**
     * Adopts the given list as is, without copying; later edits on either side affect both. It
     * must not be null.
     */
    public UltimaCotizacionList(ArrayList<Cotizacion> ultimaCotizacionItems) {
        this.mUltimaCotizacionItems = ultimaCotizacionItems;
    }

    private UltimaCotizacionList(Parcel in) {
        mUltimaCotizacionItems = new ArrayList<>();
        // The order of items matches the order writeToParcel wrote them in.
        in.readList(mUltimaCotizacionItems, Cotizacion.class.getClassLoader());
    }

    public static final Creator<UltimaCotizacionList> CREATOR
            = new Creator<UltimaCotizacionList>() {
        public UltimaCotizacionList createFromParcel(Parcel in) {
            return new UltimaCotizacionList(in);
        }

        public UltimaCotizacionList[] newArray(int size) {
            return new UltimaCotizacionList[size];
        }
    };

    public boolean add(Cotizacion object) {
        return mUltimaCotizacionItems.add(object);
    }

    public void add(int index, Cotizacion object) {
        mUltimaCotizacionItems.add(index, object);
    }

    public boolean addAll(Collection<? extends Cotizacion> collection) {
        return mUltimaCotizacionItems.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends Cotizacion> collection) {
        return mUltimaCotizacionItems.addAll(index, collection);
    }

    public void clear() {
        mUltimaCotizacionItems.clear();
    }

    public Cotizacion get(int index) {
        return mUltimaCotizacionItems.get(index);
    }

    public int size() {
        return mUltimaCotizacionItems.size();
    }

    public boolean isEmpty() {
        return mUltimaCotizacionItems.isEmpty();
    }

    public boolean contains(Object object) {
        return mUltimaCotizacionItems.contains(object);
    }

    public int indexOf(Object object) {
        return mUltimaCotizacionItems.indexOf(object);
    }

    public Cotizacion remove(int index) {
        return mUltimaCotizacionItems.remove(index);
    }

    public boolean remove(Object object) {
        return mUltimaCotizacionItems.remove(object);
    }

    public Cotizacion set(int index, Cotizacion object) {
        return mUltimaCotizacionItems.set(index, object);
    }

    /**
     * Returns the backing list itself, so changes made through it change this object.
     */
    public ArrayList<Cotizacion> getUltimaCotizacionItems() {
        return mUltimaCotizacionItems;
    }

    /**
     * Replaces the backing list; a list returned earlier by the getter is detached from this
     * object afterwards.
     */
    public void setUltimaCotizacionItems(ArrayList<Cotizacion> mIndices) {
        this.mUltimaCotizacionItems = mIndices;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this list, which is all the Parcel constructor reads back.
        dest.writeList(mUltimaCotizacionItems);
    }

}
