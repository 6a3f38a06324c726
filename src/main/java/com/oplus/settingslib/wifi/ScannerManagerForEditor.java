/*
 * Runs a repeating Wi-Fi scan loop while the owning lifecycle is resumed. onResume creates a
 * TickHandler on the calling thread's looper and sends message 0. Each message 0 runs doScan on a
 * background thread. doScan starts a scan and, unless it ends the loop, posts back to the handler
 * to send the next message 0 after 5000 ms. onPause removes pending messages and drops the
 * handler, and mFailCount and mDisabledScanCount carry over between ticks.
 */
package com.oplus.settingslib.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;

public class ScannerManagerForEditor extends WifiStateNotifier implements LifecycleObserver {
    /**
     * Number of successful scans in a row allowed while Wi-Fi is off but always-available scanning
     * is on; the tick that raises mDisabledScanCount to this value ends the loop.
     */
    private static final int MAX_DISABLED_SCAN_NUM = 10;
    /**
     * Consecutive startScan failures that trigger the failure toast and end the loop.
     */
    private static final int MAX_FAIL_SCAN_NUM = 3;
    private static final String TAG = "ScannerManagerForEditor";

    private Handler mHandler;
    private Context mContext;
    private int mFailCount;
    private int mDisabledScanCount;

    private WifiManager mWifiManager;

    public ScannerManagerForEditor(Context context) {
        mContext = context;
        mWifiManager = context.getSystemService(WifiManager.class);
    }

    private class TickHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                // Message 0 is the only tick; doScan runs off the handler's thread, and each run
                // schedules the next tick itself.
                ThreadUtils.postOnBackgroundThread(new Runnable() {

                    @Override
                    public void run() {
                        ScannerManagerForEditor.this.doScan(ScannerManagerForEditor.this.mContext, ScannerManagerForEditor.this.mWifiManager);
                    }
                });
            }
        }
    }

    /**
     * Outcomes: a failure below the limit reschedules; the third failure resets the count, toasts
     * and ends the loop; success with Wi-Fi on clears mDisabledScanCount and reschedules; success
     * with Wi-Fi off and always-scan off ends the loop; success with Wi-Fi off and always-scan on
     * reschedules until the tenth such scan.
     */
    private void doScan(Context context, WifiManager wifiManager) {
        if (context == null || wifiManager == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "context or  wifiManager is null");
            return;
        }
        boolean isWifiEnabled = wifiManager.isWifiEnabled();
        WirelessLogUtils.logDebugIfEnabled(TAG, "   startScan   ");
        if (!wifiManager.startScan()) {
            int i = this.mFailCount + 1;
            this.mFailCount = i;
            // Example: failures one and two fall through to the reschedule below; the third resets
            // mFailCount to 0, shows the toast and returns, so scanning stays stopped until the
            // next onResume.
            if (i >= MAX_FAIL_SCAN_NUM) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "startScan return failed counts: 3");
                this.mFailCount = 0;
                ThreadUtils.postOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // Duration 1 is Toast.LENGTH_LONG; the toast is posted to the main thread
                        // because doScan runs on a background thread.
                        Toast.makeText(context, StringRes.scan_failed_tip, 1).show();
                    }
                });
                return;
            }
        } else {
            this.mFailCount = 0;
            if (isWifiEnabled || !SettingsUtils.isWifiScanAlwaysEnabled()) {
                // Reaching here means Wi-Fi is on or always-scan is off, so this test is true only
                // when Wi-Fi is on.
                if (isWifiEnabled || SettingsUtils.isWifiScanAlwaysEnabled()) {
                    this.mDisabledScanCount = 0;
                } else {
                    return;
                }
            } else if (++this.mDisabledScanCount >= MAX_DISABLED_SCAN_NUM) {
                return;
            }
        }
        // The handler is read into a local; the posted check compares it with the current
        // mHandler, so a tick queued before onPause cannot restart a handler that was dropped or
        // replaced.
        final Handler tickHandler = this.mHandler;
        if (tickHandler != null) {
            tickHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (ScannerManagerForEditor.this.mHandler == tickHandler) {
                        tickHandler.sendEmptyMessageDelayed(0, 5000L);
                    }
                }
            });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPauseScanner when wifiwditor");
        this.mFailCount = 0;
        notifyDisabled();
        Handler tickHandler = this.mHandler;
        if (tickHandler != null) {
            tickHandler.removeMessages(0);
            this.mHandler = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResumeScanner when wifiwditor");
        notifyEnabled();
        // An existing handler is reused, so a resume without a pause does not create a second
        // TickHandler.
        if (this.mHandler == null) {
            this.mHandler = new TickHandler();
        }
        this.mHandler.sendEmptyMessage(0);
    }
}
