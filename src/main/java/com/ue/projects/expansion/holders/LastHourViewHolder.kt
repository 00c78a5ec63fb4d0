/*
 * Binds one last-hour news entry from a CMSItem into a RecyclerView row. The companion inflates
 * the row layout and wraps it in a holder. onBindViewHolder then fills the time, title and HTML
 * lead text and installs a click handler. Tapping a row that has a link passes the item, its
 * position, the link and the row view to the fragment's listener. A row without a link shows a
 * long Snackbar instead.
 */
package com.ue.projects.expansion.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.ue.projects.expansion.R
import com.ue.projects.expansion.fragments.lasthour.UltimaHoraFragment
import com.ue.projects.expansion.utils.customEXStyle
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.uecoreeditorial.utils.Utils

class LastHourViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    var lbHora : TextView? = v.findViewById(R.id.ue_ultima_hora_item_time)
    var lbTitle : TextView? = v.findViewById(R.id.ue_ultima_hora_item_title)
    var lbSection : TextView? = v.findViewById(R.id.ue_ultima_hora_item_entradilla)

    companion object {
        @JvmStatic
        fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.ultima_hora_item, viewGroup, false)
            return LastHourViewHolder(v)
        }
    }

    fun onBindViewHolder(noticia: CMSItem?, position: Int, listener: UltimaHoraFragment.OnUltimaHoraIndexInteractionListener) {
        itemView.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                // A null item and an empty link both count as unavailable; the early return means
                // the listener is only called for items that carry a non-empty link.
                if (noticia?.link == null || noticia.link.isEmpty()) {
                    val snackbar = Snackbar.make(view, view.context.getString(R.string.last_minute_not_available),
                        Snackbar.LENGTH_LONG)
                    snackbar.customEXStyle(false)
                    snackbar.show()
                    return
                }
                listener.onUltimaHoraIndexAttached(noticia, null, position, noticia?.link ?: "", itemView)
            }
        })

        // The time comes from publishedAt, not from the position or the current clock.
        val hour: String? = Utils.getHoraUltimaHora(noticia?.publishedAt, true)
        lbHora?.text = hour

        // A null item sets a null title, which leaves the TextView empty instead of showing text
        // from a recycled row.
        lbTitle?.text = noticia?.titulo
        // A null lead falls back to "", so fromHtml always gets a string and the field is cleared
        // on rebind.
        lbSection?.text = HtmlCompat.fromHtml(noticia?.entradilla ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

}
