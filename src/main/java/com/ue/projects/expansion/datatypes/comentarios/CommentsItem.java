/*
 * Holds one comment and its display data so it can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same
 * sequence, because a Parcel carries no field names. CREATOR is how the platform rebuilds the
 * object, and it rebuilds the nested CommentsReferencesItem values through that type's own
 * CREATOR. Besides the comment text, the object carries vote counts kept as strings and a flag for
 * a positive vote. An isProgress flag marks an entry that stands for a loading row rather than a
 * real comment.
 */
package com.ue.projects.expansion.datatypes.comentarios;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentsItem implements Parcelable {

    private String mId;

    private int mOrder;

    private String mUser;

    private String mAvatar;

    private String mBody;

    private String mDate;

    private String mTime;

    private List<CommentsReferencesItem> mReferences;

    /**
     * When true, the entry is a loading placeholder; CommentsList.getLast skips such an entry when
     * it sits at the end of the list.
     */
    private boolean isProgress;

    /**
     * Vote counts are stored as text, so no arithmetic is done on them in this class.
     */
    private String positiveVotes;

    private String negativeVotes;

    private boolean positiveVoted;

    public CommentsItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The two booleans come last
     * as single bytes, and any nonzero byte reads as true.
     */
    protected CommentsItem(Parcel in) {
        mId = in.readString();
        mOrder = in.readInt();
        mUser = in.readString();
        mAvatar = in.readString();
        mBody = in.readString();
        mDate = in.readString();
        mTime = in.readString();
        // A null reference list written by writeTypedList comes back as null here rather than as
        // an empty list.
        mReferences = in.createTypedArrayList(CommentsReferencesItem.CREATOR);
        positiveVotes = in.readString();
        negativeVotes = in.readString();
        isProgress = in.readByte() != 0;
        positiveVoted = in.readByte() != 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public boolean isPositiveVoted() {
        return positiveVoted;
    }

    public void setPositiveVoted(boolean positiveVoted) {
        this.positiveVoted = positiveVoted;
    }

    public List<CommentsReferencesItem> getReferences() {
        return mReferences;
    }

    public void setReferences(List<CommentsReferencesItem> mReferences) {
        this.mReferences = mReferences;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public void setProgress(boolean progress) {
        isProgress = progress;
    }

    public String getPositiveVotes() {
        return positiveVotes;
    }

    public void setPositiveVotes(String positiveVotes) {
        this.positiveVotes = positiveVotes;
    }

    public String getNegativeVotes() {
        return negativeVotes;
    }

    public void setNegativeVotes(String negativeVotes) {
        this.negativeVotes = negativeVotes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mOrder);
        dest.writeString(mUser);
        dest.writeString(mAvatar);
        dest.writeString(mBody);
        dest.writeString(mDate);
        dest.writeString(mTime);
        // Nested references are written by their own writeToParcel, so CommentsReferencesItem must
        // also keep its read and write order aligned.
        dest.writeTypedList(mReferences);
        dest.writeString(positiveVotes);
        dest.writeString(negativeVotes);
        dest.writeByte((byte) (isProgress ? 1 : 0));
        dest.writeByte((byte) (positiveVoted ? 1 : 0));
    }

    public static final Creator<CommentsItem> CREATOR = new Creator<CommentsItem>() {
        @Override
        public CommentsItem createFromParcel(Parcel in) {
            return new CommentsItem(in);
        }

        @Override
        public CommentsItem[] newArray(int size) {
            return new CommentsItem[size];
        }
    };
}
