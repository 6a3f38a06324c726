/*
 * Sends the two NFC broadcasts named by the action_318 and action_319 resources to the app's own
 * package and checks the settings they write. The first stores the default payment component. The
 * second stores the secure element channel and marks it as chosen by the user, but it ignores a
 * channel the device does not have.
 */
package com.oplus.wirelesssettings.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.R;

@RunWith(RobolectricTestRunner.class)
public class NfcReceiverTest {

    private static void send(Context context, Intent intent) {
        // setPackage limits delivery to this app's receivers, and idling runs them before the
        // caller asserts.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsTheDefaultPaymentServiceAndTheSecureElementChannelItIsTold() {
        final Context context = RuntimeEnvironment.getApplication();
        final ContentResolver resolver = context.getContentResolver();
        HostNfc.start(true);
        // Installs a payment-category service with one AID, so the component passed below refers
        // to a service the device has.
        final ComponentName wallet = HostNfc.installService("com.example.wallet", "Wallet",
                CardEmulation.CATEGORY_PAYMENT, "A0000000041010");

        send(context, new Intent(context.getString(R.string.action_318))
                .putExtra("nfc_payment_default_component", wallet));
        // The component is stored in its flattened "package/class" form.
        assertEquals(wallet.flattenToString(), Settings.Secure.getString(resolver, "nfc_payment_default_component"));

        send(context, new Intent(context.getString(R.string.action_319)).putExtra("nfc_multise_active", "SIM1"));
        assertEquals("SIM1", Settings.Global.getString(resolver, "nfc_multise_active"));
        // Storing the channel also sets the by-user flag to 1.
        assertEquals(1, Settings.Global.getInt(resolver, "nfc_multise_active_by_user", 0));

        // A channel the device does not have is not stored.
        send(context, new Intent(context.getString(R.string.action_319)).putExtra("nfc_multise_active", "SIM3"));
        assertEquals("SIM1", Settings.Global.getString(resolver, "nfc_multise_active"));
    }
}
