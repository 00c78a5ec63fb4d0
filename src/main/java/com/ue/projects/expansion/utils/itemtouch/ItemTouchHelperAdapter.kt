package com.ue.projects.expansion.utils.itemtouch

/**
 * A list adapter whose rows can be dragged to another position or swiped away.
 */
interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)

}
