/*
 * Draws one list item as an inflated title with an icon above it, clipped to a rounded rectangle
 * whose radius comes from a dimension resource. The clip path is rebuilt in onSizeChanged and
 * applied around every draw. initAnimation replaces the parent layout's press feedback with two
 * background color animators. One fades to the pressed color and can chain straight into the
 * other, which fades back unless the view is selected.
 */
package com.oplus.wirelesssettings.wifi.detail

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.preference.ListSelectedItemLayout
import com.garberex.appcompat.roundRect.COUIShapePath
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2

class WifiOperateItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ListSelectedItemLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var titleView: TextView? = null
    private var clipPath: Path = Path()
    private var radius: Float = 0F

    init {
        // 初始化视图
        LayoutInflater.from(context).inflate(LayoutRes.wifiOperateItem, this)
        titleView = findViewById(ResourceIds2.operateTitle)
        // 设置view
        setupView()
    }

    private fun setupView() {
        // Opting out of force dark keeps the system from recolouring the attribute-defined
        // background colors and icons.
        setForceDarkAllowed(false)
        radius = this.context.resources.getDimensionPixelOffset(DimenRes.operateItemRadius).toFloat()
    }

    private fun updatePath() {
        clipPath.reset()
        val rectF = RectF(0F, 0F, this.width.toFloat(), this.height.toFloat())
        // Example: with a radius of 24 px, a 300 by 120 view gets a rounded rectangle from (0,0)
        // to (300,120) with 24 px corners.
        clipPath = COUIShapePath.getRoundRectPath(clipPath, rectF, radius)
    }

    override fun draw(canvas: Canvas) {
        // Clipping before super.draw makes the background and all children respect the rounded
        // corners, and restore removes the clip afterwards.
        canvas?.save()
        canvas?.clipPath(clipPath)
        super.draw(canvas)
        canvas?.restore()
    }

    // Getter 和 Setter 方法
    fun getTitle(): String? = titleView?.text?.toString()

    fun setTitle(titleResId: Int) {
        titleView?.setText(titleResId)
    }

    // 根据状态设置不同的图标
    fun setIconForState(state: Int, isChecked: Boolean) {
        // States 0 and 1 share the primary icon pair and state 2 uses the secondary pair. Any
        // other state returns early and leaves the current icon in place. For example, state 2
        // with isChecked false shows the secondary unchecked icon.
        val iconResId = when (state) {
            0, 1 -> if (isChecked) DrawableRes.operateIconChecked else DrawableRes.operateIconUnchecked
            2 -> if (isChecked) DrawableRes.secondaryOperateIconChecked else DrawableRes.secondaryOperateIconUnchecked
            else -> return
        }
        setIcon(iconResId)
    }

    fun setIcon(iconResId: Int) {
        // The drawable goes in the top slot, so the icon sits above the title text at its
        // intrinsic size.
        titleView?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, iconResId),
            null,
            null
        )
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The title is kept in step, so its text color also follows the enabled state.
        titleView?.isEnabled = enabled
    }

    @SuppressLint("Recycle")
    override fun initAnimation(context: Context) {
        val normalColor: Int =
            COUIContextUtil.getAttrColor(context, AttrIds.itemNormalColor)
        val pressedColor: Int =
            COUIContextUtil.getAttrColor(context, AttrIds.itemPressedColor)

        setBackgroundColor(normalColor)

        mBackgroundAppearAnimator =
            ObjectAnimator.ofInt(this, "backgroundColor", normalColor, pressedColor)
        if (mBackgroundAppearAnimator != null) {
            mBackgroundAppearAnimator!!.setDuration(150)
        }
        if (mBackgroundAppearAnimator != null) {
            mBackgroundAppearAnimator!!.interpolator = mAppearInterpolator
        }
        if (mBackgroundAppearAnimator != null) {
            mBackgroundAppearAnimator!!.setEvaluator(ArgbEvaluator())
        }
        if (mBackgroundAppearAnimator != null) {
            mBackgroundAppearAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // When the fade to pressed ends, mState becomes 1. If the parent asked for an
                    // automatic release in the meantime, the request is cleared and the fade back
                    // starts, unless the view is selected.
                    mState = 1

                    if (mNeedAutoStartDisAppear) {
                        mNeedAutoStartDisAppear = false

                        if (!this@WifiOperateItemView.isSelected()) {
                            if (mBackgroundDisappearAnimator != null) {
                                mBackgroundDisappearAnimator!!.start()
                            }
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }

        mBackgroundDisappearAnimator =
            ObjectAnimator.ofInt(this, "backgroundColor", pressedColor, normalColor)
        if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator!!.setDuration(367)
        }
        if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator!!.interpolator = mDisappearInterpolator
        }
        if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator!!.setEvaluator(ArgbEvaluator())
        }
        if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator!!.addUpdateListener { animation: ValueAnimator? ->
                if (this@WifiOperateItemView.isSelected()) {
                    if (mBackgroundDisappearAnimator != null) {
                        mBackgroundDisappearAnimator!!.cancel()
                    }
                }
            }
        }
        if (mBackgroundDisappearAnimator != null) {
            mBackgroundDisappearAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Animator also calls onAnimationEnd after cancel, so a cancelled fade back
                    // sets mState to 2 as well.
                    mState = 2
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePath()
    }
}
