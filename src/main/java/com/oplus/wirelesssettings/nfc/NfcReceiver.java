/*
 * Handles two broadcasts whose action strings come from WirelessConfig under keys 318 and 319. The
 * first sets the default NFC payment app from a component extra through PaymentBackend. The second
 * stores a chosen secure-element channel in global settings. Any other action, or a null context
 * or intent, is only logged.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.settings.nfc.PaymentBackend;
import brand.config.WirelessConfig;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class NfcReceiver extends BroadcastReceiver {
    private PaymentBackend paymentBackend;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcReceiver", "context or intent is null");
            return;
        }
        String action = intent.getAction();
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcReceiver", "action=" + action);
        // The configured action is the receiver of equals, so a null action matches neither
        // branch.
        if (WirelessConfig.getActionFromConfig(context, 318).equals(action)) {
            ComponentName defaultComponentName =
                (ComponentName) IntentUtils.getParcelableExtra(intent, "nfc_payment_default_component");
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcReceiver", "need set defaultComponentName=" + defaultComponentName);
            // A new PaymentBackend is built for each broadcast, and the field holds only the most
            // recent one.
            paymentBackend = new PaymentBackend(context);
            paymentBackend.setDefaultPaymentApp(defaultComponentName);
        } else if (WirelessConfig.getActionFromConfig(context, 319).equals(action)) {
            String nfcChannel = IntentUtils.getStringExtra(intent, "nfc_multise_active");
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcReceiver", "need set nfcChannel=" + nfcChannel);
            // Only these four channel names are written. Any other value, including a missing
            // extra, leaves the settings unchanged.
            if ("Embedded SE".equals(nfcChannel) || "HCE".equals(nfcChannel) || "SIM1".equals(nfcChannel) || "SIM2".equals(nfcChannel)) {
                // The user flag is written before the channel value.
                Settings.Global.putInt(context.getContentResolver(), "nfc_multise_active_by_user", 1);
                Settings.Global.putString(context.getContentResolver(), "nfc_multise_active", nfcChannel);
            }
        }
    }


}
