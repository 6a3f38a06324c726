package com.oplus.wirelesssettings.nfc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;

import androidx.preference.TwoStatePreference;

import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.HostRouter;
import com.oplus.wirelesssettings.search.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcSettingsFragmentTest {

    @Test
    public void theSwitchFollowsTheAdapterAndTurnsNfcOffAndOn() {
        HostProviders.start(SearchProvider.class);
        NfcAdapter adapter = HostNfc.start(true);

        NfcSettingsFragment fragment = HostRouter.open(new Intent("android.settings.NFC_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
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
