/*
 * Holds one index's quote data, its daily, yearly and 52-week highs and lows, and a list of Valor
 * entries, and moves them through an Android Parcel. writeToParcel emits four strings, the last
 * quote, the time string, ten more doubles and then the list. CREATOR.createFromParcel consumes
 * exactly that sequence through positional constructor arguments. Adding, removing or reordering a
 * field means changing both sides together, or every later read shifts.
 */
package com.ue.projects.expansion.datatypes.mercados

import kotlinx.parcelize.parcelableCreator

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is mutable and nullable except valores, which defaults to an empty list whose
 * entries may themselves be null.
 */
class Indice(var nombre: String? = null,
             var nombreCorto: String? = null,
             var codigoIndice: String? = null,
             var codigoInstrumento: String? = null,
             var ultimaCotizacion: Double? = null,
             var hora: String? = null,
             var cambio: Double? = null,
             var cambioPorcentual: Double? = null,
             var maximo: Double? = null,
             var minimo: Double? = null,
             var maximoAnyo: Double? = null,
             var minimoAnyo: Double? = null,
             var maximo52Semanas: Double? = null,
             var minimo52Semanas: Double? = null,
             var porcientoAnyo: Double? = null,
             var porciento52s: Double? = null,
             var valores: ArrayList<Valor?> = ArrayList()) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nombre)
        dest.writeString(nombreCorto)
        dest.writeString(codigoIndice)
        dest.writeString(codigoInstrumento)

        // Each nullable Double is framed by an int marker: 0 alone for null, or 1 followed by the
        // value, so the reader can tell null apart from any number.
        if(ultimaCotizacion == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(ultimaCotizacion!!)
        }
        // hora sits between ultimaCotizacion and cambio, and the reader mirrors that position.
        dest.writeString(hora)
        if(cambio == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(cambio!!)
        }
        if(cambioPorcentual == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(cambioPorcentual!!)
        }
        if(maximo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(maximo!!)
        }
        if(minimo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(minimo!!)
        }
        if(maximoAnyo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(maximoAnyo!!)
        }
        if(minimoAnyo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(minimoAnyo!!)
        }
        if(maximo52Semanas == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(maximo52Semanas!!)
        }
        if(minimo52Semanas == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(minimo52Semanas!!)
        }
        if(porcientoAnyo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(porcientoAnyo!!)
        }
        if(porciento52s == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(porciento52s!!)
        }
        // The count goes first so the reader knows how many entries follow, and each entry then
        // gets its own 0/1 marker. For example, [v, null] writes 2, 1, v's fields, 0.
        dest.writeInt(valores.size)
        valores.forEach { valor ->
            if(valor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // Valor writes its fields inline with no class name, so the reader must already
                // know the element type.
                valor.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR: Parcelable.Creator<Indice> {
        override fun createFromParcel(source: Parcel): Indice {
            // Constructor arguments are evaluated left to right, and that is what makes this
            // positional list read the parcel in the order it was written.
            return Indice(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    source.readString(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    if(source.readInt() == 0) null else source.readDouble(),
                    (0 until source.readInt()).map {
                        // Continuing the example, the count 2 gives indices 0 and 1. Marker 1
                        // builds a Valor from the bytes that follow, using the creator that
                        // parcelableCreator<Valor>() looks up, and marker 0 yields null.
                        when(source.readInt()) {
                            0 -> null
                            else -> parcelableCreator<Valor>().createFromParcel(source)
                        }
                    }.toCollection(ArrayList()))
        }

        /**
         * Returns an all-null array of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<Indice?> {
            return arrayOfNulls(size)
        }

    }

}
