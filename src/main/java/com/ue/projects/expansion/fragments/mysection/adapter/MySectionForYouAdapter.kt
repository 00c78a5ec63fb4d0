/*
 * Turns a nullable list of CMS items into feed rows. Items of type "section" become section header
 * rows built by SectionPortadillaHolder, and every other item becomes a news row. getItemViewType
 * picks the view type, onCreateViewHolder uses that type to build the holder, and onBindViewHolder
 * chooses its binding from the holder's class. Clicks on news rows go to the saved-news listener.
 */
package com.ue.projects.expansion.fragments.mysection.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder
import com.ue.projects.expansion.holders.portadillas.SectionPortadillaHolder
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem

class MySectionForYouAdapter(
    private val items: List<CMSItem>?,
    private val mListener: SavedNewsViewHolder.OnSavedNewsListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 3) SectionPortadillaHolder.onCreateViewHolderSection(parent, viewType)
        else MySectionForYouViewHolder.onCreate(parent, viewType)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        if (holder is MySectionForYouViewHolder) {
            var isLast = false
            // This flag is true only when a next item exists and is a section header. For example,
            // with [news, section], position 0 gets true.
            if ((items?.size ?:0) > position + 1 && items?.get(position + 1)?.type == "section") isLast = true
            item?.let { holder.onBind(position, it, mListener, isLast) }
        } else {
            // Only view type 3 builds a holder other than MySectionForYouViewHolder, so this cast
            // assumes "section" items map to type 3.
            val headerHolder = holder as SectionPortadillaHolder
            // A missing name, id or link is passed as an empty string.
            val sectionName = item?.sectionName ?: ""
            val id = item?.id ?: ""
            val link = item?.link
            headerHolder.onBindViewHolderSection(sectionName, id, link ?: "")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null item falls back to type 0, the plain news layout.
        val item = items?.get(position) ?: return 0
        return when (item.type) {
            "album" -> 1
            "section" -> 3
            else -> 0
        }
    }
}
