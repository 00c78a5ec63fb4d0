/*
 * Wraps an ordered list of RentaFijaItem entries, passing add, get, remove and the other list
 * calls straight to an ArrayList. As a Parcelable it writes the whole list in writeToParcel, and
 * CREATOR reads it back through the private constructor. The read side expects exactly the single
 * list that the write side produced.
 */
package com.ue.projects.expansion.datatypes.mercados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class RentaFijaList implements Parcelable {

    private ArrayList<RentaFijaItem> mIndices;

    public RentaFijaList() {
        mIndices = new ArrayList<>();
    }

    /**
     * Stores the caller's list by reference, so both sides see the same items. A null list would
     * make every later call throw NullPointerException.
     */
    public RentaFijaList(ArrayList<RentaFijaItem> mIndices) {
        this.mIndices = mIndices;
    }

    private RentaFijaList(Parcel in) {
        mIndices = new ArrayList<>();
        // Fills a fresh ArrayList from the parcel, using this class's class loader to resolve the
        // item types.
        in.readList(mIndices, RentaFijaList.class.getClassLoader());
    }

    public static final Creator<RentaFijaList> CREATOR
            = new Creator<RentaFijaList>() {
        public RentaFijaList createFromParcel(Parcel in) {
            return new RentaFijaList(in);
        }

        public RentaFijaList[] newArray(int size) {
            return new RentaFijaList[size];
        }
    };

    public boolean add(RentaFijaItem object) {
        return mIndices.add(object);
    }

    public void add(int index, RentaFijaItem object) {
        mIndices.add(index, object);
    }

    public boolean addAll(Collection<? extends RentaFijaItem> collection) {
        return mIndices.addAll(collection);
    }

    public boolean addAll(int index, Collection<? extends RentaFijaItem> collection) {
        return mIndices.addAll(index, collection);
    }

    public void clear() {
        mIndices.clear();
    }

    public RentaFijaItem get(int index) {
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

    public RentaFijaItem remove(int index) {
        return mIndices.remove(index);
    }

    public boolean remove(Object object) {
        return mIndices.remove(object);
    }

    public RentaFijaItem set(int index, RentaFijaItem object) {
        return mIndices.set(index, object);
    }

    /**
     * Exposes the backing list directly rather than a copy.
     */
    public ArrayList<RentaFijaItem> getIndices() {
        return mIndices;
    }

    /**
     * Swaps in a new backing list. Lists obtained earlier from getIndices no longer reflect this
     * object afterwards.
     */
    public void setIndices(ArrayList<RentaFijaItem> mIndices) {
        this.mIndices = mIndices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mIndices);
    }

}
