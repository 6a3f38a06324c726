/*
 * Shows a start text and an end text in a FrameLayout row that switches between a side-by-side and
 * a stacked arrangement depending on measured widths. Each text setter posts relayout on the end
 * view 50 ms later, removing any pending post first so quick successive updates collapse into one
 * pass. relayout reads measuredWidth, which reflects the last layout pass, and rewrites gravity
 * and margins of both children. Views are captured only in onBindViewHolder, so setters called
 * before the first bind change nothing, and a listener from setTipClickListener is attached on the
 * next bind.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2

class ValreriaTopTipsPreference : COUIPreference {
    private var startTextView: TextView? = null
    private var endTextView: TextView? = null
    private var container: FrameLayout? = null
    private var clickListener: View.OnClickListener? = null
    /**
     * One Runnable instance is kept so removeCallbacks can find and cancel a pending post of it.
     */
    private val relayoutTask = Runnable { relayout() }

    constructor(context: Context?) : super(context) {
        layoutResource = LayoutRes.preference_valreria_top_tips
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = LayoutRes.preference_valreria_top_tips
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutResource = LayoutRes.preference_valreria_top_tips
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource = LayoutRes.preference_valreria_top_tips
    }

    /**
     * When true, binding skips the base class and only captures the child views and listener.
     */
    private var skipSuperBind = false

    fun measureWidthWithMargins(view: View?): Int {
        if (view == null) return 0
        // The view's layout params must be MarginLayoutParams, or the cast throws; e.g.
        // measuredWidth 120 with marginStart 16 and marginEnd 8 gives 144.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        return view.measuredWidth + lp.marginStart + lp.marginEnd
    }

    fun measureHeightWithMargins(view: View?): Int {
        if (view == null) return 0
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        return view.measuredHeight + lp.topMargin + lp.bottomMargin
    }

    fun scheduleRelayout() {
        endTextView?.apply {
            // Removing before posting means only the last of several calls within 50 ms actually
            // runs.
            removeCallbacks(relayoutTask)
            postDelayed(relayoutTask, 50L)
        }
    }

    fun cancelRelayout() {
        endTextView?.removeCallbacks(relayoutTask)
    }

    /**
     * An empty or null end text hides the view with GONE, and relayout then counts its width as
     * zero.
     */
    fun setEndText(endText: String?) {
        if (TextUtils.isEmpty(endText)) {
            endTextView?.visibility = View.GONE
        } else {
            endTextView?.apply {
                visibility = View.VISIBLE
                text = endText
            }
        }
        scheduleRelayout()
    }

    fun setTipClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setStartText(startText: String?) {
        if (TextUtils.isEmpty(startText)) {
            // An empty start text uses INVISIBLE, so the view keeps its space and relayout still
            // counts its measured width.
            startTextView?.visibility = View.INVISIBLE
        } else {
            startTextView?.apply {
                visibility = View.VISIBLE
                text = startText
            }
        }
        scheduleRelayout()
    }

    /**
     * Puts both texts on one line when they fit in the container,
     * otherwise moves the end text below the start text.
     */
    fun relayout() {
        // Any view not yet captured by a bind makes this a no-op.
        val containerView = container ?: return
        val start = startTextView ?: return
        val end = endTextView ?: return

        val endWidth = if (end.visibility == View.GONE || end.visibility == View.INVISIBLE) {
            0
        } else {
            measureWidthWithMargins(end)
        }
        val startWidth = measureWidthWithMargins(start)
        val containerWidth = containerView.measuredWidth
        val total = startWidth + endWidth
        val res = context.resources

        // Example: container 300, start 200, end 120 gives 320, which is more than 300, so the
        // texts stack; a total exactly equal to the container width stays on one line.
        if (total > containerWidth) {
            // If the start params are not FrameLayout params, the method returns before touching
            // the end view in this branch, whereas the one-line branch below still updates the end
            // view.
            val layoutParams = start.layoutParams as? FrameLayout.LayoutParams ?: return
            layoutParams.gravity = Gravity.START
            layoutParams.topMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            layoutParams.bottomMargin = res.getDimensionPixelOffset(DimenRes.top_tips_wrap_padding)
            layoutParams.marginEnd = res.getDimensionPixelOffset(DimenRes.top_tips_wrap_end_padding)
            layoutParams.marginStart = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            start.layoutParams = layoutParams
            val endParams = end.layoutParams as? FrameLayout.LayoutParams ?: return
            endParams.gravity = Gravity.END
            // FrameLayout children share one origin, so a top margin equal to the start view's
            // full height with margins places the end text just below it.
            endParams.topMargin = measureHeightWithMargins(start)
            endParams.bottomMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            endParams.marginEnd = res.getDimensionPixelOffset(DimenRes.top_tips_wrap_padding)
            endParams.marginStart = res.getDimensionPixelOffset(DimenRes.top_tips_wrap_padding)
            end.layoutParams = endParams
        } else {
            val layoutParams = start.layoutParams as? FrameLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
                layoutParams.bottomMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
                layoutParams.marginEnd = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
                layoutParams.marginStart = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
                start.layoutParams = layoutParams
            }
            val endParams = end.layoutParams as? FrameLayout.LayoutParams ?: return
            endParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            endParams.topMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            endParams.bottomMargin = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            endParams.marginEnd = res.getDimensionPixelOffset(DimenRes.top_tips_wrap_padding)
            endParams.marginStart = res.getDimensionPixelOffset(DimenRes.top_tips_padding)
            end.layoutParams = endParams
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        if (!skipSuperBind) {
            super.onBindViewHolder(holder)
        }
        // The item view must be a FrameLayout; otherwise container stays null and relayout does
        // nothing.
        container = holder.itemView as? FrameLayout
        startTextView = holder.findViewById(ResourceIds2.top_tips_start_text) as? TextView
        endTextView = holder.findViewById(ResourceIds2.top_tips_end_text) as? TextView
        // The listener is re-applied on every bind because a rebind may supply a different view.
        endTextView?.setOnClickListener(clickListener)
    }

    companion object
}
