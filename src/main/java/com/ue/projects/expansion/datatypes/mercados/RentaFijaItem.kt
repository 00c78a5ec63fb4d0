/*
 * Pairs a maturity label with a list of yield values. It copies both across an Android Parcel as
 * the label, a count and then that many doubles.
 */
package com.ue.projects.expansion.datatypes.mercados

import android.os.Parcel
import android.os.Parcelable

class RentaFijaItem(var mTiempoRentabilidad: String? = null,
                    var vRentabilidad: List<Double> = ArrayList()): Parcelable {

    /**
     * Unlike the primary constructor's empty default, this one starts with N_PAISES (5) entries of
     * VALOR_NULO, giving [-1.0, -1.0, -1.0, -1.0, -1.0].
     */
    constructor(): this(null,
            List(N_PAISES, {VALOR_NULO}))

    fun getvRentabilidad(): List<Double> {
        return vRentabilidad
    }

    fun getmTiempoRentabilidad(): String? {
        return mTiempoRentabilidad
    }

    /**
     * Takes an index into VALORES_TIEMPO_RENTABILIDAD that is valid from 0 to 9. For example, 3
     * stores "1A.", and any index outside that range throws ArrayIndexOutOfBoundsException.
     */
    fun setmTiempoRentabilidad(mTiempoRentabilidad: Int) {
        this.mTiempoRentabilidad = VALORES_TIEMPO_RENTABILIDAD[mTiempoRentabilidad]
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mTiempoRentabilidad)
        dest.writeInt(vRentabilidad.size)
        vRentabilidad.forEach { d -> dest.writeDouble(d) }
    }

    companion object CREATOR : Parcelable.Creator<RentaFijaItem> {
        private val VALOR_NULO: Double = -1.0
        private val N_PAISES: Int = 5
        private val VALORES_TIEMPO_RENTABILIDAD: Array<String> = arrayOf("1M.", "3M.", "6M.", "1A.",
                "2A.", "3A.", "5A.", "10A.",
                "15A.", "20A.")

        override fun createFromParcel(source: Parcel): RentaFijaItem {
            val m_TipoInstrumento = source.readString()
            // The size prefix written by writeToParcel tells how many doubles to read back into a
            // fresh ArrayList.
            val size = source.readInt()
            val array = ArrayList<Double>(size)
            for (i in  0 until size) {
                array.add(source.readDouble())
            }
            return RentaFijaItem(m_TipoInstrumento,
                    array)
        }

        override fun newArray(size: Int): Array<RentaFijaItem?> {
            return arrayOfNulls(size)
        }
    }

}
