/*
 * Wraps one nullable url string and carries it inside an Android Parcel. writeToParcel writes that
 * one string and CREATOR reads it back from the same position, so a null url also survives the
 * round trip.
 */
package com.ue.projects.expansion.datatypes

import android.os.Parcel
import android.os.Parcelable

class TodayCoverElement(var url: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TodayCoverElement> = object : Parcelable.Creator<TodayCoverElement> {
            override fun createFromParcel(`in`: Parcel): TodayCoverElement {
                return TodayCoverElement(`in`.readString())
            }

            override fun newArray(size: Int): Array<TodayCoverElement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
