/*
 * Runs the QR camera on its own HandlerThread: the public request methods only post numbered
 * messages, and handleMessage carries them out on that thread. A camera opens only when the
 * surface exists, the activity is resumed and the window is visible. Each of those events re-runs
 * createCameraManager, and pause or loss of the surface stops the preview and drops the manager.
 * Frames are pulled one at a time and passed to the PreviewCallback, which asks for the next
 * through requestNextPreview. Failed opens are retried after a delay, and zoom and torch settings
 * are kept here so a new camera receives them.
 */
package com.oplus.wirelesssettings.wifi.dpp.view;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import app.qrcode.CameraManager;

import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Worker thread that owns {@link CameraManager} and translates between UI callbacks and camera lifecycle events.
 */
public class CameraThread implements Handler.Callback, CameraManager.CameraFrameListener {
    private final HandlerThread cameraThread;
    private final QrcodeActivity activity;
    private final DelayedTaskRunner handler;
    private final PreviewCallback barcodeDetector;
    private CameraManager cameraManager;
    private Point previewSize;
    /**
     * Volatile because requestCreateCamera writes it on the caller's thread while canStartCamera
     * reads it on the camera thread.
     */
    private volatile boolean windowVisible;
    private boolean resumed;
    private boolean surfaceValid;
    private SurfaceHolder surfaceHolder;
    private boolean started = false;
    /**
     * Zoom as a fraction from 0 to 1 of the camera's range; it survives camera recreation and is
     * reapplied by initZoomParams.
     */
    private float zoomLevel;
    private float zoomStep;
    private boolean torchOn = false;
    /**
     * Consecutive failed opens; reset by resume and by surface creation.
     */
    private int retryCount = 0;
    /**
     * Rotation last reported through onOrientationChanged and given to each new CameraManager; -1
     * until one is reported.
     */
    private int displayRotation = -1;
    private long lastFrameTime;

    public CameraThread(QrcodeActivity activity, PreviewCallback previewCallback, Point previewSize) {
        this.activity = activity;
        this.cameraThread = new HandlerThread("CameraThread");
        this.cameraThread.start();
        // Messages sent to this handler run on the worker looper, which is also the looper the
        // CameraManager is created on.
        this.handler = new DelayedTaskRunner(this.cameraThread.getLooper(), this);
        this.barcodeDetector = previewCallback;
        this.previewSize = previewSize;
        this.zoomLevel = 0f;
        this.zoomStep = 0.25f;
    }

    private boolean canStartCamera() {
        return this.surfaceValid && this.resumed && this.windowVisible && this.surfaceHolder != null;
    }

    private void createCameraManager() {
        if (!canStartCamera() || this.cameraManager != null) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", "checkCreateCameraManager.enter");
        SurfaceHolder localSurfaceHolder = this.surfaceHolder;
        if (this.cameraManager != null) {
            this.cameraManager.stopPreview();
            this.cameraManager = null;
        }

        // This runs on the worker thread, so the CameraManager is bound to the worker looper.
        Looper currentLooper = Looper.myLooper();
        if (currentLooper == null) {
            return;
        }

        CameraManager cameraManager = new CameraManager(this.activity, currentLooper);
        this.cameraManager = cameraManager;
        cameraManager.setListener(this);
        cameraManager.setRotation(this.displayRotation);

        // On failure the half-opened manager is stopped and dropped, and a retry is queued 1 s
        // later while the failure count is below five. Any retry already queued is removed first.
        // After the fifth failure no retry is queued until resume or surface creation resets the
        // count.
        if (!cameraManager.startPreview(localSurfaceHolder, this.previewSize)) {
            cameraManager.stopPreview();
            this.cameraManager = null;
            this.retryCount++;
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread",
                    "checkCreateCameraManager: " + this.retryCount);
            if (this.retryCount < 5) {
                this.handler.removeMessages(5);
                this.handler.sendEmptyMessageDelayed(5, 1000L);
            }
        }

        // Torch and zoom settings chosen before this camera existed are pushed to it, and the
        // callback hears about flash support before onCameraCreated.
        if (this.cameraManager != null) {
            this.barcodeDetector.onFlashSupported(this, this.cameraManager.isFlashSupported());
            this.cameraManager.setFlashEnabled(this.torchOn);
        }
        String logMessage;
        if (this.cameraManager != null) {
            initZoomParams(this.cameraManager);
            this.barcodeDetector.onCameraCreated(this, this.cameraManager);
            logMessage = "checkCreateCameraManager: success";
        } else {
            logMessage = "checkCreateCameraManager: failure";
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", logMessage);
    }

    private void applyZoom(float zoomPercent) {
        CameraManager cameraManager = this.cameraManager;
        if (cameraManager == null || !cameraManager.isOpen() || !cameraManager.isZoomSupported()) {
            return;
        }
        int minZoom = cameraManager.getMinZoom();
        int maxZoom = cameraManager.getMaxZoom();
        // The level is interpolated between minZoom and maxZoom and bounded to that range; setZoom
        // runs only when the result differs from the current zoom.
        int target = ScreenUtils.clampInt(ScreenUtils.lerpInt(minZoom, maxZoom, zoomPercent), minZoom, maxZoom);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread",
                "doUpdateCameraZoomImpl: min=" + minZoom + ", max" + maxZoom
                        + ", zoom" + target + ", factor" + zoomPercent);
        if (target != cameraManager.getZoom()) {
            cameraManager.setZoom(target);
        }
    }

    private void initZoomParams(CameraManager cameraManager) {
        if (!cameraManager.isZoomSupported()) {
            return;
        }
        int minZoom = cameraManager.getMinZoom();
        int maxZoom = cameraManager.getMaxZoom();
        // Fixed step once zoom is supported: eighteen steps take the level from 0 to 1.
        this.zoomStep = 0.055555556f;
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread",
                "onInitZoomParams: min=" + minZoom + ", " + maxZoom + ", " + this.zoomStep);
        applyZoom(this.zoomLevel);
    }

    private void adjustZoom(boolean zoomIn) {
        // Example: at 0.95 a zoom-in gives about 1.006, which is clamped to 1.0 before it is
        // applied.
        this.zoomLevel += zoomIn ? this.zoomStep : -this.zoomStep;
        this.zoomLevel = ScreenUtils.clampFloat(this.zoomLevel, 0.0f, 1.0f);
        applyZoom(this.zoomLevel);
    }

    private void handleQuit() {
        if (this.cameraManager != null) {
            this.cameraManager.stopPreview();
            this.cameraManager = null;
        }
        // Quits the worker looper this message runs on, which ends the thread.
        Looper currentLooper = Looper.myLooper();
        if (currentLooper != null) {
            currentLooper.quit();
        }
    }

    private void handleResume() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", "onMessageResume");
        this.resumed = true;
        // An existing manager is kept; otherwise the retry budget is reset before an open is
        // tried.
        if (this.cameraManager == null) {
            this.retryCount = 0;
            createCameraManager();
        }
    }

    private void handlePause() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", "onMessagePause");
        this.resumed = false;
        if (this.cameraManager != null) {
            this.cameraManager.stopPreview();
            this.cameraManager = null;
        }
    }

    private void retryAcquireCamera() {
        if (canStartCamera() && this.cameraManager == null) {
            createCameraManager();
            return;
        }
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread",
                "onMessageRetryAcquireCamera: " + this.surfaceValid + ", " + this.resumed);
    }

    private void scheduleNextPreview() {
        long nowMs = System.currentTimeMillis();
        // Paces previews to one per 300 ms after the last frame: a frame 120 ms ago gives a 180 ms
        // wait, and one more than 300 ms ago gives 0.
        long delayMs = ScreenUtils.clampLong(this.lastFrameTime + 300L - nowMs, 0L, 300L);
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread",
                "onScanPreviewFinish: schedule next preview: " + delayMs);
        // Removing the pending request keeps at most one preview request queued.
        this.handler.removeMessages(8);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(8), delayMs);
    }

    private void setTorch(boolean enabled) {
        // The setting is stored even without a camera so createCameraManager can apply it later.
        this.torchOn = enabled;
        if (this.cameraManager != null) {
            this.cameraManager.setFlashEnabled(enabled);
        }
    }

    private void handleSurfaceCreate(SurfaceHolder surfaceHolder) {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", "onMessageSurfaceCreate");
        this.surfaceValid = true;
        this.surfaceHolder = surfaceHolder;
        this.retryCount = 0;
        // A fresh surface restarts the retry budget and cancels any retry queued for the old one.
        this.handler.removeMessages(5);
        createCameraManager();
    }

    private void handleSurfaceDestroy() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraThread", "onMessageSurfaceDestroy");
        this.surfaceValid = false;
        this.surfaceHolder = null;
        if (this.cameraManager != null) {
            this.cameraManager.stopPreview();
            this.cameraManager = null;
        }
    }

    private void notifyFrame(byte[] frameData, int width, int height, int rotation) {
        // The frame time feeds the 300 ms pacing in scheduleNextPreview.
        this.lastFrameTime = System.currentTimeMillis();
        this.barcodeDetector.onPreviewFrame(this, frameData, width, height, rotation);
    }

    @Override
    public void onFrame(byte[] data, int width, int height, int rotation) {
        notifyFrame(data, width, height, rotation);
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // Only stored here; it reaches the camera the next time a CameraManager is created.
        this.displayRotation = rotation;
    }

    public int getDisplayRotation() {
        return this.displayRotation;
    }

    public void requestZoomStep(boolean zoomIn) {
        Message message = this.handler.obtainMessage(10);
        // arg1 carries the direction, 1 for in and 0 for out, matching the arg1 > 0 test in
        // handleMessage.
        message.arg1 = zoomIn ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                handleQuit();
                return true;
            case 1:
                handleResume();
                return true;
            case 2:
                handlePause();
                return true;
            case 3:
                handleSurfaceCreate((SurfaceHolder) msg.obj);
                return true;
            case 4:
                handleSurfaceDestroy();
                return true;
            case 5:
                retryAcquireCamera();
                return true;
            case 6:
                createCameraManager();
                return true;
            case 7:
                setTorch(msg.arg1 != 0);
                return true;
            case 8:
                // A single preview callback is requested; its frame comes back through onFrame and
                // notifyFrame.
                if (this.cameraManager != null) {
                    this.cameraManager.requestOneShotPreviewCallback();
                }
                return true;
            case 9:
                scheduleNextPreview();
                return true;
            case 10:
                adjustZoom(msg.arg1 > 0);
                return true;
            default:
                return false;
        }
    }

    public void requestPause() {
        this.handler.obtainMessage(2).sendToTarget();
    }

    public void requestResume() {
        this.handler.obtainMessage(1).sendToTarget();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.handler.obtainMessage(3, 0, 0, surfaceHolder).sendToTarget();
    }

    public void requestSurfaceDestroy() {
        this.handler.obtainMessage(4).sendToTarget();
    }

    /**
     * Releases the camera and quits the worker looper; later calls are ignored.
     */
    public void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        this.handler.obtainMessage(0).sendToTarget();
    }

    /**
     * Schedules the next one-shot preview frame, at most 300 ms after the last frame.
     */
    public void requestNextPreview() {
        this.handler.obtainMessage(9).sendToTarget();
    }

    /**
     * Turns the torch on or off on the camera thread.
     */
    public void requestTorch(boolean enabled) {
        Message message = this.handler.obtainMessage(7);
        message.arg1 = enabled ? 1 : 0;
        message.sendToTarget();
    }

    /**
     * Marks the window visible and queues camera creation the first time it becomes visible.
     */
    public void requestCreateCamera(boolean windowVisible) {
        // The flag is only set to true here, so a later false argument is ignored and no second
        // creation message is queued.
        if (!this.windowVisible && windowVisible) {
            this.windowVisible = windowVisible;
            this.handler.obtainMessage(6).sendToTarget();
        }
    }

    public interface PreviewCallback {
        void onPreviewFrame(CameraThread thread, byte[] frameData, int width, int height, int rotation);

        void onCameraCreated(CameraThread thread, CameraManager cameraManager);

        void onFlashSupported(CameraThread thread, boolean supported);
    }
}
