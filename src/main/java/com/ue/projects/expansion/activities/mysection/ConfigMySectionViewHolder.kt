/*
 * Binds one MySection row: the companion inflates the row layout, the constructor looks up the
 * title, delete and drag views once, and onBindViewHolder fills the title and routes delete taps
 * to the adapter's listener.
 */
package com.ue.projects.expansion.activities.mysection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.database.room.entity.MySection

class ConfigMySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Nullable because findViewById returns null when the layout lacks the id, and each use is
     * guarded.
     */
    private val lbTitle: TextView? = itemView.findViewById(R.id.my_section__lb__title)
    private val imgDelete: ImageView? = itemView.findViewById(R.id.my_section__img__delete)
    private val imgDrag: ImageView? = itemView.findViewById(R.id.my_section__img__reorder)

    fun onBindViewHolder(item: MySection?, listener: ConfigMySectionAdapter.ConfigMySectionListener?) {
        lbTitle?.let {
            // A null item or name shows an empty title.
            it.text = item?.nameSection?: ""
        }

        imgDelete?.run {
            setOnClickListener {
                listener?.onDeleteMySectionItem(item)
            }
        }

        // Setting an empty handler makes the row clickable while a tap does nothing.
        itemView.setOnClickListener {}
    }

    companion object {
        fun onCreateViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.config_my_section_item, viewGroup, false)
            return ConfigMySectionViewHolder(view)
        }
    }

}
