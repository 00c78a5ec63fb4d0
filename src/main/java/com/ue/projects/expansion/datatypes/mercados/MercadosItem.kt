/*
 * Describes one market row (names, codes, market name, time, quote, percent change and a detail
 * link) and copies it across an Android Parcel. Both writeToParcel and CREATOR.createFromParcel
 * follow the same fixed field order.
 */
package com.ue.projects.expansion.datatypes.mercados

import android.os.Parcel
import android.os.Parcelable

class MercadosItem(var nombre: String? = null,
                        var nombreCorto: String? = null,
                        var codigoIndice: String? = null,
                        var codigoInstrumento: String? = null,
                        var nombreMercado: String? = null,
                        var hora: String? = null,
                        var cotizacion: Double = Double.NaN,
                        var cambioPorcentual: Double = Double.NaN,
                        var url_ficha: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nombre)
        parcel.writeString(nombreCorto)
        parcel.writeString(codigoIndice)
        parcel.writeString(codigoInstrumento)
        parcel.writeString(nombreMercado)
        parcel.writeString(hora)
        // These two Doubles are non-nullable, so they go out with no null marker, and the NaN
        // defaults round-trip unchanged.
        parcel.writeDouble(cotizacion)
        parcel.writeDouble(cambioPorcentual)
        // url_ficha defaults to an empty string but is nullable; writeString and readString keep
        // null and empty distinct.
        parcel.writeString(url_ficha)
    }

    companion object CREATOR: Parcelable.Creator<MercadosItem> {
        override fun createFromParcel(parcel: Parcel): MercadosItem {
            // Arguments are read in declaration order, so the two readDouble calls line up with
            // cotizacion and cambioPorcentual.
            return MercadosItem(parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<MercadosItem?> {
            return arrayOfNulls(size)
        }
    }

}
