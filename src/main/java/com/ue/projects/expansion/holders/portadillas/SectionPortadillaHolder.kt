/*
 * Shows a section title row in a list and can make it clickable to open that section. A click
 * builds a MenuItem from the bound id, name and link and passes it to the hosting
 * MainContainerActivity. The private constructor means holders come only from the companion
 * factories, which pick the layout from the view type.
 */
package com.ue.projects.expansion.holders.portadillas

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ue.projects.expansion.R
import com.ue.projects.expansion.activities.MainContainerActivity
import com.ue.projects.framework.uecoreeditorial.holders.UEViewHolder
import com.ue.projects.framework.uemenu.datatypes.MenuItem

class SectionPortadillaHolder private constructor(itemView: View) : UEViewHolder(itemView) {
    private val titleText: TextView? = itemView.findViewById(R.id.portadilla_section_item_title)
    /**
     * Nothing is held that needs releasing on recycle.
     */
    override fun recycleHolder() {}
    fun onBindViewHolderSection(sectionName: String?) {
        if (titleText != null) titleText.text = sectionName
    }

    /**
     * The foreground of a plain View can be set only from API 23, and the annotation silences that
     * lint check.
     */
    @SuppressLint("NewApi")
    fun onBindViewHolderSection(
        sectionName: String?,
        sectionId: String?,
        link: String?
    ) {
        onBindViewHolderSection(sectionName)
        //UTILS FOR SET CLICKABILITY STATE
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        itemView.foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        val holder = this
        itemView.setOnClickListener {
            // If the context is not a MainContainerActivity, the click does nothing.
            if (holder.itemView.context is MainContainerActivity) {
                val activity = holder.itemView.context as MainContainerActivity
                val menuItem = MenuItem()
                menuItem.id = sectionId
                menuItem.name = sectionName
                menuItem.actionType = "noticias"
                menuItem.url = link
                // A link such as ".../seccion.json" fills both url and urlJSON, while one ending
                // in ".html" fills only url.
                if (link != null && link.endsWith(".json")) menuItem.urlJSON = link
                activity.onMenuItemSelected(menuItem)
            }
        }
    }

    override fun hasToPreload(): Boolean {
        return true
    }

    companion object {
        /**
         * This overload always uses the default section layout.
         */
        fun onCreateViewHolderSection(viewGroup: ViewGroup): SectionPortadillaHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.portadilla_section_item, viewGroup, false)
            return SectionPortadillaHolder(v)
        }

        fun onCreateViewHolderSection(
            viewGroup: ViewGroup,
            viewType: Int
        ): SectionPortadillaHolder {
            //If type is My Section it needs a different layout
            return if (viewType == 3) {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.my_section_section_item, viewGroup, false)
                SectionPortadillaHolder(v)
            } else {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.portadilla_section_item, viewGroup, false)
                SectionPortadillaHolder(v)
            }
        }
    }
}
