/*
 * Keeps an exit button in a fixed corner as the reported rotation changes by swapping its
 * RelativeLayout rules and margins and counter-rotating it instantly. Two pixel margins are read
 * once at construction and traded between the two edges of the chosen corner. onStart fades the
 * button out through the helper, and onChanged places and rotates it, then fades it back in. onEnd
 * hides the button and onReset shows it. If no helper has been set, the fades are skipped.
 */
package com.oplus.wirelesssettings.wifi.dpp.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.oplus.wirelesssettings.DimenRes
import app.qrcode.CallbackDispatcher
import app.qrcode.QrcodeAnimationHelper

class ExitImageView
    constructor(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), CallbackDispatcher.Listener {
        private var rotationAnimator: ObjectAnimator? = null
        private var qrcodeAnimationHelper: QrcodeAnimationHelper? = null

        // Pixel sizes read once in init and reused by every onChanged call; each placement puts
        // the large one on one edge and the small one on the other.
        private val marginSmall: Int
        private val marginLarge: Int

        init {
            marginSmall = resources.getDimensionPixelSize(DimenRes.exit_margin_small)
            marginLarge = resources.getDimensionPixelSize(DimenRes.exit_margin_large)
        }

        override fun onStart() {
            qrcodeAnimationHelper?.fadeOut(this)
        }

        override fun onEnd() {
            visibility = INVISIBLE
        }

        override fun onChanged(rotation: Int) {
            // Built from the current width and height with no rules, so each call starts from a
            // clean placement.
            val lp = RelativeLayout.LayoutParams(width, height)
            // Keeps the button in the same screen corner relative to the user; other angles reuse the previous animator.
            when (rotation) {
                0 -> {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    lp.marginStart = marginLarge
                    lp.topMargin = marginSmall
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f).also {
                        it.duration = 0
                    }
                }

                // The corner moves from top-start at 0 to bottom-start at 90, bottom-end at 180
                // and top-end at 270, and the large margin changes edge along with it.
                90 -> {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    lp.marginStart = marginSmall
                    lp.bottomMargin = marginLarge
                    // Counter-rotates by 360 minus the reported angle, and the zero duration makes
                    // the change immediate.
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 270f).also {
                        it.duration = 0
                    }
                }

                180 -> {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    lp.marginEnd = marginLarge
                    lp.bottomMargin = marginSmall
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 180f).also {
                        it.duration = 0
                    }
                }

                270 -> {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    lp.marginEnd = marginSmall
                    lp.topMargin = marginLarge
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 90f).also {
                        it.duration = 0
                    }
                }
            }
            rotationAnimator?.start()
            layoutParams = lp
            qrcodeAnimationHelper?.fadeIn(this)
        }

        override fun onReset() {
            visibility = VISIBLE
        }

        fun setQrcodeAnimationHelper(helper: QrcodeAnimationHelper) {
            qrcodeAnimationHelper = helper
        }
    }
