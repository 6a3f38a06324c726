/*
 * Opens the NFC settings page with NFC on, a payment service installed and the routing table
 * marked as overflowed once. It then turns the switch off and on, checking the adapter, the switch
 * and the dependent rows, and finally follows the routing table row to its activity.
 */
package com.oplus.wirelesssettings.nfc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.nfc.overflowui.NfcRoutingTableActivity;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import nfc.overflow.NfcOverflowHelper;

@RunWith(RobolectricTestRunner.class)
public class NfcSettingsFragmentTest {

    @Test
    public void theSwitchTurnsNfcOffAndOnAndTheRowsFollowAndOpenTheirPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        NfcAdapter adapter = HostNfc.start(true);
        // The routing table has overflowed once, with a payment service on the device.
        Settings.Global.putInt(context.getContentResolver(), "com.oplus.wirelesssettings.show_nfc_routing_table", 1);
        // Both statics are cleared so FeatureOption and NfcOverflowHelper take their values from
        // the setting just written and not from an earlier test.
        ReflectionHelpers.setStaticField(FeatureOption.class, "nfcRoutingTable", null);
        ReflectionHelpers.setStaticField(NfcOverflowHelper.class, "sInstance", null);
        HostNfc.installService("com.example.bank", "Bank", CardEmulation.CATEGORY_PAYMENT, "A0000000031010");
        // The overflow is marked after the service is installed, matching the state described
        // above.
        NfcOverflowHelper.getInstance(context).markFirstOverflow();

        NfcSettingsFragment fragment = HostRouter.open(new Intent("android.settings.NFC_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        TwoStatePreference nfcSwitch = fragment.findPreference("nfc_switch");
        assertTrue(nfcSwitch.isChecked());

        // The adapter change settles on the main looper, so each click is followed by an idle
        // before the checks.
        nfcSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
        assertFalse(nfcSwitch.isChecked());

        nfcSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        assertTrue(nfcSwitch.isChecked());
        // With NFC back on, the dependent rows must be enabled again.
        assertTrue(fragment.findPreference("nfc_notification_dontdisturb").isEnabled());
        Preference routingTable = fragment.findPreference("nfc_routing_table");
        assertTrue(routingTable.isEnabled());

        routingTable.performClick();
        // follow resolves the intent started by the row click into the routing table activity.
        assertTrue(HostRouter.follow(shadowOf(fragment.requireActivity()).getNextStartedActivity())
                instanceof NfcRoutingTableActivity);
    }
}
