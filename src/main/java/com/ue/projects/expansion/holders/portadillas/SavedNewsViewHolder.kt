/*
 * Binds one saved article row in a list: it hides the inherited favIcon, chooses and loads a
 * thumbnail, sets the video and album badges, and fills the title and section. The companion
 * factory inflates one of three row layouts from the view type. loadImage first starts an
 * asynchronous load and then sets the badges at once from the item; the load callbacks can change
 * those badges again later. A tap runs a SavedNewsClickTask for the item id. When that task's
 * post-execute callback fires, the result goes to the optional OnSavedNewsListener.
 */
package com.ue.projects.expansion.holders.portadillas

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ue.projects.expansion.R
import com.ue.projects.expansion.asyncs.savednews.SavedNewsClickTask
import com.ue.projects.expansion.datatypes.favoritos.FavoritosItem
import com.ue.projects.expansion.interfaces.ImageListener
import com.ue.projects.expansion.utils.UEImageLoader
import com.ue.projects.framework.uecmsparser.datatypes.CMSItem
import com.ue.projects.framework.videos.utils.UtilsKaltura

/**
 * Both lookups are nullable, so the same holder works with every layout chosen in onCreate, even
 * one that lacks these views.
 */
class SavedNewsViewHolder(v: View) : NoticiaItemViewHolder(v) {
    private val imageContainer: View? = v.findViewById(R.id.ue_cms_list_item_imagen_container)
    private val albumIcon: ImageView? = itemView.findViewById(R.id.ue_cms_list_item_image_icon)

    fun onBind(position: Int, element: FavoritosItem, mListener: OnSavedNewsListener?) {
        // The cast throws ClassCastException unless the runtime item is also a CMSItem, which the
        // inherited bind and the title and section binders need.
        val item = element as CMSItem
        super.onBind(position, item, null, null)
        val holder = this
        // This is done on every bind, so a recycled row never keeps a visible favIcon.
        favIcon?.visibility = View.GONE
        loadImage(element)
        onBindTitle(item)
        onBindSection(item)
        // A null id or url becomes an empty string, and a null listener means the task still runs
        // but nobody is notified.
        itemView.setOnClickListener {
            SavedNewsClickTask(object : SavedNewsClickTask.OnFavoritesClick {
                override fun onClickPostExecute(item: CMSItem?) {
                    if (mListener != null) mListener.onSavedNewsClicked(
                        item,
                        element.itemUrl ?: "",
                        holder.itemView
                    )
                }
            }, element.id ?: "").execute(holder.context)
        }
    }

    private fun loadImage(item: FavoritosItem) {
        // The inherited properties are copied into locals so the null checks smart-cast and the
        // listeners keep the views bound at this moment.
        val image = image
        val imageIcon = imageIcon
        if (imageContainer != null) imageContainer.visibility = View.VISIBLE
        if (image != null) {
            // Items with no multimedia url, and chronicle graphics, never load their own url. They
            // fall back to a thumbnail built from the video id, or they show no image at all.
            if (item.multimediaUrl.isNullOrEmpty() || isGraphic(item)) {
                if (item.hasVideo() && !item.kalturaId.isNullOrEmpty()) {
                    image.visibility = View.VISIBLE
                    val width = context.resources
                        .getDimensionPixelSize(R.dimen.noticias_list_image_width)
                    val height = context.resources
                        .getDimensionPixelSize(R.dimen.noticias_list_image_height)
                    // The published timestamp goes into the generated url as a string.
                    val date = item.publishedAtTimestamp.toString()
                    val imgAux = UtilsKaltura.generateImagenURLPXKaltura(
                        item.kalturaId, width, height, date
                    )
                    // If the generated url is null or empty, nothing is loaded.
                    if (imgAux != null && !imgAux.isEmpty()) UEImageLoader.loadImage(
                        context,
                        imgAux,
                        image,
                        800,
                        0,
                        R.drawable.load_drawable,
                        object : ImageListener {
                            override fun onSuccess() {
                                if (imageIcon != null) imageIcon.visibility = View.VISIBLE
                            }

                            // A failed thumbnail hides only the image and badge, while the
                            // container stays visible.
                            override fun onError() {
                                if (imageIcon != null) imageIcon.visibility = View.GONE
                                image.visibility = View.GONE
                            }
                        })
                } else {
                    image.visibility = View.GONE
                }
            } else {
                image.visibility = View.VISIBLE
                UEImageLoader.loadImage(
                    context,
                    item.multimediaUrl,
                    image,
                    800,
                    0,
                    R.drawable.load_drawable,
                    object : ImageListener {
                        // Once the image loads, at most one badge stays visible: the video badge
                        // wins over the album badge, and other items show neither.
                        override fun onSuccess() {
                            if (item.hasVideo()) {
                                if (imageIcon != null) imageIcon.visibility = View.VISIBLE
                                if (albumIcon != null) albumIcon.visibility = View.GONE
                            } else if (item.type.equals("album", ignoreCase = true)) {
                                if (imageIcon != null) imageIcon.visibility = View.GONE
                                if (albumIcon != null) albumIcon.visibility = View.VISIBLE
                            } else {
                                if (imageIcon != null) imageIcon.visibility = View.GONE
                                if (albumIcon != null) albumIcon.visibility = View.GONE
                            }
                        }

                        // Unlike the thumbnail branch, a failure here hides the whole container.
                        override fun onError() {
                            if (imageContainer != null) imageContainer.visibility = View.GONE
                        }
                    })
            }
        } else if (imageContainer != null) {
            imageContainer.visibility = View.GONE
        }
        // This runs right away, before any load finishes, so the badges match the item even while
        // the image is loading.
        if (imageIcon != null) {
            if (item.hasVideo()) {
                imageIcon.setImageDrawable(null)
                imageIcon.visibility = View.VISIBLE
                imageIcon.setImageResource(R.drawable.ic_icon_video)
            } else {
                imageIcon.visibility = View.GONE
            }
        }
        if (albumIcon != null) {
            if (item.type.equals("album", ignoreCase = true)) {
                albumIcon.setImageDrawable(null)
                albumIcon.visibility = View.VISIBLE
                albumIcon.setImageResource(R.drawable.ic_albumes)
            } else {
                albumIcon.visibility = View.GONE
            }
        }
    }

    /**
     * For example, cintillo "Crónica de Bolsa" with a url that contains "graficos" returns true.
     * The cintillo match is exact and case-sensitive.
     */
    private fun isGraphic(item: FavoritosItem): Boolean {
        return TEXT_CHRONICLE == item.cintillo && item.multimediaUrl != null && item.multimediaUrl!!.contains(
            TEXT_GRAPHIC
        )
    }

    /**
     * cmsList is whatever the click task hands back and may be null, while itemUrl is the saved
     * url or an empty string.
     */
    interface OnSavedNewsListener {
        fun onSavedNewsClicked(cmsList: CMSItem?, itemUrl: String?, viewItem: View?)
    }

    companion object {
        const val TEXT_GRAPHIC = "graficos"
        const val TEXT_CHRONICLE = "Crónica de Bolsa"

        @JvmStatic
        fun onCreate(viewGroup: ViewGroup, viewType: Int): SavedNewsViewHolder {
            val layout: Int
            // View type 1 maps to the album layout, 2 to the opinion layout, and any other value
            // to the noticia layout.
            layout = when (viewType) {
                1 -> R.layout.portadilla_album_item
                2 -> R.layout.portadilla_opinion_item
                else -> R.layout.portadilla_noticia_item
            }
            // attachToRoot is false because the list attaches the row itself.
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(layout, viewGroup, false)
            return SavedNewsViewHolder(v)
        }
    }
}
