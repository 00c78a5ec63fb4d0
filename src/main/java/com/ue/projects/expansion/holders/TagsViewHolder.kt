/*
 * Renders a news item's tags as a row of chips. The holder can only be built through the companion
 * factory, because the constructor is private. Binding inflates one Chip per tag of a TagsItem and
 * adds it to mChipGroup with an end margin. recycleHolder empties both containers, so chips from
 * an earlier bind don't pile up. Clicking a chip records a stats event. It then either hands the
 * converted tag URL to the listener or opens the raw URL in a Chrome custom tab.
 */
package com.ue.projects.expansion.holders

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.ue.projects.expansion.R
import com.ue.projects.expansion.datatypes.noticias.TagsItem
import com.ue.projects.expansion.stats.StatsTracker
import com.ue.projects.expansion.utils.Utils
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder

class TagsViewHolder private constructor(itemView: View) : UEViewHolder(itemView) {

    private val tagsContainer: LinearLayout? = itemView.findViewById(R.id.ue_cms_item_detail_tags_container)
    private val mChipGroup: LinearLayout? = itemView.findViewById(R.id.tags__chip_group__related)

    /**
     * Binding only appends chips and never clears. Without this, a recycled holder bound again
     * would show the old chips plus the new ones.
     */
    override fun recycleHolder() {
        tagsContainer?.removeAllViews()
        mChipGroup?.removeAllViews()
    }

    companion object {
        @JvmStatic
        fun onCreateViewHolderTagsItem(viewGroup: ViewGroup): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.noticia_detail_tags_cell, viewGroup, false)
            return TagsViewHolder(v)
        }
    }

    fun onBindViewHolderTagsItems(item: CMSCell, listener: TagsItem.OnTagsListener?) {

        // DATOS
        if (item is TagsItem) {
            // Cells that are not a TagsItem, and a null tag list, leave the row empty.
            item.tagsItems?.let { tags ->
                for (tag in tags) {
                    // The chip is inflated with no parent, so its layout params come only from the
                    // params built below.
                    val chip = View.inflate(tagsContainer?.context, R.layout.noticia_detail_tags_cell_item_chip, null) as Chip?
                    chip?.text = tag.nameTag
                    chip?.setOnClickListener {

                        // A null context makes the click do nothing: no tracking and no
                        // navigation.
                        context?.let {
                            val html = Utils.htmlToJsonPortadilla(context, tag.autocoverUrl)
                            StatsTracker.trackEventTag(tagsContainer?.context, tag.nameTag)
                            // If either Utils check accepts the converted value, the listener
                            // handles it in-app with the tag id and name. Otherwise the original
                            // autocover URL opens externally, which needs the context to be an
                            // Activity.
                            if (Utils.isUrlFromExpansion(html) || Utils.isCMSItemNoticiaSoportada(html)) {
                                listener?.onTagsClickListener(chip, "", html, tag.idTag, tag.nameTag)
                            } else {
                                Utils.openOnChromeCustomTab(context as Activity, tag.autocoverUrl)
                            }
                        }
                    }

                    // CHIP GROUP
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // An 8 dp gap after each chip, converted to pixels for the current screen.
                    params.marginEnd = com.ue.projects.framework.uecoreeditorial.utils.Utils.dpToPx(context, 8)
                    mChipGroup?.addView(chip, params)
                }
            }
        }
    }
    override fun hasToPreload() : Boolean = false

}
