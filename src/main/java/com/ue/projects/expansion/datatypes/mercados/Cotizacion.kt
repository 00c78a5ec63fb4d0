/*
 * Carries a last value, a variation and a date, and copies them across an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must keep one field order, because the parcel stores
 * no field names.
 */
package com.ue.projects.expansion.datatypes.mercados

import android.os.Parcel
import android.os.Parcelable

class Cotizacion(var last: Double? = Double.NaN,
                 var variation: Double? = Double.NaN,
                 var date: String? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A nullable Double goes out as marker 0 for null, or as 1 followed by the value. The NaN
        // default is not null, so it travels as a value.
        if (last == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(last!!)
        }

        if (variation == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(variation!!)
        }

        dest.writeString(date)
    }

    companion object CREATOR : Parcelable.Creator<Cotizacion> {
        override fun createFromParcel(source: Parcel): Cotizacion {
            // Kotlin evaluates arguments left to right, so each marker is read just before its
            // optional double.
            return Cotizacion(if (source.readInt() == 0) null else source.readDouble(),
                    if (source.readInt() == 0) null else source.readDouble(),
                    source.readString())
        }

        override fun newArray(size: Int): Array<Cotizacion?> {
            return arrayOfNulls(size)
        }
    }

}
