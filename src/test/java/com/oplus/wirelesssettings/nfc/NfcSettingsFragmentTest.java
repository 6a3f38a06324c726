package com.oplus.wirelesssettings.nfc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.preference.TwoStatePreference;

import com.android.settings.SettingsActivity;
import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostPackageManager;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NfcSettingsFragmentTest {

    @Test
    public void theSwitchFollowsTheAdapterAndTurnsNfcOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        HostProviders.start(SearchProvider.class);
        NfcAdapter adapter = HostNfc.start(true);
        HostPackageManager.acceptPackageMonitors(context);

        Intent intent = new Intent("android.settings.NFC_SETTINGS")
                .setClassName(context, SettingsActivity.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NfcSettingsFragment fragment = (NfcSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds2.fragmentContainer);
        TwoStatePreference nfcSwitch = fragment.findPreference("nfc_switch");
        assertTrue(nfcSwitch.isChecked());

        nfcSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
        assertFalse(nfcSwitch.isChecked());

        nfcSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        assertTrue(nfcSwitch.isChecked());
    }
}
