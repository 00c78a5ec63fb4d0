/*
 * Holds a referenced piece of comment text with its order kept as a string. It is parcelled so it
 * can travel inside CommentsItem's reference list.
 */
package com.ue.projects.expansion.datatypes.comentarios;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentsReferencesItem implements Parcelable {

    /**
     * Unlike the int order in CommentsItem, this order is stored as text.
     */
    private String mOrder;

    private String mBody;

    public CommentsReferencesItem() {
    }

    /**
     * Reads order, then body, matching writeToParcel; changing either side alone would swap the
     * two strings on the receiving end.
     */
    protected CommentsReferencesItem(Parcel in) {
        mOrder = in.readString();
        mBody = in.readString();
    }

    public String getOrder() {
        return mOrder;
    }

    public void setOrder(String mOrder) {
        this.mOrder = mOrder;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrder);
        dest.writeString(mBody);
    }

    public static final Creator<CommentsReferencesItem> CREATOR = new Creator<CommentsReferencesItem>() {
        @Override
        public CommentsReferencesItem createFromParcel(Parcel in) {
            return new CommentsReferencesItem(in);
        }

        @Override
        public CommentsReferencesItem[] newArray(int size) {
            return new CommentsReferencesItem[size];
        }
    };
}
