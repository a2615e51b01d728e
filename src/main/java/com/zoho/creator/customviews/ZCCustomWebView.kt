package com.zoho.creator.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.webkit.WebView

import androidx.core.widget.NestedScrollView

/**
 * WebView that, inside a NestedScrollView ancestor, keeps vertical drags for itself until its
 * content reaches the top or bottom, then hands the rest of the gesture back to that ancestor.
 */
open class ZCCustomWebView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle) : WebView(context, attributeSet, defStyleAttr) {
    private var nestedScrollParent: ViewParent? = null
    private var isYAxisClamped = false
    private var isNestedParentSearchTriggered = false
    var scrollListener: WebViewScrollListener? = null
    /**
     * Called by WebView when a scroll overflow occurs.
     * Specifically, check if there was an overscroll on the Y-axis.
     *
     * @param scrollX Current horizontal scroll origin
     * @param scrollY Current vertical scroll origin
     * @param clampedX Clamped status for the X-axis
     * @param clampedY Clamped status for the Y-axis
     */
    protected override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (scrollListener != null) {
            scrollListener!!.onScroll(scrollX, scrollY, clampedX, clampedY)
        }
        // Only a vertical clamp gives control back; horizontal clamping leaves the parent blocked.
        if (clampedY && hasNestedScrollParent()) {
            /**
             * If the WebView was scrolled to the top or bottom, the nearest
             * [NestedScrollView] parent is allowed again to intercept the
             * rest of the touch event sequence.
             */
            isYAxisClamped = true
            // This also clears the cached search, so the next event walks the hierarchy again.
            resetAndFinishTouch()
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * While a touch sequence starts, don't let the [NestedScrollView] parent intercept the touch event.
     * This enables obtaining the clamped status from [.onOverScrolled]
     * @param ev event to dispatch
     *
     * @return `true` if the event was handled
     * `false` if the event was not handled
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (hasNestedScrollParent()) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    isYAxisClamped = false
                    // Blocking interception from the first event lets the moves reach the WebView,
                    // so onOverScrolled can report clamping; the flag is cleared so a clamp from
                    // the previous gesture does not carry over.
                    nestedScrollParent!!.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> resetAndFinishTouch()
            }
        }

        // Finally, the event is dispatched to super.
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        /**
         * If a scroll overflow occurred on the Y-axis, cancel the event and leave it
         * unhandled so that the parent [NestedScrollView] can take over.
         */
        if (isYAxisClamped) {
            // Rewriting the event as a cancel and returning false ends the WebView's own drag.
            // Clearing the flag means only this one event is dropped.
            event.action = MotionEvent.ACTION_CANCEL
            isYAxisClamped = false
            return false
        }
        return super.onTouchEvent(event)
    }

    fun setInitialLoadingFinished(isFinished: Boolean) {
    }

    /**
     * Resets and completes the current touch event sequence.
     */
    private fun resetAndFinishTouch() {
        // Clearing the flag makes the next hasNestedScrollParent call search again, so a change of
        // parent is picked up on the next gesture.
        isNestedParentSearchTriggered = false
        if (nestedScrollParent != null) {
            nestedScrollParent!!.requestDisallowInterceptTouchEvent(false)
            nestedScrollParent = null
        }
    }

    /**
     * Check if this view has a [NestedScrollView] parent.
     * The parent is searched only once until the touch sequence is reset.
     *
     * @return `true` if we can find a [NestedScrollView] parent, false otherwise
     */
    private fun hasNestedScrollParent(): Boolean {
        // The result is cached until resetAndFinishTouch runs, so later events skip the walk.
        if (isNestedParentSearchTriggered) {
            return nestedScrollParent != null
        }
        isNestedParentSearchTriggered = true
        var parent: ViewParent? = parent
        while (parent != null) {
            // The nearest NestedScrollView ancestor wins; the walk stops at the root, where parent
            // is null.
            if (parent is NestedScrollView) {
                nestedScrollParent = parent as ViewParent
                return true
            }
            parent = parent.parent as ViewParent?
        }
        return false
    }

    interface WebViewScrollListener {
        /**
         * Callback that is called when the WebView is scrolled.
         *
         * @param scrollX Current horizontal scroll origin
         * @param scrollY Current vertical scroll origin
         * @param clampedX Clamped status for the X-axis
         * @param clampedY Clamped status for the Y-axis
         */
        fun onScroll(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean)
    }
}
