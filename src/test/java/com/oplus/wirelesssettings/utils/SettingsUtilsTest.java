/*
 * Checks two helpers. First, WLAN is unavailable only in airplane mode when Wi-Fi is not one of
 * the airplane-toggleable radios. Second, maskSensitiveText keeps a short prefix and suffix and
 * replaces the rest with stars. The airplane checks write the global settings between calls, so
 * their order matters.
 */
package com.oplus.wirelesssettings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void wlanIsUnavailableOnlyInAirplaneModeWithoutWifiAsToggleableRadio() {
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        // With airplane mode off and no list set, "wifi" already counts as toggleable, and WLAN is
        // available.
        assertTrue(SettingsUtils.isAirplaneToggleableRadio(context, "wifi"));
        assertFalse(CommonUtils.isWlanUnavailable(context));

        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        // With airplane mode on, WLAN stays available while "wifi" is in the comma-separated list.
        Settings.Global.putString(resolver, "airplane_mode_toggleable_radios", "bluetooth,wifi");
        assertFalse(CommonUtils.isWlanUnavailable(context));

        // Taking "wifi" out of the list is the one case here that makes WLAN unavailable.
        Settings.Global.putString(resolver, "airplane_mode_toggleable_radios", "bluetooth");
        assertTrue(CommonUtils.isWlanUnavailable(context));
    }

    @Test
    public void sensitiveTextKeepsOnlyItsEnds() {
        // Worked cases: the 8-character "AA:BB:CC" keeps 2 characters at each end and 4 stars,
        // "abcd" keeps 1 at each end, "ab" keeps only its first character, and an empty string
        // gives "EMPTY".
        assertEquals("AA****CC", WirelessLogUtils.maskSensitiveText("AA:BB:CC"));
        assertEquals("a**d", WirelessLogUtils.maskSensitiveText("abcd"));
        assertEquals("a*", WirelessLogUtils.maskSensitiveText("ab"));
        assertEquals("EMPTY", WirelessLogUtils.maskSensitiveText(""));
    }
}
