/*
 * Checks that the NFC panel dialog's switch follows and drives the adapter. The NFC host starts
 * with NFC off and the panel activity shows its dialog. Each click on the switch must flip both
 * the adapter's state and the switch's checked state, in both directions.
 */
package com.oplus.wirelesssettings.nfc.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.nfc.NfcAdapter;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.oplus.wirelesssettings.HostNfc;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.R;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.search.SearchProvider;

@RunWith(RobolectricTestRunner.class)
public class NfcPanelActivityTest {

    @Test
    public void thePanelSwitchTurnsNfcOnAndOff() {
        // A new process: its own Application holds the app's context, not one of an earlier test.
        ReflectionHelpers.setStaticField(WirelessSettingsApp.class, "appContext", RuntimeEnvironment.getApplication());
        HostProviders.start(SearchProvider.class);
        // Starting with NFC off makes the switch unchecked at first, so the first click must turn
        // NFC on.
        final NfcAdapter adapter = HostNfc.start(false);
        Robolectric.buildActivity(NfcPanelActivity.class).setup();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final CompoundButton nfcSwitch = dialog.findViewById(R.id.nfcPanelSwitch);
        assertFalse(nfcSwitch.isChecked());

        // The adapter's state is read right after the click without idling the looper, so the
        // panel is expected to change it synchronously.
        nfcSwitch.performClick();
        assertTrue(adapter.isEnabled());
        assertTrue(nfcSwitch.isChecked());

        nfcSwitch.performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(nfcSwitch.isChecked());
    }
}
