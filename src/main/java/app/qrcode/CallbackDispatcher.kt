/*
 * Turns value changes into delayed listener callbacks. setValue queues a start notification, and
 * 300 ms after that runs, listeners get onChanged with whatever value is current at that moment.
 * End and reset notifications go out only when a caller invokes them.
 */
package app.qrcode

import android.os.Looper
import com.oplus.wirelesssettings.utils.DelayedTaskRunner

/**
 * 延时回调分发器
 **/
class CallbackDispatcher {
    interface Listener {
        fun onStart()

        fun onChanged(value: Int)

        fun onEnd()

        fun onReset()
    }

    private val listeners: ArrayList<Listener> = ArrayList<Listener>()

    private val handler: DelayedTaskRunner = DelayedTaskRunner(Looper.getMainLooper())

    private var currentValue = 0

    /**
     * Reads the field when it runs rather than when it is posted, so rapid setValue calls deliver
     * only the latest value.
     */
    private val updateRunnable = Runnable { notifyChanged(currentValue) }

    private val delayRunnable = Runnable {
        notifyStart()
        handler.postDelayed(updateRunnable, 300L)
    }

    private fun notifyStart() {
        for (listener in listeners) {
            listener.onStart()
        }
    }

    /**
     * 回调值变化
     *
     * @param value 当前值
     */
    private fun notifyChanged(value: Int) {
        for (listener in listeners) {
            listener.onChanged(value)
        }
    }

    fun addListener(callback: Listener) {
        listeners.add(callback)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }

    fun setValue(currentValue: Int) {
        // Equal values are ignored, including 0 before any change, and cancel does not reset the
        // stored value.
        if (currentValue == this.currentValue) {
            return
        }
        // Removing both queued runnables restarts the sequence, so a new value during the 300 ms
        // wait brings another onStart and a fresh delay.
        handler.removeCallbacks(delayRunnable)
        handler.removeCallbacks(updateRunnable)
        handler.post(delayRunnable)
        this.currentValue = currentValue
    }

    fun notifyEnd() {
        for (listener in listeners) {
            listener.onEnd()
        }
    }

    fun notifyReset() {
        for (listener in listeners) {
            listener.onReset()
        }
    }
}
