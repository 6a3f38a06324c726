/*
 * Hides, repositions and counter-rotates a group of controls whenever the dispatcher reports a new
 * rotation. onChanged builds fresh layout params from the view's current size and notifies the
 * registered RotationListener. It then applies an instant rotation and fades the view back in
 * through the helper. onStart fades the view out, onEnd makes it invisible and onReset makes it
 * visible again. If no helper or listener has been set, those steps are skipped.
 */
package com.oplus.wirelesssettings.wifi.dpp.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.qrcode.CallbackDispatcher
import app.qrcode.QrcodeAnimationHelper

class ControlRelativeLayout
    constructor(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), CallbackDispatcher.Listener {
        private var rotationAnimator: ObjectAnimator? = null
        private var callback: RotationListener? = null
        private var qrcodeAnimationHelper: QrcodeAnimationHelper? = null
        // Used only for the 90 and 270 margins; when it is null its y counts as 0, so the margin
        // becomes half the view's width.
        var mScreenResolution: Point? = null

        override fun onStart() {
            qrcodeAnimationHelper?.fadeOut(this)
        }

        override fun onEnd() {
            visibility = View.INVISIBLE
        }

        override fun onChanged(rotation: Int) {
            // A new params object starts with no rules, so rules from an earlier angle never carry
            // over.
            val lp = LayoutParams(width, height)
            callback?.onRotated(rotation)

            // Repositions and counter-rotates the controls; other angles reuse the previous animator.
            when (rotation) {
                0 -> {
                    lp.addRule(ALIGN_PARENT_END)
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f).also {
                        it.duration = 0
                    }
                }

                90 -> {
                    lp.addRule(ALIGN_PARENT_TOP)
                    lp.addRule(CENTER_HORIZONTAL)
                    // Offsets the view by half the gap between its width and the screen's y size;
                    // for example, a width of 1200 and a y of 1000 give a top margin of 100.
                    lp.topMargin = (width - (mScreenResolution?.y ?: 0)) / 2
                    // The view turns opposite to the reported angle (360 minus 90), and a zero
                    // duration applies the turn at once.
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 270f).also {
                        it.duration = 0
                    }
                }

                180 -> {
                    lp.addRule(ALIGN_PARENT_START)
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 180f).also {
                        it.duration = 0
                    }
                }

                270 -> {
                    lp.addRule(ALIGN_PARENT_BOTTOM)
                    lp.addRule(CENTER_HORIZONTAL)
                    lp.bottomMargin = (width - (mScreenResolution?.y ?: 0)) / 2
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
            visibility = View.VISIBLE
        }

        fun setCallback(callback: RotationListener) {
            this.callback = callback
        }

        fun setQrcodeAnimationHelper(helper: QrcodeAnimationHelper) {
            qrcodeAnimationHelper = helper
        }

        interface RotationListener {
            fun onRotated(rotation: Int)
        }
    }
