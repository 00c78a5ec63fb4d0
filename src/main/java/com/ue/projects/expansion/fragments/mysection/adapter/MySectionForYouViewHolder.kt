/*
 * Binds a news row and reports taps on it to the saved-news listener. Display binding is delegated
 * to NoticiaItemViewHolder. The holder only adds a click handler that passes the item, its link
 * and the row view to the listener. The companion factory picks the row layout from the view type:
 * 2 inflates the opinion layout, 1 inflates the album layout, and anything else inflates the
 * standard news layout.
 */
package com.ue.projects.expansion.fragments.mysection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ue.projects.expansion.R
import com.ue.projects.expansion.holders.portadillas.NoticiaItemViewHolder
import com.ue.projects.expansion.holders.portadillas.SavedNewsViewHolder
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem

class MySectionForYouViewHolder(v: View) : NoticiaItemViewHolder(v) {

    fun onBind(
        p: Int,
        element: CMSItem,
        mListener: SavedNewsViewHolder.OnSavedNewsListener?,
        isLast: Boolean
    ) {
        // The base class fills the row from the item.
        super.onBind(p, element, null, null)
        // The click handler is set again on every bind, so a recycled view always reports the item
        // it currently shows.
        itemView.setOnClickListener {
            // A null link is sent as an empty string, and nothing happens when no listener was
            // given.
            mListener?.onSavedNewsClicked(element, element.link ?: "", itemView)
        }
    }

    companion object {
        @JvmStatic
        fun onCreate(viewGroup: ViewGroup, viewType: Int): MySectionForYouViewHolder {
            return when (viewType) {
                2 -> {
                    // Passing the parent gives the view its layout params, while attachToRoot
                    // false leaves attaching the view to RecyclerView.
                    val v =
                        LayoutInflater.from(viewGroup.context).inflate(
                            R.layout.portadilla_opinion_item,
                            viewGroup,
                            false
                        )
                    MySectionForYouViewHolder(v)
                }

                1 -> {
                    val v =
                        LayoutInflater.from(viewGroup.context).inflate(
                            R.layout.portadilla_album_item,
                            viewGroup,
                            false
                        )
                    MySectionForYouViewHolder(v)
                }

                else -> {
                    val v =
                        LayoutInflater.from(viewGroup.context).inflate(
                            R.layout.portadilla_noticia_item,
                            viewGroup,
                            false
                        )
                    MySectionForYouViewHolder(v)
                }
            }
        }
    }
}
