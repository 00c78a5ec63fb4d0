/*
 * Wraps a possibly null list of CommentsItem together with the thread's id, total and commentable
 * flag, and parcels them all. The list is created lazily: add and addAll(Collection) create it
 * when it is missing. The indexed inserts, removals, set and lookups treat a missing list as empty
 * and return false, -1 or null instead of throwing. get adds a bounds check so that an
 * out-of-range index yields null, which getLast relies on to step back past a trailing loading
 * placeholder.
 */
package com.ue.projects.expansion.datatypes.comentarios;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommentsList implements Parcelable {

    private String mCommentId;

    private boolean mCommmentable;

    /**
     * The total is set on its own and is not derived from size(), so it can differ from the number
     * of loaded items.
     */
    private int mTotal;

    private List<CommentsItem> mItems;

    public CommentsList() {
    }

    protected CommentsList(Parcel in) {
        mCommentId = in.readString();
        mCommmentable = in.readByte() != 0;
        mTotal = in.readInt();
        mItems = in.createTypedArrayList(CommentsItem.CREATOR);
    }

    public void add(CommentsItem object) {
        if (mItems == null) {
            mItems = new ArrayList<CommentsItem>();
        }
        mItems.add(object);
    }

    /**
     * Does nothing when no list exists yet, so an indexed insert made before any plain add is
     * silently dropped.
     */
    public void add(int index, CommentsItem object) {
        if (mItems != null) {
            mItems.add(index, object);
        }
    }

    public boolean addAll(Collection<? extends CommentsItem> collection) {
        if (mItems == null) {
            mItems = new ArrayList<CommentsItem>();
        }
        return mItems.addAll(collection);
    }

    /**
     * Returns false without inserting anything when the list has not been created.
     */
    public boolean addAll(int index, Collection<? extends CommentsItem> collection) {
        return mItems != null && mItems.addAll(index, collection);
    }

    public void clear() {
        if (mItems != null) {
            mItems.clear();
        }
    }

    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }

    public boolean contains(Object object) {
        return mItems != null && mItems.contains(object);
    }

    public int indexOf(Object object) {
        return mItems != null ? mItems.indexOf(object) : -1;
    }

    /**
     * Only the null list is guarded here; the index range is left to the underlying List.
     */
    public CommentsItem remove(int index) {
        return mItems != null ? mItems.remove(index) : null;
    }

    public boolean remove(Object object) {
        return mItems != null && mItems.remove(object);
    }

    public CommentsItem set(int index, CommentsItem object) {
        return mItems != null ? mItems.set(index, object) : null;
    }

    public CommentsItem get(int index) {
        return mItems != null && index >= 0 && index < size() ? mItems.get(index) : null;
    }

    /**
     * Returns the last real comment: if the final entry is missing or is a progress placeholder,
     * the one before it is used. With three items whose last is a placeholder, get(2) is rejected
     * and get(1) is returned. On an empty list, both get(-1) and get(-2) give null.
     */
    public CommentsItem getLast() {
        CommentsItem item = get(size() - 1);
        if (item == null || item.isProgress()) {
            item = get(size() - 2);
        }
        return item;
    }

    public int size() {
        return mItems != null ? mItems.size() : 0;
    }

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String mCommentId) {
        this.mCommentId = mCommentId;
    }

    public boolean isCommmentable() {
        return mCommmentable;
    }

    public void setCommmentable(boolean mCommmentable) {
        this.mCommmentable = mCommmentable;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int mTotal) {
        this.mTotal = mTotal;
    }

    public List<CommentsItem> getItems() {
        return mItems;
    }

    public void setItems(List<CommentsItem> mItems) {
        this.mItems = mItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCommentId);
        dest.writeByte((byte) (mCommmentable ? 1 : 0));
        dest.writeInt(mTotal);
        dest.writeTypedList(mItems);
    }

    public static final Creator<CommentsList> CREATOR = new Creator<CommentsList>() {
        @Override
        public CommentsList createFromParcel(Parcel in) {
            return new CommentsList(in);
        }

        @Override
        public CommentsList[] newArray(int size) {
            return new CommentsList[size];
        }
    };
}
