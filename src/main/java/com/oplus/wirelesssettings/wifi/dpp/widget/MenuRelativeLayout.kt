/*
 * Places a menu bar along the screen edge that faces the user for each reported rotation and
 * counter-rotates it instantly. A margin, chosen once from a tablet or phone dimension, sets the
 * gap to that edge. onStart fades the menu out, and onChanged rebuilds its layout params, rotates
 * it and fades it in. onEnd hides the menu and onReset shows it. The fades happen only when a
 * helper has been set.
 */
package com.oplus.wirelesssettings.wifi.dpp.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import app.qrcode.CallbackDispatcher
import app.qrcode.QrcodeAnimationHelper

class MenuRelativeLayout
    constructor(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), CallbackDispatcher.Listener {
        private var rotationAnimator: ObjectAnimator? = null
        private var qrcodeAnimationHelper: QrcodeAnimationHelper? = null
        private val cornerMargin: Int = getMenuMargin()

        companion object {
            // Reads the pixel size through the application context rather than the view's own
            // context; on tablets the tablet dimension is used.
            fun getMenuMargin(): Int {
                val context = WirelessSettingsApp.getAppContext()
                return context.resources.getDimensionPixelSize(
                    if (FeatureOption.isTabletDevice()) {
                        DimenRes.menu_margin_tablet
                    } else {
                        DimenRes.menu_margin
                    },
                )
            }
        }

        override fun onStart() {
            qrcodeAnimationHelper?.fadeOut(this)
        }

        override fun onEnd() {
            visibility = INVISIBLE
        }

        override fun onChanged(rotation: Int) {
            // A new params object drops the previous angle's rules, so only this angle's edge and
            // centring apply.
            val lp = LayoutParams(width, height)
            // Moves the menu to the edge facing the user; other angles reuse the previous animator.
            when (rotation) {
                0 -> {
                    lp.addRule(ALIGN_PARENT_BOTTOM)
                    lp.addRule(CENTER_HORIZONTAL)
                    lp.bottomMargin = cornerMargin
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f).also {
                        it.duration = 0
                    }
                }

                90 -> {
                    lp.addRule(ALIGN_PARENT_END)
                    lp.addRule(CENTER_VERTICAL)
                    // Rotation pivots on the centre, so the visible edge sits (width - height)/2
                    // inside the layout edge, and the negative offset cancels that; for example,
                    // height 300, width 900 and margin 40 give a marginEnd of -260.
                    lp.marginEnd = (this.height - width) / 2 + cornerMargin
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 270f).also {
                        it.duration = 0
                    }
                }

                180 -> {
                    lp.addRule(ALIGN_PARENT_TOP)
                    lp.addRule(CENTER_HORIZONTAL)
                    lp.topMargin = cornerMargin
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 180f).also {
                        it.duration = 0
                    }
                }

                270 -> {
                    lp.addRule(ALIGN_PARENT_START)
                    lp.addRule(CENTER_VERTICAL)
                    // The same correction as the 90 case, mirrored to the start edge.
                    lp.marginStart = (this.height - width) / 2 + cornerMargin
                    rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 90f).also {
                        it.duration = 0
                    }
                }
            }
            // Zero-duration animators set the rotation immediately, before the new params are
            // assigned.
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
