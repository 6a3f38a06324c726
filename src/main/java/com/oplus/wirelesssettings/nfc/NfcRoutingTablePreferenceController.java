/*
 * Controls the NFC routing table preference, which is shown only when NfcUtils reports payment
 * support. The base class handles the lifecycle.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.android.settingslib.core.lifecycle.Lifecycle;
import com.oplus.wirelesssettings.utils.NfcUtils;

public class NfcRoutingTablePreferenceController extends NfcBasePreferenceController {

    public NfcRoutingTablePreferenceController(Context context,Lifecycle lifecycle) {
        super(context, "nfc_routing_table",lifecycle);
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // mPreference is bound after the base display, using the same key given to the
        // constructor.
        mPreference = screen.findPreference("nfc_routing_table");
    }

    @Override
    public boolean isAvailable() {
        return NfcUtils.isPaymentSupported(mContext);
    }

}
