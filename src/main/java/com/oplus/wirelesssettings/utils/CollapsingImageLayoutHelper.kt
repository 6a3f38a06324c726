/*
 * Repositions a collapsing image and the content below it once both have been laid out.
 * observeLayoutChanges installs two one-shot listeners. The image one saves the image's first
 * non-empty size, and the root one marks the root as laid out; each then posts adjustLayout.
 * adjustLayout does nothing until both flags are set, so only the later of the two posted calls
 * resizes the image and sets the content's top margin. observeRootLayout adds one more one-shot
 * pass for a later root bounds change.
 */
package com.oplus.wirelesssettings.utils

import android.app.Activity
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.widget.FrameLayout
import android.widget.RelativeLayout
import kotlin.math.roundToInt

/**
 * Helper that keeps the collapsing image and content positioned correctly.
 */
class CollapsingImageLayoutHelper(
    private var minWidthDp: Int,
    private var minHeightDp: Int,
    private var minGapDp: Int,
    private val activity: Activity,
) {
    private var sizeCaptured = false
    private var initialLayoutDone = false
    /**
     * Image size at its first non-empty layout; every resize scales from these values, not from
     * the current, already shrunk size.
     */
    private var savedWidth = 0
    private var savedHeight = 0

    /**
     * Divides by display density and multiplies by 3; with density 2.75, an input of 400 gives 400
     * / 2.75 * 3 = 436.36, truncated to 436.
     */
    private fun pxToScaledDp(px: Int): Int {
        val density = activity.resources.displayMetrics.density
        val scale = 3f
        return (px.toFloat() / density * scale).toInt()
    }

    /**
     * True only when both width and height are nonzero, so empty bounds never start the
     * adjustment.
     */
    private fun hasNonEmptySize(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return (right - left) != 0 && (top - bottom) != 0
    }

    /**
     * As the listeners call it, the four arguments are compared in pairs, first against third and
     * second against fourth, so any moved edge counts as a change.
     */
    private fun hasVerticalChange(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return top != bottom || left != right
    }

    private fun hasHorizontalChange(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        return left != right || top != bottom
    }

    private fun isBelowMinGap(root: View, appBar: View): Boolean {
        return (root.height - appBar.measuredHeight) < pxToScaledDp(minGapDp)
    }

    /**
     * A short gap takes precedence and returns false here, so adjustLayout picks the 1% size
     * rather than the 60% one.
     */
    private fun isCompactLayout(root: View, appBar: View): Boolean {
        if (isBelowMinGap(root, appBar)) {
            return false
        }
        return root.width < pxToScaledDp(minWidthDp) ||
            (root.height - appBar.measuredHeight) < pxToScaledDp(minHeightDp)
    }

    fun adjustLayout(root: View, content: View, image: View, appBar: View) {
        // Until the image size is saved and the root has been laid out, there is no valid base
        // size to scale from.
        if (!sizeCaptured || !initialLayoutDone) {
            return
        }
        val compact = isCompactLayout(root, appBar)
        val belowMinGap = isBelowMinGap(root, appBar)
        var imageHeight = image.height
        val contentHeight = content.height

        val params = image.layoutParams as? RelativeLayout.LayoutParams
        if (params != null) {
            // Compact uses 60% of the saved width, a short gap 1%, otherwise the full width; a
            // saved width of 300 gives 180, 3 or 300.
            val targetWidth = savedWidth.let { width ->
                when {
                    compact -> (width * 0.6f).roundToInt()
                    belowMinGap -> (width * 0.01f).roundToInt()
                    else -> width
                }
            }
            params.width = targetWidth

            val targetHeigth = savedHeight.let { heightBase ->
                when {
                    compact -> (heightBase * 0.6f).roundToInt()
                    belowMinGap -> (heightBase * 0.01f).roundToInt()
                    else -> heightBase
                }
            }
            params.height = targetHeigth

            // imageHeight now holds the current height minus the target, for example 300 - 180 =
            // 120, and that value feeds the margin formula below.
            imageHeight -= targetHeigth
            image.visibility = if (belowMinGap) View.INVISIBLE else View.VISIBLE
        }
        image.layoutParams = params

        // The margin is 45% of the space under the app bar minus (contentHeight - imageHeight) / 2
        // in integer division, clamped at zero, then offset by the app bar height. Root 2000, app
        // bar 200, content 600 and imageHeight 120 give 810 - 240 = 570, so the top margin is 770.
        val availableHeight = (root.height - appBar.measuredHeight) * 0.45
        var topMargin = availableHeight - (contentHeight - imageHeight) / 2
        if (topMargin < 0) {
            topMargin = 0.0
        }

        (content.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.topMargin = topMargin.roundToInt() + appBar.measuredHeight
            content.layoutParams = layoutParams
        }
    }

    fun observeLayoutChanges(root: View, content: View, image: View, appBar: View) {
        root.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                if ((hasHorizontalChange(left, right, oldLeft, oldRight) ||
                        hasVerticalChange(top, bottom, oldTop, oldBottom)) &&
                    hasNonEmptySize(left, top, right, bottom)
                ) {
                    // Set before the listener removes itself, so either posted adjustLayout can
                    // pass its guard.
                    initialLayoutDone = true
                    root.removeOnLayoutChangeListener(this)
                    // Posted so it runs after the current layout pass; an invisible root is made
                    // visible here even when adjustLayout returned early.
                    root.post {
                        adjustLayout(root, content, image, appBar)
                        if (root.visibility == View.INVISIBLE) {
                            root.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        image.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                if ((hasHorizontalChange(left, right, oldLeft, oldRight) ||
                        hasVerticalChange(top, bottom, oldTop, oldBottom)) &&
                    hasNonEmptySize(left, top, right, bottom)
                ) {
                    image.removeOnLayoutChangeListener(this)
                    sizeCaptured = true
                    // Read before any posted adjustLayout shrinks the image, so these hold the
                    // unscaled size.
                    savedWidth = image.width
                    savedHeight = image.height
                    image.post {
                        adjustLayout(root, content, image, appBar)
                    }
                }
            }
        })
    }

    fun observeRootLayout(root: View, content: View, image: View, appBar: View) {
        root.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Unlike the first-layout listener, this one has no non-empty check and calls
                // adjustLayout directly inside the callback, once only.
                if (hasHorizontalChange(left, right, oldLeft, oldRight) ||
                    hasVerticalChange(top, bottom, oldTop, oldBottom)
                ) {
                    root.removeOnLayoutChangeListener(this)
                    adjustLayout(root, content, image, appBar)
                }
            }
        })
    }

    companion object
}
