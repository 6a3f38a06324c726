/*
 * Drives the press, release and state animations of a torch toggle on a QR code page, plus page
 * fades. bindTorch installs a touch listener: a press shrinks the view and a release grows it
 * back. The release also animates the background and Lottie progress from the old torch state,
 * then flips the shared torchOn flag and tells the activity. A release during the early part of
 * the press animation reverses it instead of cutting it off.
 */
package app.qrcode

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.utils.DuplicateClickHelper
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.dpp.view.QrcodeActivity
import com.oplus.wirelesssettings.wifi.dpp.widget.ControlRelativeLayout
import com.oplus.wirelesssettings.wifi.dpp.widget.RotateLottieAnimationView

/**
 * 二维码页面的动画辅助类。
 */
class QrcodeAnimationHelper : ControlRelativeLayout.RotationListener {

    companion object {
        /**
         * Kept in the companion object, so the torch state is shared by every helper instance.
         */
        private var torchOn = false

        fun isTorchOn(): Boolean {
            return torchOn
        }
    }

    // ========== 用户动画区 ==========
    private var scale = 0f
    /**
     * Set when clickGuard rejects a press, so that the matching release or cancel is ignored.
     */
    private var ignoreTouch = false
    private var scaleAnimator: ObjectAnimator? = null
    /**
     * Set when a release arrives during the first 40% of the press animation; the press animator
     * then starts the release itself.
     */
    private var reversePending = false
    private val clickGuard = DuplicateClickHelper()

    // 持有的 Activity / View 引用
    private var activity: QrcodeActivity? = null
    private var torchView: RotateLottieAnimationView? = null

    // 旋转时的方向
    private var rotation = 0

    // ========== 插值器池 ==========
    private val showInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
    private val hideInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
    private val fadeInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    private fun cancelRunningScale(shouldDelayCancel: Boolean) {
        val current = scaleAnimator
        if (current != null && current.isRunning) {
            val elapsed = current.currentPlayTime
            // With the 200 ms press animation the threshold is 80 ms. A release at 50 ms defers,
            // while a release at 120 ms cancels at once and starts from the current scale.
            val threshold = (current.duration * 0.4f)
            if (shouldDelayCancel && elapsed < threshold) {
                reversePending = true
            } else {
                current.cancel()
            }
        }
    }

    /**
     * 执行缩放动画。
     *
     * @param isDown 是否为按下事件
     * @param qrcodeView 需要缩放的视图
     */
    private fun animateScale(isDown: Boolean, qrcodeView: View?) {
        reversePending = false
        // Only a release or cancel may defer; a new press always cancels the running animation.
        cancelRunningScale(!isDown)

        if (!reversePending) {
            val from = if (isDown) 1f else scale
            val to = if (isDown) 0.92f else 1f
            val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", from, to)
            val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", from, to)

            scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(qrcodeView, scaleXHolder, scaleYHolder).apply {
                interpolator = if (isDown) showInterpolator else hideInterpolator
                duration = if (isDown) 200L else 340L
                addUpdateListener { animation ->
                    scale = animation.getAnimatedValue("scaleX") as Float
                    // Once the press passes 40%, it is cancelled and the release takes over from
                    // the current scale. The cancelled animator no longer runs, so the nested call
                    // builds a new one.
                    if (reversePending && isDown &&
                        animation.currentPlayTime > animation.duration * 0.4f) {
                        animation.cancel()
                        animateScale(false, qrcodeView)
                    } else {
                        applyScale(scale, qrcodeView)
                    }
                }
                start()
            }
        }
    }


    private fun getTorchDrawable(
        activity: QrcodeActivity?,
        resId: Int,
        alpha: Int
    ) : Drawable? {
        if (activity == null) return null
        // Builds a new drawable on each call and returns null without an activity.
        return VectorDrawableCompat.create(activity.resources, resId, activity.theme).apply {
            this?.alpha = alpha
        }
    }

    private fun updateBackground() {
        // rotation % 180 == 90 holds for 90 and 270, which get the landscape background at alpha
        // 76; 0 and 180 get the portrait one at 38.
        torchView?.background = if (rotation % 180 == 90) {
            getTorchDrawable(activity, DrawableRes.torchBackgroundLandscape, 76)
        } else {
            getTorchDrawable(activity, DrawableRes.torchBackground, 38)
        }
    }

    // 根据缩放进度更新 ImageView 的大小
    private fun applyScale(scale: Float, qrcodeView: View?) {
        // Clamps into 0.92..1, so 1.05 becomes 1 and 0.9 becomes 0.92.
        val clampedScale = 0.92f.coerceAtLeast(1.0f.coerceAtMost(scale))
        qrcodeView?.scaleX = clampedScale
        qrcodeView?.scaleY = clampedScale
        qrcodeView?.invalidate()
    }

    private fun animateTorchBackground(view: RotateLottieAnimationView?, activity: QrcodeActivity) {
        if (view == null) return
        // torchOn still holds the state before the tap, so turning the torch off restores the
        // static background at once.
        if (torchOn) {
            updateBackground()
        } else {
            // Turning on fades alpha from 38 (0.15 × 255) up to 255 over 500 ms, building a new
            // portrait drawable on each frame.
            val valueAnimator = ValueAnimator.ofFloat(0.15f, 1.0f).apply {
                duration = 500L
                interpolator = hideInterpolator
                addUpdateListener { animation ->
                    val alpha = ((animation.animatedValue as Float) * 255).toInt()
                    view.background = getTorchDrawable(
                        activity,
                        DrawableRes.torchBackground,
                        alpha
                    )
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // If the torch was turned off again before the fade ended, the normal
                        // background returns; otherwise the full-alpha one stays.
                        if (!isTorchOn()) updateBackground()
                    }
                })
            }
            valueAnimator.start()
        }
    }

    override fun onRotated(rotation: Int) {
        this.rotation = rotation
        // While the torch is on, its highlighted background stays; the stored rotation is applied
        // the next time updateBackground runs.
        if (torchOn) return
        updateBackground()
    }

    /** 页面出现入场动画 */
    fun fadeIn(contentLy: View) {
        ObjectAnimator.ofFloat(contentLy, "alpha", 0f, 1f).apply {
            interpolator = fadeInterpolator
            duration = 250L
        }.start()
    }

    /** 页面消失淡出动画 */
    fun fadeOut(rootContentView: View) {
        WirelessLogUtils.logDebugIfEnabled("QrcodeAnimationHelper", "execute disappearAnimation")
        ObjectAnimator.ofFloat(rootContentView, "alpha", 1f, 0f).apply {
            interpolator = fadeInterpolator
            duration = 250L
        }.start()
    }

    // ========== 闪光灯交互区 ==========

    /** 闪光灯 Lottie 动画 */
    fun playTorchAnimation(torchView: RotateLottieAnimationView?) {
        if (torchView == null) return
        if (!torchOn) {
            torchView.setMinProgress(0f)
            torchView.setMaxProgress(1f)
            torchView.playAnimation()
            torchView.setMaxProgress(1f)
        } else {
            torchView.setMaxProgress(0f)
        }
    }

    /** 恢复闪光灯初始状态 */
    fun resetTorch(torchView: RotateLottieAnimationView?) {
        if (torchOn) {
            // playTorchAnimation runs while torchOn is still true, so it takes the branch for a
            // lit torch. Only the view and the shared flag change; the activity is not told.
            torchView?.background?.alpha = 38
            playTorchAnimation(torchView)
            torchOn = false
        }
    }

    /**
     * 绑定闪光灯触摸交互。
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindTorch(
        mTorchIv: RotateLottieAnimationView,
        qrcodeActivity: QrcodeActivity?
    ) {
        if (qrcodeActivity == null || qrcodeActivity.isFinishing) return
        activity = qrcodeActivity
        torchView = mTorchIv.also {
            it.background?.alpha = 38
        }

        WirelessLogUtils.logDebugIfEnabled("QrcodeAnimationHelper", "mIvTorch = $torchView")

        torchView?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A press that clickGuard.isDuplicateClick(700L) rejects marks the whole
                    // gesture as ignored.
                    if (clickGuard.isDuplicateClick(700L)) {
                        ignoreTouch = true
                        return@setOnTouchListener true
                    }
                    ignoreTouch = false
                    animateScale(true, torchView)
                }

                MotionEvent.ACTION_UP -> {
                    if (ignoreTouch) return@setOnTouchListener true
                    animateScale(false, torchView)
                    // These calls read torchOn before it is flipped, so they animate the change
                    // away from the old state.
                    animateTorchBackground(torchView, qrcodeActivity)
                    playTorchAnimation(mTorchIv)
                    torchOn = !torchOn
                    qrcodeActivity.switchTorch(torchOn)
                }

                MotionEvent.ACTION_CANCEL -> {
                    if (ignoreTouch) return@setOnTouchListener true
                    animateScale(false, torchView)
                }
            }
            // Every event is consumed, including moves and ignored ones, so the view's own click
            // handling never runs.
            true
        }
    }
}
