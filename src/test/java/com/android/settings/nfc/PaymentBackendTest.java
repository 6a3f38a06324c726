package com.android.settings.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.nfc.cardemulation.CardEmulation;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.wirelesssettings.HostNfc;

@RunWith(RobolectricTestRunner.class)
public class PaymentBackendTest {

    @Test
    public void listsTheHostsPaymentServicesAndMakesTheChosenOneDefault() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ContentResolver resolver = context.getContentResolver();
        HostNfc.start(true);
        final ComponentName wallet = HostNfc.installService("com.example.wallet", "Wallet",
                CardEmulation.CATEGORY_PAYMENT, "A0000000041010");
        final ComponentName bank = HostNfc.installService("com.example.bank", "Bank",
                CardEmulation.CATEGORY_PAYMENT, "A0000000031010");
        HostNfc.installService("com.example.transit", "Transit", CardEmulation.CATEGORY_OTHER, "F000000001");

        final PaymentBackend backend = new PaymentBackend(context);
        final LinkedBlockingQueue<Boolean> changes = new LinkedBlockingQueue<>();
        backend.registerCallback(() -> changes.add(true));
        backend.onResume(resolver);
        assertTrue(changes.poll(10, TimeUnit.SECONDS));

        List<PaymentBackend.PaymentAppInfo> apps = backend.getPaymentAppInfos();
        assertEquals(2, apps.size());
        for (PaymentBackend.PaymentAppInfo app : apps) {
            assertFalse(app.isDefault);
            assertTrue(app.componentName.equals(wallet) ? "Wallet".contentEquals(app.caption)
                    : app.componentName.equals(bank) && "Bank".contentEquals(app.caption));
        }
        assertEquals("", backend.getDefaultAppName());

        backend.setDefaultPaymentApp(bank);
        assertEquals(bank, backend.getDefaultPaymentApp().componentName);
        backend.refresh();
        assertTrue(changes.poll(10, TimeUnit.SECONDS));
        assertEquals(bank, backend.getPaymentAppInfo().componentName);
        assertEquals("Bank", backend.getDefaultAppName());
        backend.onPause(resolver);
    }
}
