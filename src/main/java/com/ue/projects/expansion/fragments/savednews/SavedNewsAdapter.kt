/*
 * Feeds a RecyclerView from a nullable list of saved CMS items, and a null list counts as empty.
 * The view type comes from each item's type string. Creation and binding are left to
 * SavedNewsViewHolder.
 */
package com.ue.projects.expansion.fragments.savednews

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ue.projects.expansion.datatypes.favoritos.FavoritosItem
import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem

class SavedNewsAdapter(
    private val items: List<CMSItem>?,
    private val mListener: SavedNewsViewHolder.OnSavedNewsListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SavedNewsViewHolder.onCreate(parent, viewType)

    override fun getItemCount() = items?.size ?: 0

    /**
     * Items are cast to FavoritosItem. A null entry is skipped and the holder stays unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (items?.get(position) as FavoritosItem?)?.let { itemSaved ->
            (holder as SavedNewsViewHolder).onBind(position, itemSaved, mListener)
        }
    }

    /**
     * Example: "opinion" gives OPINION_TYPE (2), while null or any other type falls back to
     * NEWS_TYPE (0).
     */
    override fun getItemViewType(position: Int) =
        when (items?.get(position)?.type) {
            "album" -> SavedNewsFragment.ALBUM_TYPE //Album
            "opinion" -> SavedNewsFragment.OPINION_TYPE //Opinion
            else -> SavedNewsFragment.NEWS_TYPE //Noticia
        }
}
