/*
 * Checks the Wi-Fi QR sharing flow by reading the shown code back out of the dialog's image. The
 * first test sends the generator action to WifiDppConfiguratorActivity. That activity finishes and
 * starts WifiQrCodeShareActivity, whose dialog must hold the WIFI: text built from the extras. The
 * second test starts the share activity directly on a secured device and checks that the password
 * appears only after the biometric prompt succeeds. decodeShownQrCode() waits for the image and
 * decodes its pixels with ZXing.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.search.SearchProvider;
import com.oplus.wirelesssettings.wifi.dpp.WifiDppConfiguratorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiQrCodeShareActivityTest {
    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
    }

    @Test
    public void generatorIntentShowsTheNetworkAsQrCode() throws Exception {
        Intent generator = new Intent("android.settings.WIFI_DPP_CONFIGURATOR_QR_CODE_GENERATOR")
                .putExtra("ssid", "Home;Net").putExtra("security", "WPA").putExtra("preSharedKey", "s3cret!");
        Activity configurator = Robolectric.buildActivity(WifiDppConfiguratorActivity.class, generator).setup().get();
        // The configurator only forwards: it is already finishing after setup, and the intent it
        // started is used as is to launch the share activity.
        assertTrue(configurator.isFinishing());
        Intent share = shadowOf(configurator).getNextStartedActivity();
        assertEquals(WifiQrCodeShareActivity.class.getName(), share.getComponent().getClassName());

        Robolectric.buildActivity(WifiQrCodeShareActivity.class, share).setup();
        assertEquals("WIFI:S:Home\\;Net;T:WPA;P:s3cret!;;", decodeShownQrCode());
    }

    @Test
    public void passwordIsShownOnlyAfterTheLockScreenCheck() throws Exception {
        // The user has a PIN: the password is behind the lock screen's prompt.
        Context context = RuntimeEnvironment.getApplication();
        // With the keyguard secure and show.psd.directly false, the dialog first shows the
        // show_password label, though the code itself contains the password.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Intent share = new Intent(context, WifiQrCodeShareActivity.class)
                .putExtra("qr_code_content", "WIFI:S:Office;T:SAE;P:pass word;;").putExtra("ssid", "Office")
                .putExtra("password", "pass word").putExtra("show.psd.directly", false);
        Robolectric.buildActivity(WifiQrCodeShareActivity.class, share).setup();
        assertEquals("WIFI:S:Office;T:SAE;P:pass word;;", decodeShownQrCode());

        TextView password = ShadowDialog.getLatestDialog().findViewById(R.id.password);
        assertEquals(context.getString(R.string.show_password), password.getText().toString());
        password.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click alone does not reveal the password; the prompt has not yet answered.
        assertFalse(password.getText().toString().contains("pass word"));

        // Only a successful authentication of the current biometric session puts the password into
        // the view.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(password.getText().toString().contains("pass word"));
    }

    private static String decodeShownQrCode() throws Exception {
        ImageView qrView = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_img);
        // The image may be set by work outside the main looper, so this sleeps 10 ms and drains
        // the main looper up to 200 times, about 2 s, until a BitmapDrawable is shown.
        for (int i = 0; i < 200 && !(qrView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row with the width as stride.
        // RGBLuminanceSource turns them into grey levels, and HybridBinarizer turns those into
        // black and white for QRCodeReader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
