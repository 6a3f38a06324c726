/*
 * Reports the start and end of a Wi-Fi scan to a single callback. Each scan start sends message
 * 291 with a 1500 ms delay, and that message ends the scan. Lifecycle start, requestScan and Wi-Fi
 * states 2 and 3 start a scan. States 0, 1 and 4 and lifecycle stop end it early. The constructor
 * registers the tracker with both the lifecycle and the Wi-Fi registry.
 */
package com.oplus.wifitrackerlib

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ScannerTracker(lifecycle: Lifecycle, wifiTracker: WifiTrackerRegistry) : LifecycleObserver, WifiStateListener {
    var callback: ScanCallback? = null
    private val handler: Handler

    init {
        // The handler runs on the main looper, so onScanStop, whether delayed or sent directly, is
        // called on the main thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 291) {
                    callback?.onScanStop()
                }
            }
        }
        lifecycle.addObserver(this)
        wifiTracker.addWifiStateListener(this)
    }

    // Starts a scan and posts a delayed message that reports its end
    private fun scheduleScan() {
        // Removing the pending message first restarts the timer: two calls made 1000 ms apart end
        // the scan at 2500 ms, with one stop.
        handler.removeMessages(291)
        handler.sendEmptyMessageDelayed(291, 1500L)
        callback?.onScanStart()
    }

    /**
     * States 2 and 3 start or restart a scan. States 0, 1 and 4 end a pending scan at once, with
     * an onScanStop call. Any other value is ignored.
     */
    override fun onWifiStateChanged(i: Int) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2 && i != 3) {
                    if (i != 4) {
                        return
                    }
                } else {
                    scheduleScan()
                    return
                }
            }
        }
        // A stop is reported only while a scan is pending, so repeated stop states do not report
        // it twice.
        if (handler.hasMessages(291)) {
            handler.removeMessages(291)
            callback?.onScanStop()
        }
    }

    fun requestScan() {
        scheduleScan()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        scheduleScan()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Unlike the state-change path, onScanStop is called here even when no scan is pending.
        handler.removeMessages(291)
        this.callback?.onScanStop()
    }

    interface ScanCallback {
        fun onScanStart()

        fun onScanStop()
    }

    companion object {
    }
}
