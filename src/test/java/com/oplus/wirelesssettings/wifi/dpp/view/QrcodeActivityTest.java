package com.oplus.wirelesssettings.wifi.dpp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {QrcodeActivityTest.FrameCamera.class, QrcodeActivityTest.FrameEncoder.class,
        QrcodeActivityTest.FrameRotator.class})
public class QrcodeActivityTest {
    /** What the camera sees. */
    static BitMatrix scene;

    @Test
    public void scannedWifiCodeIsSentToBeConnected() throws Exception {
        HostProviders.start(SearchProvider.class);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        String code = "WIFI:S:Cafe;T:WPA;P:latte123;;";
        scene = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);

        QrcodeActivity activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(ResourceIds2.surface_view)).getHolder();
        for (SurfaceHolder.Callback callback
                : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Intent sent = null;
        for (int i = 0; i < 300 && sent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent intent : broadcasts) {
                if ("action.result.qr.code.scan".equals(intent.getAction())) {
                    sent = intent;
                }
            }
        }
        assertEquals(code, sent.getStringExtra("rawResult"));
        assertTrue(activity.isFinishing());
    }

    /** The camera: each one-shot preview request gets a frame (NV21) of the scene. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            if (callback == null || scene == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            int left = (size.width - scene.getWidth()) / 2;
            int top = (size.height - scene.getHeight()) / 2;
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    boolean dark = x >= left && y >= top && x - left < scene.getWidth()
                            && y - top < scene.getHeight() && scene.get(x - left, y - top);
                    frame[y * size.width + x] = (byte) (dark ? 16 : 235);
                }
            }
            callback.onPreviewFrame(frame, camera);
        }
    }

    /** The device's image encoder: the frame's luma as a lossless image. */
    @Implements(YuvImage.class)
    public static class FrameEncoder {
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            byte[] yuv = image.getYuvData();
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    out.getRaster().setSample(x, y, 0, yuv[(rect.top + y) * image.getWidth() + rect.left + x] & 0xff);
                }
            }
            try {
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
            RectF bounds = new RectF(0, 0, width, height);
            matrix.mapRect(bounds);
            int outWidth = Math.round(bounds.width());
            int outHeight = Math.round(bounds.height());
            Matrix inverse = new Matrix();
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
                    if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                        out[j * outWidth + i] = in[sy * width + sx];
                    }
                }
            }
            return Bitmap.createBitmap(out, outWidth, outHeight, src.getConfig());
        }
    }
}
