/*
 * Shows one saved values row (short name, time, last value, change and percentage change) and
 * wires its gestures. onBindViewHolder formats the numbers through Utils and colours the two
 * change fields. It also enables or greys out the drag handle depending on action mode. Click and
 * long click on the container are forwarded with the bound position to OnValuesListener. Pressing
 * the handle starts a drag through listener.onStartDrag. The ItemTouchHelperViewHolder callbacks
 * toggle the same activated flag that binding sets.
 */
package com.ue.projects.expansion.holders

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.datatypes.misvalores.MisValoresItem
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.expansion.utils.itemtouch.ItemTouchHelperViewHolder
import com.ue.projects.expansion.utils.itemtouch.OnValuesListener

class MyValuesItemHolder(v: View) : RecyclerView.ViewHolder(v), ItemTouchHelperViewHolder {

    var container : View? = v.findViewById(R.id.fav_item_container)

    var lbOrder : ImageView? = v.findViewById(R.id.fav_item_order)
    var lbName : TextView? = v.findViewById(R.id.fav_item_name)

    var lbLastFav : TextView? = v.findViewById(R.id.fav_item_ultimo)
    var lbVariation : TextView? = v.findViewById(R.id.fav_item_variacion)
    var lbVariationPercentage : TextView? = v.findViewById(R.id.fav_item_variacion_porcentual)
    var lbHour : TextView? = v.findViewById(R.id.fav_item_hora)

    companion object {
        @JvmStatic
        fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.favoritos_item, viewGroup, false)
            return MyValuesItemHolder(v)
        }
    }

    fun onBindViewHolder(item: MisValoresItem?, position: Int, listener: OnValuesListener, isActive: Boolean, actionModeAvailable: Boolean) {
        // Rebinding always resets the activated look from isActive, overriding any state left by
        // onItemSelected or onItemClear on a recycled view.
        itemView.isActivated = isActive
        lbName?.text = item?.nombreCorto ?: ""
        lbHour?.text = item?.getmHora() ?: ""

        // Index items show the last value grouped with no decimals, so 10234.5 gives "10,235" in
        // an English locale. Every other item, including a null one, uses three decimals, giving
        // "10234.500".
        if (item != null && item.typeElement == MisValoresItem.TYPE_ELEMENT_INDICE) {
            Utils.setDoubleToTextView(lbLastFav, item.ultimo, "%,.0f")
        } else {
            Utils.setDoubleToTextView(lbLastFav, item?.ultimo, "%.3f")
        }
        // The + flag always prints a sign, so 0.5 becomes "+0.50" and -1.234 becomes "-1.23".
        Utils.setDoubleToTextView(lbVariation, item?.cambio, "%+.2f")
        Utils.setDoubleToTextView(lbVariationPercentage, item?.cambioPorcentual, "%+.2f")

        Utils.setColorDouble(itemView.context, item?.cambio, lbVariation)
        Utils.setColorDouble(itemView.context, item?.cambioPorcentual, lbVariationPercentage)

        // While action mode is available, the handle is greyed and disabled. A disabled view does
        // not deliver touches to its OnTouchListener, so no drag can start.
        if (!actionModeAvailable) {
            // Reordenar
            lbOrder?.setColorFilter(ContextCompat.getColor(itemView.context, R.color.black))
            lbOrder?.isEnabled = true
        } else {
            lbOrder?.setColorFilter(ContextCompat.getColor(itemView.context, R.color.expansion_gray_3))
            lbOrder?.isEnabled = false
        }

        // Click on values item
        container?.setOnClickListener {
            // The position is the one captured at this bind, so the listener only gets the right
            // index if the row is rebound after items move.
            listener.callOnClickValuesItem(position)
        }

        // Long click on values item
        container?.setOnLongClickListener {
            // The listener's return value decides whether the long click is consumed.
            return@setOnLongClickListener listener.callOnLongClickValuesItem(position)
        }

        // Ordenar por drag & drop
        lbOrder?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                // Only ACTION_DOWN starts the drag. Returning false leaves the event unconsumed,
                // so other touch handling still runs.
                if (event.action == MotionEvent.ACTION_DOWN) listener.onStartDrag(this@MyValuesItemHolder)
                return false
            }

        })
    }

    /**
     * This and onItemClear only flip the activated flag. Whichever of them, or the next bind, runs
     * last decides how the row looks.
     */
    override fun onItemSelected() {
        itemView.isActivated = true
    }

    override fun onItemClear() {
        itemView.isActivated = false
    }

}
