/*
 * Builds a blurred backdrop from camera frames on a dedicated background thread and shows it in an
 * ImageView. requestBlur hands a frame to that thread, where saveBitmap keeps a mutable copy of
 * it. updateBlur later blurs that copy on the same thread and posts the result to the main thread.
 * The thread starts in the constructor; after release the handler is null, so requestBlur and
 * updateBlur do nothing.
 */
package app.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import kotlin.math.roundToInt

/**
 * CameraBlurController
 *
 * 相机预览模糊背景控制器，负责对相机预览帧进行模糊处理并显示/隐藏模糊视图。
 *
 * @param context       上下文（用于创建 RenderScript）
 * @param blurView      显示模糊效果的 ImageView
 */
class CameraBlurController(
    private val context: Context,
    private val blurView: ImageView
) : Handler.Callback {

    private var handler: Handler? = null
    private var blurThread: HandlerThread? = null
    /**
     * Despite its name, this holds the unblurred copy of the last frame, and it is read and
     * replaced only on the background thread.
     */
    private var blurredBitmap: Bitmap? = null

    companion object {
        private const val TAG = "WS_WLAN_CameraPreViewBlurController"
    }

    init {
        startThread()
    }

    /**
     * 模糊一张位图。
     *
     * @param bitmap 原始位图
     * @param radius 模糊半径（默认 25）
     * @return 模糊后的位图；位图为空或已回收时返回 null
     */
    private fun blurBitmap(bitmap: Bitmap?, radius: Float = 25.0f): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null

        // 缩放以加速模糊（约原始尺寸的 1/10）
        val scaledWidth = (bitmap.width * 0.1f).roundToInt()
        val scaledHeight = (bitmap.height * 0.1f).roundToInt()
        val smallBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
        val outputBitmap = Bitmap.createBitmap(smallBitmap.width, smallBitmap.height, Bitmap.Config.ARGB_8888)

        val rs = RenderScript.create(context)
        // U8_4 matches the ARGB_8888 output bitmap; RenderScript's blur accepts radii only up to
        // 25, which is the default here.
        val blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val input = Allocation.createFromBitmap(rs, smallBitmap)
        val output = Allocation.createFromBitmap(rs, outputBitmap)

        blur.setRadius(radius)
        blur.setInput(input)
        blur.forEach(output)
        output.copyTo(outputBitmap)
        input.destroy()
        output.destroy()
        blur.destroy()
        rs.destroy()

        return outputBitmap
    }

    /**
     * 对已缓存的模糊源位图执行模糊。
     *
     * @return 模糊后的位图；若源位图不存在返回 null。
     */
    private fun blurCurrentBitmap(): Bitmap? {
        return blurredBitmap?.let { blurBitmap(it) }
    }

    /**
     * 延迟 300ms 隐藏模糊视图。
     */
    fun hideBlurViewDelayed() {
        ThreadUtils.postOnMainThreadDelayed({
            blurView.visibility = View.GONE
        }, 300L)
    }

    /**
     * 处理来自 [handler] 的消息。
     *
     * @param msg 消息对象
     * @return 始终返回 true
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            // Only message 0 carries a frame, put there by requestBlur; other codes are consumed
            // and ignored.
            val originBitmap = msg.obj as Bitmap
            saveBitmap(originBitmap)
        }
        return true
    }

    /**
     * 释放所有资源：回收源位图，停止后台线程。
     */
    fun release() {
        try {
            // The recycle task goes through a separate Handler on the same looper, so stopThread's
            // removeCallbacksAndMessages on the field handler leaves it queued, and quitSafely
            // still runs it before the looper exits.
            blurThread?.looper?.let { Handler(it) }?.post {
                blurredBitmap?.let {
                    if (!it.isRecycled) {
                        it.recycle()
                        blurredBitmap = null
                    }
                }
            }
            stopThread()
        } catch (t: Throwable) {
            // ignore
        }
    }

    /**
     * 缓存帧数据为模糊源。
     *
     * @param originBitmap 原始相机帧位图
     */
    private fun saveBitmap(originBitmap: Bitmap?) {
        try {
            blurredBitmap?.let {
                // The previous copy is recycled before it is replaced; if copying throws, the
                // failure is only logged.
                it.recycle()
                blurredBitmap = null
            }
            blurredBitmap = originBitmap?.copy(originBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        } catch (t: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(TAG, " saveBitmap error")
        }
    }

    /**
     * 将一帧相机位图投递到后台线程待处理（自动缓存源数据）。
     *
     * @param originBitmap 待缓存的原始帧
     */
    fun requestBlur(originBitmap: Bitmap?) {
        if (originBitmap == null || originBitmap.isRecycled) return
        // While a frame is still queued, newer frames are dropped, so at most one waits. The copy
        // is made only when the thread handles the message, from the same bitmap object.
        if (handler?.hasMessages(0) == true) return
        val msg = handler?.obtainMessage(0)
        msg?.obj = originBitmap
        handler?.sendMessage(msg!!)
    }

    /**
     * 触发模糊更新：将已缓存的源位图模糊后显示到 [blurView]。
     */
    fun updateBlur() {
        // The thread handles work in order, so a frame requested before this call is saved before
        // it is blurred; the view changes only when a blur was produced.
        handler?.post {
            val newBlur: Bitmap? = blurCurrentBitmap()
            if (newBlur != null && !newBlur.isRecycled) {
                ThreadUtils.postOnMainThread {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "showBlurView")
                    blurView.setImageBitmap(newBlur)
                    blurView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 启动后台处理线程。
     */
    private fun startThread() {
        blurThread = HandlerThread("CameraBlurThread").apply {
            start()
        }
        // The callback is this class, so queued frames reach handleMessage on the background
        // thread.
        handler = Handler(blurThread!!.looper, this)
    }

    /**
     * 停止后台处理线程。
     */
    private fun stopThread() {
        handler?.removeCallbacksAndMessages(null)
        blurThread?.quitSafely()
        blurThread = null
        handler = null
    }
}
