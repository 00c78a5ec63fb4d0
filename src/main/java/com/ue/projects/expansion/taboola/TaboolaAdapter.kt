/*
 * Adapts a list of Taboola recommendations to a RecyclerView and defers binding for holders that
 * are not yet on screen. The first positions bind at once: two in feed mode, six otherwise. Later
 * positions bind at once only if the visibility listener reports them visible; otherwise they wait
 * in viewsPendingToLoad until the owner calls checkViewsPendingToLoad. Recycling clears a holder's
 * container and drops it from that map. Feed mode also selects a separate view type and layout.
 */
package com.ue.projects.expansion.taboola

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taboola.android.tblnative.TBLRecommendationItem
import com.ue.projects.framework.uecoreeditorial.interfaces.UEOnViewVisibilityListener

/**
 * Adapter para los elementos de TaboolaItem
 */
class TaboolaAdapter(val context: Context, private val viewVisibilityListener: UEOnViewVisibilityListener, val objects: List<TBLRecommendationItem>?, private val maxImageHeight: Int, private val mFeed: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Maps each position to the holder waiting to bind it. Binding the same position again
     * replaces the older holder.
     */
    private val viewsPendingToLoad: HashMap<Int, TaboolaItemViewHolder> = hashMapOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TaboolaItemViewHolder.onCreate(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions below this threshold bind right away. For example, in feed mode positions 0
        // and 1 always do.
        val minMobileRecommendationsBetweenBanners = if (mFeed) 2 else 6
        if (holder is TaboolaItemViewHolder) {
            // Later positions are bound only once their view becomes visible
            if (position >= minMobileRecommendationsBetweenBanners && !viewVisibilityListener.isViewVisible(holder.itemView)) {
                // The holder stays empty until checkViewsPendingToLoad finds it visible.
                viewsPendingToLoad[position] = holder
            } else {
                holder.onBind(objects?.get(position), maxImageHeight)
            }
        }
    }

    /**
     * Binds pending views that have become visible
     */
    fun checkViewsPendingToLoad() {
        // Keys are collected first and removed afterwards, because removing entries while
        // iterating the map would throw ConcurrentModificationException.
        val positionsToRemove = ArrayList<Int>()
        for ((key, value) in viewsPendingToLoad) {
            if (viewVisibilityListener.isViewVisible(value.itemView)) {
                value.onBind(objects?.get(key), maxImageHeight)
                positionsToRemove.add(key)
            }
        }
        for (position in positionsToRemove) {
            viewsPendingToLoad.remove(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Non-feed items get the default type 0, so FEED_TYPE 2 keeps the two layouts apart.
        return if (mFeed) FEED_TYPE else super.getItemViewType(position)
    }

    override fun getItemCount(): Int = objects?.size ?: 0

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is TaboolaItemViewHolder) {
            // Clears the views added by onBind, which appends to the container instead of
            // replacing its content.
            holder.adContainer?.removeAllViews()
            // Removes the holder by identity, so a recycled holder is never bound later for a
            // position it no longer shows.
            viewsPendingToLoad.values.removeAll { it === holder }
        }
    }

    companion object {

        /**
         * Tipo de vista para Feed
         */
        const val FEED_TYPE = 2
    }
}
