/*
 * Wraps an ArrayList of MisValoresItem and forwards the usual list operations to it, so the whole
 * collection can be passed as one Parcelable. It writes the list with writeList and reads it back
 * with readList, so each element goes through MisValoresItem's own parcel code.
 */
package com.ue.projects.expansion.datatypes.misvalores;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MisValoresList implements Parcelable{

    /**
     * Both constructors assign a new empty list, and the class has no setter for it.
     */
    private ArrayList<MisValoresItem> mMisValores;

    public MisValoresList (){
        this.mMisValores = new ArrayList<>();
    }

    public static final Parcelable.Creator<MisValoresList> CREATOR = new Parcelable.Creator<MisValoresList>() {

        @Override
        public MisValoresList createFromParcel(Parcel in) {
            return new MisValoresList(in);
        }

        @Override
        public MisValoresList[] newArray(int size) {
            return new MisValoresList[size];
        }
    };

    private MisValoresList(Parcel in) {
        this.mMisValores = new ArrayList<>();
        // The class loader lets readList find MisValoresItem.CREATOR when it rebuilds each
        // element.
        in.readList(this.mMisValores, MisValoresItem.class.getClassLoader());
    }

    /**
     * Returns the backing list itself, so any change made through it also shows up in this
     * wrapper.
     */
    public ArrayList<MisValoresItem> getMisValores() {
        return mMisValores;
    }

    public boolean add(MisValoresItem object) {
        return this.mMisValores.add(object);
    }

    public void add(int index, MisValoresItem object) {
        this.mMisValores.add(index, object);
    }

    public void remove(int index) {
        this.mMisValores.remove(index);
    }

    /**
     * Matches by equals. MisValoresItem does not override equals, so only the same instance is
     * removed.
     */
    public void remove(MisValoresItem object) {
        this.mMisValores.remove(object);
    }

    public void clear() {
        this.mMisValores.clear();
    }

    public MisValoresItem get(int index) {
        return this.mMisValores.get(index);
    }

    public int size() {
        return this.mMisValores.size();
    }

    /**
     * Returns true only when the backing list exists and holds no elements.
     */
    public boolean isEmpty() {
        return this.mMisValores!= null && this.mMisValores.isEmpty();
    }

    public MisValoresItem set(int index, MisValoresItem object) {
        return this.mMisValores.set(index, object);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mMisValores);
    }
}
