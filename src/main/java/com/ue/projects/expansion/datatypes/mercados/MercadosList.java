/*
 * Holds an ordered list of MercadosItem entries and forwards the usual list operations to an
 * ArrayList. It can travel between Android components as a Parcelable. writeToParcel writes the
 * whole list, and CREATOR rebuilds it through the private Parcel constructor into a new ArrayList.
 * The write and read sides must therefore keep the same form.
 */
package com.ue.projects.expansion.datatypes.mercados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class MercadosList implements Parcelable {

    private ArrayList<MercadosItem> mIndices;

    public MercadosList() {
        mIndices = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes by the caller show up here. The
     * argument must not be null, because every method dereferences it.
     */
    public MercadosList(ArrayList<MercadosItem> mIndices) {
        this.mIndices = mIndices;
    }

    private MercadosList(Parcel in) {
        mIndices = new ArrayList<>();
        // MercadosItem's class loader lets the parcel recreate the items. Each item must be a type
        // that Parcel.writeList can write.
        in.readList(mIndices, MercadosItem.class.getClassLoader());
    }

    public static final Creator<MercadosList> CREATOR
            = new Creator<MercadosList>() {
        public MercadosList createFromParcel(Parcel in) {
            return new MercadosList(in);
        }

        public MercadosList[] newArray(int size) {
            return new MercadosList[size];
        }
    };

    public boolean add(MercadosItem object) {
        return mIndices.add(object);
    }

    public void add(int index, MercadosItem object) {
        mIndices.add(index, object);
    }

    public boolean addAll(Collection<? extends MercadosItem> collection) {
        return mIndices.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends MercadosItem> collection) {
        return mIndices.addAll(index, collection);
    }

    public void clear() {
        mIndices.clear();
    }

    public MercadosItem get(int index) {
        return mIndices.get(index);
    }

    public int size() {
        return mIndices.size();
    }

    public boolean isEmpty() {
        return mIndices.isEmpty();
    }

    public boolean contains(Object object) {
        return mIndices.contains(object);
    }

    public int indexOf(Object object) {
        return mIndices.indexOf(object);
    }

    public MercadosItem remove(int index) {
        return mIndices.remove(index);
    }

    public boolean remove(Object object) {
        return mIndices.remove(object);
    }

    public MercadosItem set(int index, MercadosItem object) {
        return mIndices.set(index, object);
    }

    /**
     * Returns the live backing list; edits made through it change this object.
     */
    public ArrayList<MercadosItem> getIndices() {
        return mIndices;
    }

    public void setIndices(ArrayList<MercadosItem> mIndices) {
        this.mIndices = mIndices;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing only the list means a parcelled copy carries exactly the items and nothing else.
        dest.writeList(mIndices);
    }

}
