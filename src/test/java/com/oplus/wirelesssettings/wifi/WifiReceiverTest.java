/*
 * Checks that the broadcast action WirelessConfig gives for entry 328 switches wireless display
 * off only when its wfd_off extra is exactly "wfd_off". The global wifi_display_on setting is set
 * to 1. A broadcast with another extra value leaves it at 1, and one with "wfd_off" sets it to 0.
 */
package com.oplus.wirelesssettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brand.config.WirelessConfig;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {
    @Test
    public void wfdOffTurnsWirelessDisplayOff() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        String action = WirelessConfig.getActionFromConfig(context, 328);

        Settings.Global.putInt(resolver, "wifi_display_on", 1);
        context.sendBroadcast(new Intent(action).putExtra("wfd_off", "keep"));
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 tells a missing setting apart from 0 or 1.
        assertEquals(1, Settings.Global.getInt(resolver, "wifi_display_on", -1));

        context.sendBroadcast(new Intent(action).putExtra("wfd_off", "wfd_off"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_display_on", -1));
    }
}
