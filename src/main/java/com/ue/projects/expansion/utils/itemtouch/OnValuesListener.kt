/*
 * Reports clicks and long clicks by item position, and the start of a drag by ViewHolder.
 */
package com.ue.projects.expansion.utils.itemtouch

import androidx.recyclerview.widget.RecyclerView

interface OnValuesListener {

    fun callOnLongClickValuesItem(position: Int): Boolean

    fun callOnClickValuesItem(position: Int)

    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

}
