/*
 * Holds one Taboola recommendation row. It inflates the feed or standard layout according to the
 * view type, and on each bind adds the item's thumbnail, title and optional branding view into
 * adContainer. Feed rows use full widths, vertical margins and feed colors. Other rows wrap their
 * content, cap the thumbnail height and use horizontal margins. onBind only appends views, so the
 * container must be cleared before a holder shows another item, as the adapter does on recycle.
 */
package com.ue.projects.expansion.taboola

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.taboola.android.tblnative.TBLRecommendationItem
import com.ue.projects.expansion.R
import com.ue.projects.expansion.utils.UEImageLoader

/**
 * ViewHolder para el widget de Taboola
 */
class TaboolaItemViewHolder private constructor(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null when the inflated layout has no taboola_item__container; every addView below is then
     * skipped.
     */
    val adContainer: LinearLayout?

    init {
        adContainer = itemView.findViewById<View>(R.id.taboola_item__container) as LinearLayout?
    }

    fun onBind(item: TBLRecommendationItem?, maxImageHeight: Int) {
        // A null item leaves the container untouched.
        if (item == null) return
        val isFeed = this.viewType == TaboolaAdapter.FEED_TYPE
        val minusOne = -1
        // A width of -1 is LayoutParams.MATCH_PARENT, so feed titles span the row while other
        // titles wrap their content.
        val layoutParams = LinearLayout.LayoutParams(if (isFeed) minusOne else WRAP_CONTENT, WRAP_CONTENT)
        // setMargins takes raw pixels, not dp. Feed rows get 0 horizontal and 16 vertical, other
        // rows 5 horizontal and 0 vertical.
        val defaultMargin = if (isFeed) 0 else 5
        val defaultVerticalMargin = if (isFeed) 16 else 0
        layoutParams.setMargins(defaultMargin, 0, defaultMargin, 0)
        val thumbnailView = item.getThumbnailView(itemView.context)
        // Only non-feed rows cap the thumbnail height, using the adapter's maxImageHeight.
        if (!isFeed) thumbnailView.maxHeight = maxImageHeight
        val titleView = item.getTitleView(itemView.context)
        val brandingView = item.getBrandingView(itemView.context)
        // Titles are limited to two lines and end with an ellipsis when cut.
        titleView.maxLines = 2
        titleView.ellipsize = TextUtils.TruncateAt.END

        titleView.setTextColor(ContextCompat.getColor(itemView.context, if (isFeed) R.color.taboola_title_feed else R.color.taboola_title))
        // The branding view may be null, hence the safe call here and the check before adding it.
        brandingView?.setTextColor(ContextCompat.getColor(itemView.context, if (isFeed) R.color.taboola_branding_feed else R.color.taboola_branding))
        UEImageLoader.loadImage(itemView.context, item.imageUrl, thumbnailView as ImageView?)
        if (isFeed) {
            val thumbnailLayoutParam = LinearLayout.LayoutParams(minusOne, WRAP_CONTENT)
            thumbnailLayoutParam.setMargins(0, defaultVerticalMargin, 0, defaultVerticalMargin)
            // Feed thumbnails take the full width, with 16 px above and below.
            adContainer?.addView(thumbnailView, thumbnailLayoutParam)
        } else {
            // Non-feed thumbnails are added with the container's default layout params.
            adContainer?.addView(thumbnailView)
        }
        adContainer?.addView(titleView, layoutParams)
        if (brandingView != null) {
            val brandingLayoutParam = LinearLayout.LayoutParams(if (isFeed) minusOne else WRAP_CONTENT, WRAP_CONTENT)
            brandingLayoutParam.setMargins(defaultMargin, defaultVerticalMargin, defaultMargin, defaultVerticalMargin)
            adContainer?.addView(brandingView, brandingLayoutParam)
        }
    }

    companion object {
        /**
         * Crea la instancia
         */
        fun onCreate(viewGroup: ViewGroup, viewType: Int): TaboolaItemViewHolder {
            // FEED_TYPE inflates taboola_item_feed and any other type inflates taboola_item.
            // attachToRoot is false because RecyclerView attaches the view itself.
            return TaboolaItemViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(if (viewType == TaboolaAdapter.FEED_TYPE) R.layout.taboola_item_feed else R.layout.taboola_item, viewGroup, false), viewType)
        }
    }
}
