/*
 * Holds one chart entry: a float value, a name and an ARGB colour int. A colour given as a string
 * is parsed with Color.parseColor and falls back to DEFAULT_COLOR when it cannot be parsed.
 * Entries are ordered by value alone, but equality and hashing use all three fields, so two
 * entries with equal values compare as 0 yet stay unequal unless name and colour also match. The
 * Parcel write and the private Parcel constructor use the same float, string, int order.
 */
package com.ue.projects.framework.uegraphs.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class UEItemData implements Comparable<UEItemData>, Parcelable {

    private static final int DEFAULT_COLOR = Color.parseColor("#333333");

    private float mValue;

    private String mName;

    private int mColor;

    /**
     * An unparseable colour string does not fail construction; the entry gets DEFAULT_COLOR
     * instead.
     */
    public UEItemData(String name, float value, String color) {
        mValue = value;
        mName = name;
        try {
            mColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mColor = DEFAULT_COLOR;
        }
    }

    public UEItemData(String name, float value, int color) {
        mValue = value;
        mName = name;
        mColor = color;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setColor(String color) {
        try {
            mColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mColor = DEFAULT_COLOR;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof UEItemData) {
            if (this == obj) {
                equals = true;
            } else {
                UEItemData td = (UEItemData) obj;
                // Value is compared with exact float equality, and the name is compared with
                // equals on this entry's name.
                equals = mValue == td.mValue && mName.equals(td.mName) && mColor == td.mColor;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Folds the same three fields that equals uses, so equal entries hash alike; a null name
        // contributes 0.
        result = 31 * result + Float.floatToIntBits(mValue);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + mColor;
        return result;
    }

    @Override
    public int compareTo(UEItemData o) {
        // Orders by value only, so 5f against 5f gives 0 even when names or colours differ.
        return Float.compare(this.getValue(), o.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the private Parcel constructor.
        dest.writeFloat(this.mValue);
        dest.writeString(this.mName);
        dest.writeInt(this.mColor);
    }

    public static final Parcelable.Creator<UEItemData> CREATOR = new Parcelable.Creator<UEItemData>() {
        public UEItemData createFromParcel(Parcel source) {
            return new UEItemData(source);
        }

        public UEItemData[] newArray(int size) {
            return new UEItemData[size];
        }
    };

    private UEItemData(Parcel in) {
        this.mValue = in.readFloat();
        this.mName = in.readString();
        this.mColor = in.readInt();
    }
}
