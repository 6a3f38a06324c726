/*
 * Drives the legacy android.hardware.Camera for the QR scanner screen. When no camera is held,
 * startPreview opens the first back-facing one; it then picks a preview size and display rotation
 * and starts the preview and autofocus. stopPreview undoes all of this and releases the camera.
 * Frames arrive through a one-shot preview callback: each one reaches CameraFrameListener.onFrame,
 * and requestOneShotPreviewCallback must be called again to get the next. Autofocus repeats every
 * 1.5 s through message 0 on the DelayedTaskRunner; handleMessage calls requestAutoFocus, which
 * reschedules itself while a camera is held. setListener must run before startPreview, because
 * initCameraParameters reports the computed rotation to the listener.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.dpp.view.QrcodeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class is its own Handler.Callback, so the delayed runner's messages land in handleMessage.
 */
public class CameraManager implements Handler.Callback {
    /**
     * True from a successful startPreview until stopPreview or the first camera error. The error
     * listener reads and clears it under the instance lock.
     */
    private boolean previewing;
    private final CameraErrorListener errorCallback;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;
    /**
     * Sensor orientation in degrees of the camera last chosen by openCamera; it feeds the display
     * rotation.
     */
    private int cameraOrientation;
    /**
     * Null whenever no camera is held. Methods that use it check for null first, and the preview
     * callback compares against it to drop frames from a released camera.
     */
    private Camera camera;
    private final QrcodeActivity activity;
    private CameraFrameListener listener;
    private final DelayedTaskRunner handler;
    private boolean zoomSupported;
    /**
     * Last zoom level applied by setZoom, reset to 0 on each parameter setup. minZoom stays 0, and
     * maxZoom is 0 when zoom is unsupported.
     */
    private int zoom;
    private int maxZoom;
    private int minZoom;
    /**
     * Preview size chosen by initCameraParameters. Frames use it only in the log; the size handed
     * to the listener is read live from the camera.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Display rotation in degrees passed to setDisplayOrientation, with -1 meaning not yet
     * computed. initCameraParameters fills it once and reuses it for later previews until
     * setRotation changes it.
     */
    private int rotation = -1;

    public CameraManager(QrcodeActivity activity, Looper looper) {
        this.activity = activity;
        this.handler = new DelayedTaskRunner(looper, this);
        this.previewWidth = 0;
        this.previewHeight = 0;
        this.previewCallback = new PreviewFrameCallback();
        this.autoFocusCallback = new AutoFocusListener();
        this.errorCallback = new CameraErrorListener();
    }

    /**
     * Splits raw comma-separated preview size lists such as "1920x1080,1280x720".
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Parses each "WxH" entry, skipping entries without an 'x' and entries with non-numeric parts,
     * and keeps the one with the smallest summed distance; an exact match returns at once. For
     * width 1080 and height 1920, the entry "1920x1080" scores 0 and is returned as (1920, 1080).
     * Ties keep the earlier entry. Returns null when nothing parses or the chosen entry is not
     * positive in both sizes.
     */
    private Point findClosestSize(CharSequence charSequence, int width, int height) {
        int mapWidth = 0;
        int mapHeight = 0;
        int bestDiff = Integer.MAX_VALUE;
        for (String value : COMMA_PATTERN.split(charSequence)) {
            String previewSize = value.trim();
            int index = previewSize.indexOf('x');
            if (index < 0) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Bad preview-size: " + previewSize);
                continue;
            }
            int newWidth;
            int newHeight;
            try {
                newWidth = Integer.parseInt(previewSize.substring(0, index));
                newHeight = Integer.parseInt(previewSize.substring(index + 1));
            } catch (NumberFormatException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Bad preview-size: ");
                sb.append(previewSize);
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", sb.toString());
                continue;
            }
            // The first value is compared with the height, the second with the width
            int diff = Math.abs(newHeight - width) + Math.abs(newWidth - height);
            if (diff == 0) {
                mapWidth = newWidth;
                mapHeight = newHeight;
                break;
            }
            if (diff < bestDiff) {
                mapHeight = newHeight;
                bestDiff = diff;
                mapWidth = newWidth;
            }
        }

        if (mapHeight > 0 && mapWidth > 0) {
            return new Point(mapWidth, mapHeight);
        }
        return null;
    }

    /**
     * Picks a supported preview size with the screen's aspect ratio, else the one closest to the screen size.
     *
     * @param parameters
     * @param previewSizePoint
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point previewSizePoint) {
        // Rejects sizes below 153600 pixels, sizes larger than the screen area, and sizes whose
        // height/width ratio differs from the screen's x/y ratio. Both ratios are rounded to two
        // decimals, so the 1e-7 tolerance only absorbs floating error. The first survivor whose
        // shorter side equals x and longer side equals y is returned as the camera reports it.
        // Otherwise the survivor with the smallest squared side distance wins, and with no
        // survivors the camera's current preview size is used. An IllegalStateException from here
        // makes initCameraParameters fall back to selectPreviewSize.
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if (supportedPreviewSizes == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPreviewSize();
            if (defaultSize == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }
        // Working copy, because rejected sizes are removed from it below.
        List<Camera.Size> previewSizes = new ArrayList<>(supportedPreviewSizes);
        if (WirelessLogUtils.isQeAssertEnabled()) {
            StringBuilder previewSizesString = new StringBuilder();
            for (Camera.Size size : previewSizes) {
                previewSizesString.append(size.width);
                previewSizesString.append('x');
                previewSizesString.append(size.height);
                previewSizesString.append(' ');
            }
            WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "Supported preview sizes: " + previewSizesString);
        }
        double screenAspectRatio = (double) previewSizePoint.x / (double) previewSizePoint.y;
        //两位小数
        screenAspectRatio = new BigDecimal(screenAspectRatio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        int screenArea = previewSizePoint.x * previewSizePoint.y;
        WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "screenAspectRatio: " + screenAspectRatio);
        Iterator iterator = previewSizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size supportedPreviewSize = (Camera.Size) iterator.next();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Supported preview size width: " + supportedPreviewSize.width + " height: " + supportedPreviewSize.height);
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            // Height over width is compared with the screen's x over y, so a landscape size
            // 2400x1080 (0.45) matches a portrait screen 1080x2400 (0.45).
            double realAspectRatio = (double) realHeight / (double) realWidth;
            realAspectRatio = new BigDecimal(realAspectRatio).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "realAspectRatio is: " + realAspectRatio);
            int realArea = realWidth * realHeight;
            // Removed sizes drop out of both the exact-match check and the closest-size pass
            // below.
            if (realArea < 153600 || Math.abs(realAspectRatio - screenAspectRatio) > 1.0E-7D || realArea > screenArea) {
                iterator.remove();
            } else {
                // The shorter side is compared with x and the longer with y. On a 1080x2400
                // screen, 2400x1080 passes the area check (equal, not larger), matches, and is
                // returned as (2400, 1080).
                boolean isCandidatePortrait = realWidth > realHeight;
                int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
                int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
                if (maybeFlippedWidth == previewSizePoint.x && maybeFlippedHeight == previewSizePoint.y) {
                    Point exactPoint = new Point(realWidth, realHeight);
                    WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "Found preview size exactly matching screen size: " + exactPoint);
                    return exactPoint;
                }
            }
        }
        if (previewSizes.isEmpty()) {
            Camera.Size point = parameters.getPreviewSize();
            if (point == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            Point defaultPoint = new Point(point.width, point.height);
            WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "No suitable preview sizes, using default: " + defaultPoint);
            return defaultPoint;
        } else {
            // Distances pair the longer side with the longer side and the shorter with the
            // shorter, so orientation does not matter. On a 720x1600 screen, 1280x576 scores 320^2
            // + 144^2 = 123136.
            int screenMax = Math.max(previewSizePoint.x, previewSizePoint.y);
            int screenMin = Math.min(previewSizePoint.x, previewSizePoint.y);
            Camera.Size calculatedSize = null;
            int variance = Integer.MAX_VALUE;
            for (Camera.Size varianceSize : previewSizes) {
                int previewMax = Math.max(varianceSize.width, varianceSize.height);
                int previewMin = Math.min(varianceSize.width, varianceSize.height);
                WirelessLogUtils.logDebugIfAllowed("WS_WLAN_CameraManager", "f = " + (Math.abs(screenMax - previewMax) * Math.abs(screenMax - previewMax) + Math.abs(screenMin - previewMin) * Math.abs(screenMin - previewMin)) + " variance = " + variance);
                int variant = Math.abs(screenMax - previewMax) * Math.abs(screenMax - previewMax) + Math.abs(screenMin - previewMin) * Math.abs(screenMin - previewMin);
                // The strict comparison keeps the first of equally close sizes.
                if (variant < variance) {
                    variance = variant;
                    calculatedSize = varianceSize;
                }
            }
            if (calculatedSize != null) {
                Point point = new Point(calculatedSize.width, calculatedSize.height);
                WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "Using maybe suitable preview size: " + point);
                return point;
            } else {
                Camera.Size point = parameters.getPreviewSize();
                if (point == null) {
                    throw new IllegalStateException("Parameters contained no preview size!");
                }
                Point defaultPoint = new Point(point.width, point.height);
                WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "No suitable preview sizes, using default: " + defaultPoint);
                return defaultPoint;
            }
        }
    }

    /**
     * Fallback that reads the raw "preview-size-values" parameter, or "preview-size-value" when
     * that is empty, and matches it with findClosestSize. When neither key yields a usable size,
     * the requested width and height are used unchanged.
     */
    private Point selectPreviewSize(Camera.Parameters parameters, int width, int height) {
        String previewSizeValueString = parameters.get("preview-size-values");
        if (TextUtils.isEmpty(previewSizeValueString)) {
            previewSizeValueString = parameters.get("preview-size-value");
        }

        Point previewSize = null;
        if (previewSizeValueString != null) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "preview-size-values parameter: " + previewSizeValueString);
            previewSize = findClosestSize(previewSizeValueString, width, height);
        }

        if (previewSize == null) {
            previewSize = new Point(width, height);
        }

        return previewSize;
    }

    /**
     * Runs on each autofocus tick from handleMessage. A failed autoFocus call is only logged and
     * the next tick is still scheduled. After stopPreview the one pending tick finds no camera and
     * does not reschedule, which ends the loop.
     */
    private void requestAutoFocus() {
        if (this.camera != null) {
            try {
                this.camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "onAutoFocusMessage", e);
            }
            scheduleAutoFocus();
        }
    }

    /**
     * Runs inside startPreview, after setPreviewDisplay and before the camera's startPreview. A
     * non-positive screenSize is overwritten in place with the device screen size, so the caller's
     * Point changes too.
     */
    private void initCameraParameters(Camera camera, Point screenSize) {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "onInitCameraParameters: w=" + screenSize.x + ", h=" + screenSize.y);
        if (screenSize.x <= 0 || screenSize.y <= 0) {
            int[] parameters = ScreenUtils.getScreenSize(this.activity.getApplicationContext());
            screenSize.x = parameters[0];
            screenSize.y = parameters[1];
        }

        Camera.Parameters parameters = camera.getParameters();
        Point previewSize;
        // Any exception from the aspect-ratio search, including its IllegalStateException when no
        // size exists at all, falls back to parsing the raw parameter strings.
        try {
            previewSize = findBestPreviewSize(parameters, screenSize);
        } catch (Exception e) {
            WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "initFromCameraParameters error: ", e);
            previewSize = selectPreviewSize(parameters, screenSize.x, screenSize.y);
        }

        this.previewWidth = previewSize.x;
        this.previewHeight = previewSize.y;
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "previewSize: w=" + this.previewWidth + ", h=" + this.previewHeight);
        parameters.setPreviewSize(this.previewWidth, this.previewHeight);
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation is computed only while it is -1, and only then is the listener told. With no
        // listener set, this call throws, and startPreview then fails and releases the camera.
        if (this.rotation == -1) {
            int displayDegrees = 0;
            // Tablets always use rotation 0, whatever the display or sensor orientation.
            if(FeatureOption.isTabletDevice()) {
                this.rotation = displayDegrees;
            } else {
                int displayRotation = display.getRotation();
                // Maps Surface rotation constants 1, 2 and 3 to degrees. Rotation 0 reaches the
                // default branch and stays 0.
                switch (displayRotation) {
                    case 1:
                        displayDegrees = 90;
                        break;
                    case 2:
                        displayDegrees = 180;
                        break;
                    case 3:
                        displayDegrees = 270;
                        break;
                    default:
                        if (displayRotation % 90 == 0) {
                            displayDegrees = (displayRotation + 360) % 360;
                        } else {
                            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Bad rotation: " + displayRotation);
                        }
                        break;
                }

                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Display at: " + displayDegrees + " Camera at: " + this.cameraOrientation);
                // Adding 360 keeps the result non-negative. Sensor 90 with display 0 gives 90;
                // sensor 90 with display 270 gives (90 + 360 - 270) % 360 = 180.
                this.rotation = (this.cameraOrientation + 360 - displayDegrees) % 360;
            }
            this.listener.onOrientationChanged(this.rotation);
        }

        // Display orientation is set even when setParameters below throws. That exception is only
        // logged, so startPreview carries on.
        camera.setDisplayOrientation(this.rotation);
        initZoom(camera, parameters);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "setParameters exception", e);
        }
    }

    /**
     * Records the zoom bounds and resets the level field to 0. No zoom value is written to the
     * parameters here.
     */
    private void initZoom(Camera camera, Camera.Parameters parameters) {
        this.zoom = 0;
        if (parameters.isZoomSupported()) {
            this.zoomSupported = true;
            this.minZoom = 0;
            this.maxZoom = parameters.getMaxZoom();
        } else {
            this.zoomSupported = false;
            this.minZoom = 0;
            this.maxZoom = 0;
        }

    }

    /**
     * Turns a raw preview frame into a Bitmap rotated 90 degrees clockwise, so a 1920x1080 frame
     * yields a 1080x1920 bitmap. Returns null when the YuvImage cannot be constructed from the
     * given data and format.
     */
    public static Bitmap yuvToBitmap(byte[] data, int format, int width, int height) {
        YuvImage yuvImage = null;

        try {
            yuvImage = new YuvImage(data, format, width, height, null);
        } catch (Exception e) {
            ;
        }

        return yuvImage == null ? null : compressYuvToRotatedBitmap(yuvImage, 90, new Rect(0, 0, width, height));
    }

    /**
     * Goes through a JPEG at quality 100, then decodes it and rotates it with filtering. The
     * intermediate bitmap is recycled, so only the rotated copy is kept. An exception during
     * compression returns null.
     */
    private static Bitmap compressYuvToRotatedBitmap(YuvImage yuvImage, int rotation, Rect rect) {
        boolean success = false;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            yuvImage.compressToJpeg(rect, 100, bos);
            success = true;
        } catch (Exception e) {
        }

        if (!success) {
            return null;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) rotation);
            byte[] bytes = bos.toByteArray();
            Bitmap srcBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Bitmap destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            srcBitmap.recycle();
            return destBitmap;
        }
    }

    /**
     * Removing any pending message 0 first keeps at most one autofocus tick queued. Repeated calls
     * therefore restart the 1.5 s delay instead of stacking ticks.
     */
    private void scheduleAutoFocus() {
        this.handler.removeMessages(0);
        Message message = this.handler.obtainMessage(0);
        this.handler.sendMessageDelayed(message, 1500L);
    }

    /**
     * Uses "torch" to keep the light on continuously, or "off". Any exception from reading or
     * setting the parameters is only logged.
     */
    public void setFlashEnabled(boolean enable) {
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(enable ? "torch" : "off");
                this.camera.setParameters(parameters);
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "setFlash", e);
            }
        }

    }

    /**
     * Acts only when zoom was found supported at setup and the camera still reports support. The
     * level is bounded by ScreenUtils.clampInt with the recorded min and max. The zoom field
     * changes only after setParameters succeeds.
     */
    public void setZoom(int level) {
        if (this.zoomSupported && this.camera != null) {
            try {
                Camera.Parameters parameters = this.camera.getParameters();
                if (parameters.isZoomSupported()) {
                    level = ScreenUtils.clampInt(level, this.minZoom, this.maxZoom);
                    parameters.setZoom(level);
                    this.camera.setParameters(parameters);
                    this.zoom = level;
                }
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "setZoom", e);
            }
        }

    }

    /**
     * Reuses an already open camera, or else opens the first back-facing one. Any failure in the
     * setup sequence releases the camera through stopPreview and returns false. On success the
     * autofocus loop starts.
     */
    public boolean startPreview(SurfaceHolder holder, Point size) {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "startPreview");
        if (this.camera == null) {
            try {
                this.camera = this.openCamera(-1);
            } catch (RuntimeException e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "startPreview", e);
                return false;
            }
        }

        if (this.camera == null) {
            return false;
        } else {
            holder.getSurfaceFrame();
            boolean success = false;
            try {
                // The surface is attached and the parameters applied before the preview starts.
                // The one-shot callback is armed so that only the first frame is delivered until
                // it is requested again.
                this.camera.setPreviewDisplay(holder);
                initCameraParameters(this.camera, size);
                this.camera.setOneShotPreviewCallback(this.previewCallback);
                this.camera.setErrorCallback(this.errorCallback);
                this.camera.startPreview();
                this.camera.autoFocus(this.autoFocusCallback);
                success = true;
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "startPreview", e);
            }

            if (!success) {
                stopPreview();
            } else {
                scheduleAutoFocus();
            }

            this.previewing = success;
            return success;
        }
    }

    /**
     * Each teardown step has its own try, so release still runs when stopping the preview or
     * detaching the surface throws. Once camera is null, late preview frames and the pending
     * autofocus tick do nothing.
     */
    public void stopPreview() {
        WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "stopPreview");
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "stopPreview", e);
            }

            try {
                this.camera.setPreviewDisplay(null);
            } catch (IOException e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "stopPreview", e);
            }

            try {
                this.camera.lock();
                this.camera.release();
            } catch (Exception e) {
                WirelessLogUtils.logErrorWithThrowable("WS_WLAN_CameraManager", "stopPreview", e);
            }

            this.previewing = false;
            this.camera = null;
        }

    }

    /**
     * Message 0 is the autofocus tick posted by scheduleAutoFocus. Other codes return false, so
     * they count as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.requestAutoFocus();
                return true;
            default:
                return false;
        }
    }

    public int getZoom() {
        return this.zoom;
    }

    public int getMaxZoom() {
        return this.maxZoom;
    }

    public int getMinZoom() {
        return this.minZoom;
    }

    public boolean isOpen() {
        return this.camera != null;
    }

    /**
     * True when the camera returns a non-null list of flash modes; false when no camera is open.
     */
    public boolean isFlashSupported() {
        boolean solution = false;
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            List modes = parameters.getSupportedFlashModes();
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "isSupportFlash getSupportedFlashModes:" + modes);
            solution = modes != null;
        }

        return solution;
    }

    public boolean isZoomSupported() {
        return this.zoomSupported;
    }

    /**
     * Arms delivery of one more frame to onFrame. It has to be called after each frame to keep
     * frames coming.
     */
    public void requestOneShotPreviewCallback() {
        if (this.camera != null) {
            this.camera.setOneShotPreviewCallback(this.previewCallback);
        }
    }

    /**
     * A negative index picks the first camera facing 0 (back), or camera 0 when none faces back. A
     * non-negative index opens that camera only if it is below the camera count, and otherwise
     * yields null. The chosen camera's sensor orientation is recorded. Returns null when the
     * device has no cameras. Camera.open failures propagate as RuntimeException, which
     * startPreview catches.
     */
    public Camera openCamera(int index) {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "No cameras!");
            return null;
        } else {
            boolean explicitRequested = index >= 0;
            Camera.CameraInfo cameraInfo = null;
            int cameraId;
            if (!explicitRequested) {
                // Look for the first back-facing camera; cameraId ends at cameraCount if none is found
                for (cameraId = 0; cameraId < cameraCount; cameraId++) {
                    cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, cameraInfo);
                    if (cameraInfo.facing == 0) {
                        break;
                    }

                    cameraInfo = null;
                }
            } else {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                cameraId = index;
            }

            Camera camera = null;
            if (cameraId < cameraCount) {
                WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "Opening camera #" + cameraId);
                camera = Camera.open(cameraId);
            } else if (explicitRequested) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "Requested camera does not exist: " + index);
                camera = null;
            } else {
                WirelessLogUtils.logInfo("WS_WLAN_CameraManager", "No camera facing 0; returning camera #0");
                camera = Camera.open(0);
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
            }

            this.cameraOrientation = cameraInfo.orientation;
            return camera;
        }
    }

    public void setListener(CameraFrameListener cameraFrameListener) {
        this.listener = cameraFrameListener;
    }

    /**
     * Setting -1 makes the next initCameraParameters recompute the rotation and notify the
     * listener. Any other value is applied as is, without notification.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }


    /**
     * onOrientationChanged receives the display rotation in degrees when it is computed. onFrame
     * receives the raw preview bytes with the preview format and size read from the camera at
     * delivery time.
     */
    public interface CameraFrameListener {

        void onOrientationChanged(int rotation);

        void onFrame(byte[] data, int format, int width, int height);
    }

    private class PreviewFrameCallback implements Camera.PreviewCallback {

        public PreviewFrameCallback() {
        }

        /**
         * Frames from any camera other than the one currently held are only logged, so a frame
         * arriving after release never reaches the listener. Size and format are read from the
         * camera rather than from previewWidth and previewHeight, which can differ when
         * setParameters failed.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (CameraManager.this.camera != null && CameraManager.this.camera == camera) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "onPreviewFrame: data.length=" + (data != null ? data.length : 0) + ", width=" + CameraManager.this.previewWidth + ", height=" + CameraManager.this.previewHeight);
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                if (CameraManager.this.listener != null && size != null) {
                    CameraManager.this.listener.onFrame(data, parameters.getPreviewFormat(), size.width, size.height);
                }

            } else {
                boolean empty = CameraManager.this.camera == null;
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "empty=" + empty);
                if (!empty) {
                    WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "mCamera=" + CameraManager.this.camera.toString() + ", camera=" + camera.toString());
                }

            }
        }
    }

    private class AutoFocusListener implements Camera.AutoFocusCallback {


        public AutoFocusListener() {
        }

        /**
         * Focus results are ignored; refocusing is driven only by the 1.5 s timer.
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    }

    private final class CameraErrorListener implements Camera.ErrorCallback {
        private CameraErrorListener() {
        }

        /**
         * Testing and clearing previewing under the manager's lock lets only the first error
         * during a preview act. Later errors, and errors while not previewing, return early.
         */
        @Override
        public void onError(final int error, Camera camera) {
            synchronized (CameraManager.this) {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_CameraManager", "onError error: " + error + " mPreviewing:" + CameraManager.this.previewing);
                if (!CameraManager.this.previewing) {
                    return;
                }
                CameraManager.this.previewing = false;
            }
            // Only unknown, evicted and server-died errors show the failure dialog. It is posted
            // to the main thread and skipped when the activity is finishing or destroyed. Other
            // codes only clear previewing.
            switch (error) {
                case Camera.CAMERA_ERROR_UNKNOWN:
                case Camera.CAMERA_ERROR_EVICTED:
                case Camera.CAMERA_ERROR_SERVER_DIED:
                    ThreadUtils.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraManager.this.activity != null && !CameraManager.this.activity.isFinishing() && !CameraManager.this.activity.isDestroyed()) {
                                CameraManager.this.activity.showScanFailedDialog();
                            }
                        }
                    });
                    break;
            }
        }
    }
}
