/*
 * RecyclerView subclass that lets callers replace its touch and intercept handling with plain
 * OnTouchListeners, caps its measured height when mHeightMax is positive, and makes its adapter
 * rebind every item after each size change. Each listener, once set, fully replaces the default
 * RecyclerView behaviour for that event.
 */
package com.norravo.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

open class WBCustomRecycleview : RecyclerView {
    private var mHeightMax = 0
    private var customTouchListener: OnTouchListener? = null
    private var customInterceptTouchListener: OnTouchListener? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * A null context passed to any constructor throws NullPointerException here through the
     * non-null assertion.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (mHeightMax > 0) // 设置了最大高度就使用最大高度，否则就不管
            // The parent's spec is replaced outright; e.g. with mHeightMax 600 the list may be up
            // to 600 tall even if the parent offered only 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeightMax, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When a touch listener is set, its return value replaces the default handling.
        return if (customTouchListener != null) customTouchListener!!.onTouch(
            this,
            event
        ) else super.onTouchEvent(event)
    }


    /**
     * The listener alone decides whether the list takes the gesture from its children; returning
     * true sends the rest of the gesture to onTouchEvent.
     */
    override fun onInterceptTouchEvent(motionEvent: MotionEvent?): Boolean {
        return if (customInterceptTouchListener != null) customInterceptTouchListener!!.onTouch(
            this,
            motionEvent
        ) else super.onInterceptTouchEvent(motionEvent)
    }

    /**
     * Each setter replaces any earlier listener and takes no null, so a listener cannot be removed
     * through these methods.
     */
    fun addCustomTouchEvent(listener: OnTouchListener) {
        customTouchListener = listener
    }

    fun setCustomInterceptTouchEvent(listener: OnTouchListener) {
        customInterceptTouchListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (adapter != null) {
            // Rebinding after a resize lets item layout params be recomputed for the new
            // dimensions.
            adapter!!.notifyDataSetChanged()
        }
    }
}
