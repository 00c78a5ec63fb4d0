/*
 * Binds an album image cell in two passes: the parent holder does its standard binding first, then
 * this class renders the image description again through Utils.customSetText with tappable links.
 * When hasToResizeTextSize() says so, it also resizes that text. The companion factory inflates
 * the album layout and keeps the section id on the holder.
 */
package com.ue.projects.expansion.holders.noticias

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ue.projects.expansion.R
import com.ue.projects.framework.uecmsparser.datatypes.CMSCell
import com.ue.projects.framework.uecmsparser.datatypes.noticia.elements.ElementAlbum
import com.ue.projects.framework.uecoreeditorial.holders.albumes.AlbumImagenViewHolder
import com.ue.projects.framework.uecoreeditorial.noticias.UECMSItemDetailFragment
import com.ue.projects.framework.uecoreeditorial.utils.Utils

class EXAlbumImagenViewHolder(itemView: View, val sectionId: String) : AlbumImagenViewHolder(itemView) {
    override fun onBindViewHolderAlbumImagen(position: Int, item: CMSCell, numeroMultimediaImagenes: Int, hasShare: Boolean, mListener: UECMSItemDetailFragment.OnCMSHolderActionListener?, showPagination: Boolean) {
        super.onBindViewHolderAlbumImagen(position, item, numeroMultimediaImagenes, hasShare, mListener, showPagination)

        // The cast assumes every item bound here is an ElementAlbum, and any other CMSCell throws
        // ClassCastException.
        val captionStr = (item as ElementAlbum).multimediaImagen.description
        // An empty or null description skips this block, so the caption stays as the parent
        // binding left it.
        if (!TextUtils.isEmpty(captionStr)) {
            if (descripcion != null) {
                // Without LinkMovementMethod, links set into the text would show but not respond
                // to taps.
                descripcion.movementMethod = LinkMovementMethod.getInstance()
                descripcion.linksClickable = true
                Utils.customSetText(context, captionStr, descripcion)
                if (hasToResizeTextSize()) {
                    // The size is in pixels: the title base size plus the text-size modifier
                    // passed through Utils.spToPx. The description therefore follows the title's
                    // base size, not its own.
                    descripcion.setTextSize(TypedValue.COMPLEX_UNIT_PX, AlbumImagenViewHolder.initialTitleFontSize + Utils.spToPx(title.context, AlbumImagenViewHolder.getTextSizeMod()).toFloat())
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun onCreateViewHolderAlbumImagen(viewGroup: ViewGroup, sectionId: String): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.ue_cell_album, viewGroup, false)
            return EXAlbumImagenViewHolder(v,sectionId )
        }
    }
}
