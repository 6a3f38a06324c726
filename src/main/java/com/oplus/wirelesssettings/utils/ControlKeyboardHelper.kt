/*
 * Keeps the focused field inside a RecyclerView visible when the soft keyboard shrinks the window,
 * by scrolling the list's parent view. attach sets up three listeners. A layout listener on the
 * parent measures the visible frame and posts a delayed scroll through the handler. A scroll
 * listener hides the keyboard and resets the parent when a drag starts, and a touch listener
 * records move events. The dragging and move flags stop the layout listener from acting during a
 * gesture, and release drops any scroll still pending.
 */
package com.oplus.wirelesssettings.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView

class ControlKeyboardHelper {
    private var mIsAutoScrollEnabled = true
    private var mIsForceScroll = false
    private var mIsScrolling = false
    private var mIsTouchMove = false
    private var mScrollView: View? = null

    /**
     * Message code 1000 carries the scroll distance in pixels in obj; removing older messages
     * before a 100 ms delayed send means only the last layout pass in a burst scrolls.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1000 && mScrollView != null) {
                mScrollView?.scrollBy(0, msg.obj as Int)
            }
        }
    }

    private fun controlKeyboardLayout(scrollToView: View, activity: Activity) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "controlKeyboardLayout init scrollToView = $scrollToView")
        scrollToView.viewTreeObserver.addOnGlobalLayoutListener { adjustScroll(scrollToView) }
    }

    private fun adjustScroll(scrollToView: View) {
        if (mIsScrolling || this.mIsTouchMove) return
        if (!this.mIsAutoScrollEnabled && !this.mIsForceScroll) {
            scrollToView.scrollTo(0, 0)
            return
        }

        val rect = Rect()
        scrollToView.getWindowVisibleDisplayFrame(rect)
        // The keyboard counts as shown when the visible frame ends more than 6% of the view height
        // above its bottom: with height 2000 and rect.bottom 1200, 800 exceeds 120.
        if (scrollToView.height - rect.bottom > scrollToView.height * 0.06) {
            val array = IntArray(2)
            val focused = scrollToView.findFocus() ?: return
            focused.getLocationInWindow(array)
            if (array[1] + focused.measuredHeight > rect.bottom) {
                // Scrolls just far enough to put the focused view's bottom at the frame edge: a
                // top of 1100 plus a height of 150, minus a bottom of 1200, gives 50.
                val scrollHeight = array[1] + focused.measuredHeight - rect.bottom
                WirelessLogUtils.logDebugIfEnabled(TAG, "scrollHeight = $scrollHeight")
                mHandler.removeMessages(1000)
                val message = mHandler.obtainMessage(1000, scrollHeight)
                mHandler.sendMessageDelayed(message, 100L)
            }
        } else {
            mHandler.removeMessages(1000)
            scrollToView.scrollTo(0, 0)
        }
    }

    private fun setMListener(rv: RecyclerView, activity: Activity) {
        rv.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, scrollStatue: Int) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onScrollStateChanged scrollState=$scrollStatue")
                when (scrollStatue) {
                    0 -> {
                        mIsScrolling = false
                    }

                    // State 1 is dragging: the keyboard is hidden and focus is cleared, and any
                    // pending scroll is dropped so the parent returns to its top.
                    1 -> {
                        mIsScrolling = true
                        val inputManager =
                            activity.getSystemService("input_method") as? InputMethodManager
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(
                                activity.window.decorView.windowToken,
                                0
                            )
                            val focusView = rv.findFocus() ?: return
                            focusView.clearFocus()
                            mHandler.removeMessages(1000)
                            mScrollView?.scrollTo(0, 0)
                        }
                    }
                }
            }
        })

        rv.setOnTouchListener { v, event -> onTouchEvent(v, event) }
    }

    private fun onTouchEvent(v: View?, event: MotionEvent): Boolean {
        WirelessLogUtils.logDebugIfEnabled(TAG, "MotionEvent event.getAction()=" + event.action)
        // Action 2 is ACTION_MOVE; returning false leaves the event for the RecyclerView to
        // handle.
        this.mIsTouchMove = event.action == 2
        return false
    }

    fun attach(rv: RecyclerView?, activity: Activity?) {
        if (activity == null) return
        if (rv == null) return
        // The parent becomes the scrolled view, so attach does nothing until the list sits in a
        // hierarchy.
        if (rv.parent == null) return
        setMListener(rv, activity)
        mScrollView = rv.parent as View
        controlKeyboardLayout(mScrollView!!, activity)
    }

    fun release() {
        mHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG: String = "WS_WLAN_ControlKeyboardHelper"
    }
}
