/*
 * Valor holds one market instrument's quote and analysis data, and is Parcelable so it can be
 * passed between Android components. Every numeric field defaults to NaN, so a value that was
 * never set reads as NaN rather than zero. The date is kept as a raw dd/MM/yyyy string and read
 * back through getFecha or getYear. The Cotizacion list is private and is reached only through
 * addCotizacion, getCotizacion and sizeCotizaciones.
 */
package com.ue.projects.expansion.datatypes.mercados

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Parcelize
class Valor(
    var nombre: String? = null,

    var nombreCorto: String? = null,

    var codigoInstrumento: String? = null,

    var ultimaCotizacion: Double = java.lang.Double.NaN,

    var cambio: Double = Double.NaN,

    var cambioPorcentual: Double = Double.NaN,

    // Maximo día
    var maximo: Double = Double.NaN,

    // Mínimo día
    var minimo: Double = Double.NaN,

    var maximoAnual: Double = Double.NaN,

    var minimoAnual: Double = Double.NaN,

    /** PARA FINANCE */
    var maximo52s: Double = Double.NaN,
    var minimo52s: Double = Double.NaN,

    var hora: String? = null,

    private var mFecha: String? = null,

    var porcientoAnyo: Double = Double.NaN,

    /** DATOS PARA ANÁLISIS RICOS **/
    var recomendacionAnalistas: String? = null,

    var recomendacionUltMes: String? = null,

    var perActual: Double = Double.NaN,
    var perNextYear: Double = Double.NaN,

    var bPAActual: Double = Double.NaN,
    var bPANextYear: Double = Double.NaN,

    var eBITDAActual: Double = Double.NaN,
    var eBITDANextYear: Double = Double.NaN,

    var rentabilidadDividendo: Double = Double.NaN,
    var rentabilidad52s: Double = Double.NaN,

    var capitalizaion: Double = Double.NaN,

    var precioObjetivo: Double = Double.NaN,
    var potencial: Double = Double.NaN,

    var url_ficha: String? = "",

    /** COTIZACIONES **/
    private var cotizaciones: ArrayList<Cotizacion>? = ArrayList<Cotizacion>()
) : Parcelable {

    /**
     * Parses mFecha as dd/MM/yyyy and reformats it with the weekday name in the device locale, so
     * "05/03/2021" becomes something like "Friday, 05/03/2021". If mFecha is null or cannot be
     * parsed, the exception is caught and the raw string is returned unchanged.
     */
    fun getFecha(): String? {
        val sdfInput = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val sdfOutput = SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.getDefault())

        try {
            val date = sdfInput.parse(mFecha)
            Calendar.getInstance().setTime(date)
            return sdfOutput.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mFecha
    }

    fun setFecha(mFecha: String?) {
        this.mFecha = mFecha
    }

    /**
     * Añade una cotización al ArrayList
     * @param item Cotización a añadir
     */
    fun addCotizacion(item: Cotizacion): Boolean {
        // Returns false without adding anything when the list is null.
        return cotizaciones != null && cotizaciones!!.add(item)
    }

    /**
     * Devuelve una de las cotizaciones almacenadas
     * @param index Índice del elemento a devolver
     */
    fun getCotizacion(index: Int): Cotizacion? {
        // Returns null when the list is null, and throws when the index is out of range.
        return cotizaciones?.get(index)
    }

    /**
     *
     * @return El tamaño de la lista de cotizaciones
     */
    fun sizeCotizaciones(): Int {
        return cotizaciones?.size ?: 0
    }

    /**
     * Uses the same input pattern as getFecha, so "05/03/2021" gives 2021. A null or unparseable
     * date gives -1.
     */
    fun getYear(): Int {
        val sdfInput = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

        try {
            val date = sdfInput.parse(mFecha)
            val calendar = Calendar.getInstance()
            calendar.time = date

            return calendar.get(Calendar.YEAR)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

}
