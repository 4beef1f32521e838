/*
 * A non-reversed LinearLayoutManager whose vertical and horizontal scrolling are switched by flags
 * at runtime, independent of the orientation passed in.
 */
package com.norravo.sdk

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class WBCustomLayoutManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {
    private var isVerticallyScrollEnabled = true //默认就是支持垂直滑动的
    private var isHorizontallyScrollEnabled = false //默认不支持水平滑动
    fun setVerticallyScrollEnabled(flag: Boolean) {
        isVerticallyScrollEnabled = flag
    }
    fun setHorizontallyScrollEnabled(flag: Boolean) {
        isHorizontallyScrollEnabled = flag
    }

    /**
     * RecyclerView checks these before scrolling or dragging, so returning false blocks that axis
     * even when it matches the layout orientation.
     */
    override fun canScrollVertically(): Boolean {
        return isVerticallyScrollEnabled
    }
    override fun canScrollHorizontally(): Boolean {
        return isHorizontallyScrollEnabled
    }
}
