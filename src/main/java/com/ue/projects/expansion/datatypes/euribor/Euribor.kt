/*
 * Holds one Euribor quote and moves it between components through Android Parcels. The quote has
 * name fields, price, change and range figures as nullable doubles, a time, a raw date string and
 * a list of Cotizacion entries. The date is stored as received and only reformatted on read,
 * through the fecha getter, with setFecha as its writer. writeToParcel and
 * CREATOR.createFromParcel must visit the fields in the same order, because the Parcel carries no
 * field names. Each nullable double travels as an int presence flag, followed by the value only
 * when the flag is 1.
 */
package com.ue.projects.expansion.datatypes.euribor

import android.os.Parcel
import android.os.Parcelable
import com.ue.projects.expansion.datatypes.mercados.Cotizacion
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Most numeric fields default to NaN rather than null, so an untouched instance parcels them with
 * flag 1 and a NaN value; cambioPorcentual defaults to null and is written as flag 0 alone.
 */
class Euribor(var nombre: String? = null,
                   var nombreCorto: String? = null,
                   var codigoInstrumento: String? = null,
                   var ultimo: Double? = Double.NaN,
                   var cambio: Double? = Double.NaN,
                   var cambioPorcentual: Double? = null,
                   var maximo: Double? = Double.NaN,
                   var minimo: Double? = Double.NaN,
                   var maximoAnual: Double? = Double.NaN,
                   var minimoAnual: Double? = Double.NaN,
                   var maximo52s: Double? = Double.NaN,
                   var minimo52s: Double? = Double.NaN,
                   var hora: String? = null,
                   private var mFecha: String? = null,
                   var porcientoAnyo: Double? = Double.NaN,
                   var porciento52s: Double? = Double.NaN,
                   private var cotizaciones: ArrayList<Cotizacion>? = ArrayList()): Parcelable {

    // Formatted date with weekday; falls back to the raw value if it can't be parsed
    val fecha: String?
        get() {
            // Parses the stored text as day/month/year with English rules, then reformats it with
            // the full weekday name in the device locale; both formatters are built on each call,
            // so every read parses the raw value again.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            val format = SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.getDefault())
            var output: String? = null
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range part such as day 32
                // rolls into the next month instead of throwing.
                val date = sdf.parse(mFecha)
                val calendar = Calendar.getInstance()
                calendar.time = date

                output = format.format(date)

            } catch (e: Exception) {
                e.printStackTrace()
                output = mFecha
            }

            return output

        }

    /**
     * Stores the raw date text without checking it; a value that cannot be parsed only shows up as
     * the unformatted fallback from fecha.
     */
    fun setFecha(fecha: String?) {
        mFecha = fecha
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: ultimo null and cambio 1.5 write 0, then 1 and 1.5; createFromParcel reads 0 and
     * yields null, then reads 1 and takes 1.5.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.nombre)
        dest.writeString(this.nombreCorto)
        dest.writeString(this.codigoInstrumento)
        if (this.ultimo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.ultimo!!)
        }
        if (this.cambio == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.cambio!!)
        }
        if (this.cambioPorcentual == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.cambioPorcentual!!)
        }
        if (this.maximo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.maximo!!)
        }
        if (this.minimo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.minimo!!)
        }
        if (this.maximoAnual == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.maximoAnual!!)
        }
        if (this.minimoAnual == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.minimoAnual!!)
        }
        if (this.maximo52s == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.maximo52s!!)
        }
        if (this.minimo52s == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.minimo52s!!)
        }
        dest.writeString(this.hora)
        // Writes the raw stored date, not the formatted fecha, so the receiving copy formats it
        // again on read.
        dest.writeString(this.mFecha)
        if (this.porcientoAnyo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.porcientoAnyo!!)
        }
        if (this.porciento52s == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.porciento52s!!)
        }
        // The list is written as a presence flag, its size, then each Cotizacion in order; a null
        // list comes back as null and an empty one as an empty list.
        if (this.cotizaciones == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.cotizaciones!!.size)
            for (cotizacione in this.cotizaciones!!) {
                cotizacione.writeToParcel(dest, flags)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Euribor> = object : Parcelable.Creator<Euribor> {
            override fun createFromParcel(`in`: Parcel): Euribor {
                val nombre = `in`.readString()
                val nombreCorto = `in`.readString()
                val codigoInstrumento = `in`.readString()
                val ultimo = if (`in`.readInt() == 0) null else `in`.readDouble()
                val cambio = if (`in`.readInt() == 0) null else `in`.readDouble()
                val cambioPorcentual = if (`in`.readInt() == 0) null else `in`.readDouble()
                val maximo = if (`in`.readInt() == 0) null else `in`.readDouble()
                val minimo = if (`in`.readInt() == 0) null else `in`.readDouble()
                val maximoAnual = if (`in`.readInt() == 0) null else `in`.readDouble()
                val minimoAnual = if (`in`.readInt() == 0) null else `in`.readDouble()
                val maximo52s = if (`in`.readInt() == 0) null else `in`.readDouble()
                val minimo52s = if (`in`.readInt() == 0) null else `in`.readDouble()
                val hora = `in`.readString()
                // Fills the constructor's mFecha slot, restoring the raw date text.
                val fecha = `in`.readString()
                val porcientoAnyo = if (`in`.readInt() == 0) null else `in`.readDouble()
                val porciento52s = if (`in`.readInt() == 0) null else `in`.readDouble()
                val cotizaciones: ArrayList<Cotizacion>?
                if (`in`.readInt() == 0) {
                    cotizaciones = null
                } else {
                    val size = `in`.readInt()
                    cotizaciones = ArrayList(size)
                    for (i in 0 until size) {
                        // Relies on Cotizacion.CREATOR reading exactly what
                        // Cotizacion.writeToParcel wrote; otherwise every later read from this
                        // Parcel would be misaligned.
                        cotizaciones.add(Cotizacion.CREATOR.createFromParcel(`in`))
                    }
                }
                // Positional arguments must follow the constructor's parameter order; swapping two
                // doubles here would still compile but silently exchange their values.
                return Euribor(nombre, nombreCorto, codigoInstrumento, ultimo, cambio, cambioPorcentual, maximo,
                        minimo, maximoAnual, minimoAnual, maximo52s, minimo52s, hora, fecha, porcientoAnyo,
                        porciento52s, cotizaciones)
            }

            override fun newArray(size: Int): Array<Euribor?> {
                return arrayOfNulls(size)
            }


        }
    }
}
