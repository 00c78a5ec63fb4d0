/*
 * Backs a reorderable list of MySection rows. The adapter owns the mutable list and hands each row
 * to ConfigMySectionViewHolder with the delete listener, while onItemMove reorders the list in
 * place before notifying RecyclerView, so indices match what is drawn.
 */
package com.ue.projects.expansion.activities.mysection

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ue.projects.expansion.database.room.entity.MySection
import java.util.Collections

class ConfigMySectionAdapter(private val data: MutableList<MySection>, private val listener: ConfigMySectionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns false, changing nothing, when either position is null.
     */
    fun onItemMove(fromPosition: Int?, toPosition: Int?) : Boolean {

        fromPosition?.let { fromP ->
            toPosition?.let { toP ->
                if (fromP < toP) {
                    // Adjacent swaps carry the moved item one slot at a time: moving 1 to 3 swaps
                    // (1,2) then (2,3), so the items in between slide up by one.
                    for (i in fromP until toP) {
                        Collections.swap(data, i, i + 1)
                    }
                } else {
                    for (i in fromP downTo toP + 1) {
                        Collections.swap(data, i, i - 1)
                    }
                }

                // Sent after the swaps so the animation reflects the list's new order.
                notifyItemMoved(fromP, toP)

                return true
            }?:run {
                return false
            }
        }?: run {
            return false
        }

    }

    /**
     * One-based: the first element gives 1, and an element not in the list gives 0.
     */
    fun getPositionItem(element: MySection): Int {
        return data.indexOf(element) + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ConfigMySectionViewHolder.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ConfigMySectionViewHolder).onBindViewHolder(data[position], listener)
    }

    override fun getItemCount() = data.size


    interface ConfigMySectionListener {
        fun onDeleteMySectionItem(item: MySection?)
    }
}
