/*
 * Subclasses BaseNfcEnabler, whose NFC state callbacks arrive in handleNfcStateChanged. The
 * PaymentSettings passed in is the screen that each state enables, disables or finishes.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.android.settings.nfc.BaseNfcEnabler;
import com.android.settings.nfc.PaymentSettings;

/**
 * Enables or disables the payment settings screen as the NFC state changes,
 * and closes it when NFC is off or turning off.
 */
public class NfcStatePreferenceEnabler extends BaseNfcEnabler {

    private final PaymentSettings paymentSettings;

    public NfcStatePreferenceEnabler(Context context, PaymentSettings paymentSettings) {
        super(context);
        this.paymentSettings = paymentSettings;
    }

    @Override
    protected void handleNfcStateChanged(int newState) {
        // Without a context the callback does nothing, and the screen keeps its last enabled
        // state.
        if (mContext == null) {
            return;
        }
        switch (newState) {
            case NfcAdapter.STATE_ON:
                paymentSettings.getPreferenceScreen().setEnabled(true);
                break;
            case NfcAdapter.STATE_TURNING_ON:
                // The screen stays disabled while NFC is turning on, until STATE_ON re-enables it.
                paymentSettings.getPreferenceScreen().setEnabled(false);
                break;
            case NfcAdapter.STATE_OFF:
            case NfcAdapter.STATE_TURNING_OFF:
                paymentSettings.finish();
                break;
            // Any state not listed above leaves the screen disabled rather than finishing it.
            default:
                paymentSettings.getPreferenceScreen().setEnabled(false);
                break;
        }
    }
}
