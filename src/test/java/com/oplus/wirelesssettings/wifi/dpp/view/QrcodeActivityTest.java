/*
 * Exercises the QR scanner QrcodeActivity against a shadowed camera. A static BitMatrix, scene,
 * holds what the camera sees. FrameCamera turns it into preview frames, FrameEncoder encodes
 * frames without loss, and FrameRotator rotates bitmaps with their pixels. scan() sets the scene,
 * builds the activity and fires the surface callbacks so the camera opens. runUntil() then sleeps
 * and advances the main looper until a condition holds, since the scanning also runs outside that
 * looper. The tests cover joining a plain Wi-Fi code and a DPP code, offering the connected
 * network from add-device mode, refusing other codes, the Easy Connect URI page, and the scan
 * process's exit.
 */
package com.oplus.wirelesssettings.wifi.dpp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.android.settings.SettingsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostWifiManager;
import com.oplus.wirelesssettings.QrScanProcessManager;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.dpp.WifiDppConfiguratorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import kotlin.Lazy;

import wifi.DeviceCapability;

/**
 * The three nested shadows below replace the camera, the YUV encoder and the matrix form of
 * Bitmap.createBitmap in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {QrcodeActivityTest.FrameCamera.class, QrcodeActivityTest.FrameEncoder.class,
        QrcodeActivityTest.FrameRotator.class})
public class QrcodeActivityTest {
    // A DPP code used both as scan content and as the Easy Connect URI; it is only ever compared
    // as whole text.
    private static final String DPP = "DPP:I:SN=4774LH2b4044;M:010203040506;K:MDkwEwYHKoZIzj0CAQYIKoZIzj0"
            + "DAQcDIgADURzxmttZoIRIPWGoQMV00XHWCAQIhXruVWOz0NjlkIA=;;";
    /** What the camera sees. */
    static BitMatrix scene;
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = context.getSystemService(WifiManager.class);

    @Before
    public void setUp() {
        // Each test is a new process: the view-model factory and the Wi-Fi manager holder keep no
        // earlier test's Application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DeviceCapability.class, "wifiManager", null);
        HostProviders.start(SearchProvider.class);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registers camera 0 as back-facing with orientation 90 for the scanner to find.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the scanner (restored to saved) with the code before its camera. */
    private static QrcodeActivity scan(String code, Intent intent, Bundle saved) throws Exception {
        // The 200 x 200 matrix is set before the activity starts, so the first preview request
        // already has a code to show.
        scene = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        ActivityController<QrcodeActivity> controller = Robolectric.buildActivity(QrcodeActivity.class, intent);
        // setup(saved) restores the activity from the bundle, which is how add-device mode is
        // entered below.
        QrcodeActivity activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(ResourceIds2.surface_view)).getHolder();
        // The shadow surface never reports creation by itself; calling each surfaceCreated lets
        // the activity open the camera. The list is copied first in case a callback changes the
        // registered callbacks while it is walked.
        for (SurfaceHolder.Callback callback
                : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms sleep plus 10 ms of main-looper time, about 10 s each. It
        // then returns even if done is still false, and the caller's assertions report that.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static Dialog runUntilDialog() throws InterruptedException {
        // Returns null if no dialog appeared in time.
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void codesScannedFromTheWifiListConnect() throws Exception {
        Intent list = new Intent("android.settings.WIFI_SETTINGS")
                .setClassName(context, SettingsActivity.class.getName());
        // The scan item in the Wi-Fi list's toolbar is triggered, and the intent it starts opens
        // the scanner, so the test follows that entry path.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, list).setup().get();
        ((Toolbar) settings.findViewById(ResourceIds2.toolbar)).getMenu()
                .performIdentifierAction(ResourceIds2.scanEntry, 0);

        Intent opened = shadowOf(settings).getNextStartedActivity();
        QrcodeActivity scanner = scan("WIFI:S:Cafe;T:WPA;P:latte123;;", opened, null);
        // The wait ends as soon as any configuration is saved from the scanned code.
        runUntil(() -> !wifiManager.getConfiguredNetworks().isEmpty());
        assertTrue(scanner.isFinishing());
        WifiConfiguration saved = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", saved.SSID);
        assertEquals("\"latte123\"", saved.preSharedKey);
        // The network enabled last is the one just saved.
        assertEquals(saved.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);

        // A DPP code: this device joins as enrollee, and the list takes the code as joined.
        HostWifiManager host = Shadow.extract(wifiManager);
        QrcodeActivity enrollee = scan(DPP, new Intent(), null);
        // The DPP code ends in the manager's Easy Connect enrollee call. HostWifiManager records
        // the URI, a network id of -1 and the callback.
        runUntil(() -> host.easyConnectCallback != null);
        assertEquals(DPP, host.easyConnectUri);
        assertEquals(-1, host.easyConnectNetworkId);
        // Reporting enrollee success with the saved id finishes the scanner without showing a
        // toast.
        host.easyConnectCallback.onEnrolleeSuccess(saved.networkId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enrollee.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Opens the scanner in add-device mode, on the DPP code, while Wi-Fi is connected. */
    private QrcodeActivity scanInAddDeviceModeOnWifi() throws Exception {
        // Wi-Fi is reported as the active connected network, and CurrentMenuIndex 1 in the saved
        // bundle restores the scanner on its second menu entry.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Bundle addDevice = new Bundle();
        addDevice.putInt("CurrentMenuIndex", 1);
        return scan(DPP, new Intent(), addDevice);
    }

    @Test
    public void dppCodeInAddDeviceModeIsOfferedTheConnectedNetwork() throws Exception {
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"homepass\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The new id becomes the connection's network id, so the connected network is a saved
        // WPA-PSK one.
        int id = wifiManager.addNetwork(home);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(id);
        shadowOf(wifiManager).setConnectionInfo(info);
        QrcodeActivity scanner = scanInAddDeviceModeOnWifi();
        ((AlertDialog) runUntilDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HostWifiManager host = Shadow.extract(wifiManager);
        assertEquals(DPP, host.easyConnectUri);
        assertEquals(id, host.easyConnectNetworkId);
        // Reporting configurator success finishes the scanner.
        host.easyConnectCallback.onConfiguratorSuccess(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void addDeviceModeScansOnWhenTheConnectedNetworkIsNotSaved() throws Exception {
        QrcodeActivity scanner = scanInAddDeviceModeOnWifi();
        // Waits until the private mAddDevice field is set before the scene changes.
        runUntil(() -> ReflectionHelpers.getField(scanner, "mAddDevice") != null);
        // No saved network to offer: scanning goes on and reads the next code.
        scene = new QRCodeWriter().encode("https://example.com/menu", BarcodeFormat.QR_CODE, 200, 200);
        // The next code is read and reported as invalid, so scanning went on after the DPP code
        // found no saved network to offer.
        TextView title = runUntilDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(context.getString(R.string.qrcode_invalid_title), title.getText().toString());
    }

    @Test
    public void codeThatIsNoWifiCodeIsReported() throws Exception {
        QrcodeActivity scanner = scan("https://example.com/menu", new Intent(), null);
        TextView title = runUntilDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(context.getString(R.string.qrcode_invalid_title), title.getText().toString());
        // An invalid code only shows the dialog; the scanner stays open.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void easyConnectUriIsShownAndAnyOtherRefused() {
        Intent uri = new Intent("android.settings.PROCESS_WIFI_EASY_CONNECT_URI", Uri.parse(DPP));
        // Opened with the Easy Connect action, the configurator page shows a DPP URI as its
        // subtitle and stays open. A non-DPP URI makes it finish during setup.
        Activity page = Robolectric.buildActivity(WifiDppConfiguratorActivity.class, uri).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(DPP, ((TextView) page.findViewById(R.id.subtitle_text)).getText().toString());
        uri.setData(Uri.parse("https://example.com/menu"));
        assertTrue(Robolectric.buildActivity(WifiDppConfiguratorActivity.class, uri).setup().get().isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanProcessStartsAndExitsOnlyWithNoScannerOpen() {
        WirelessLogUtils.qeAssert = true;
        // The ":qrscan" process name makes Application.onCreate take the scan-process path, whose
        // first log under WS_QrScanApp is "init". qeAssert is set only around that call and reset
        // to null afterwards.
        ShadowApplication.setProcessName("com.oplus.wirelesssettings:qrscan");
        ((Application) context).onCreate();
        WirelessLogUtils.qeAssert = null;
        assertEquals("init", ShadowLog.getLogsForTag("WS_QrScanApp").get(0).msg);

        // exitHandler is a Kotlin Lazy whose getValue() creates the Handler if needed. A what-1
        // message is pending after the last scanner is destroyed and removed once a new scanner is
        // created.
        Handler exit = ((Lazy<Handler>) ReflectionHelpers.getStaticField(QrScanProcessManager.class,
                "exitHandler")).getValue();
        Robolectric.buildActivity(QrcodeActivity.class).setup().destroy();
        assertTrue(exit.hasMessages(1));
        Robolectric.buildActivity(QrcodeActivity.class).create();
        assertFalse(exit.hasMessages(1));
    }

    /** The camera: each one-shot preview request gets a frame (NV21) of the scene. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, used for its preview size and handed back to the
         * callback.
         */
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            // A null callback only clears the request, as in ShadowCamera; with no scene there is
            // nothing to deliver.
            if (callback == null || scene == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 is a full luma plane followed by a half-size interleaved chroma plane,
            // width*height*3/2 bytes; for example, 640 x 480 gives 460800. Filling with 128 makes
            // the chroma neutral, so only luma carries the picture.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            // The scene is centred: a 640-wide preview and a 200-wide matrix give left = 220.
            int left = (size.width - scene.getWidth()) / 2;
            int top = (size.height - scene.getHeight()) / 2;
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Set modules become luma 16 and everything else 235, video black and white;
                    // pixels outside the matrix count as white.
                    boolean dark = x >= left && y >= top && x - left < scene.getWidth()
                            && y - top < scene.getHeight() && scene.get(x - left, y - top);
                    frame[y * size.width + x] = (byte) (dark ? 16 : 235);
                }
            }
            // The frame is delivered synchronously, one per one-shot request.
            callback.onPreviewFrame(frame, camera);
        }
    }

    /** The device's image encoder: the frame's luma as a lossless image. */
    @Implements(YuvImage.class)
    public static class FrameEncoder {
        /**
         * The YuvImage being compressed; its data is NV21 with the image width as row stride.
         */
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // Only the rect's luma goes into an 8-bit grey image. Pixel (x, y) reads index
            // (rect.top + y) * width + rect.left + x, masked with 0xff because Java bytes are
            // signed: 235 is stored as -21.
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            byte[] yuv = image.getYuvData();
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    out.getRaster().setSample(x, y, 0, yuv[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff);
                }
            }
            try {
                // PNG keeps every grey value exactly, and the quality argument is not used; a
                // write error returns false.
                return ImageIO.write(out, "png", stream);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Robolectric's bitmaps keep no pixels through a matrix; this one maps them. */
    @Implements(Bitmap.class)
    public static class FrameRotator extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height,
                Matrix matrix, boolean filter) {
            // The output size is the source rectangle's bounds after mapping; a 90-degree turn of
            // 200 x 100 gives 100 x 200.
            RectF bounds = new RectF(0, 0, width, height);
            matrix.mapRect(bounds);
            int outWidth = Math.round(bounds.width());
            int outHeight = Math.round(bounds.height());
            Matrix inverse = new Matrix();
            // Each output pixel centre is mapped back through the inverse matrix and sampled
            // nearest-neighbour. bounds.left and bounds.top are added because the mapped bounds
            // need not start at 0.
            matrix.invert(inverse);
            int[] in = new int[width * height];
            src.getPixels(in, 0, width, x, y, width, height);
            int[] out = new int[outWidth * outHeight];
            float[] point = new float[2];
            for (int j = 0; j < outHeight; j++) {
                for (int i = 0; i < outWidth; i++) {
                    point[0] = i + bounds.left + 0.5f;
                    point[1] = j + bounds.top + 0.5f;
                    inverse.mapPoints(point);
                    int sx = (int) Math.floor(point[0]);
                    int sy = (int) Math.floor(point[1]);
                    // Points that fall outside the source keep 0, a transparent pixel.
                    if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                        out[j * outWidth + i] = in[sy * width + sx];
                    }
                }
            }
            // The filter flag is not used; the result keeps the source's config.
            return Bitmap.createBitmap(out, outWidth, outHeight, src.getConfig());
        }
    }
}
