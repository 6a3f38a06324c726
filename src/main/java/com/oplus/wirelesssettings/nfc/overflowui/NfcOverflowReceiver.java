/*
 * Responds to the AID routing-table-full broadcast. If both feature flags allow it and the device
 * has an NFC adapter, it gets the NfcOverflowHelper, logs the table sizes and shows a toast. It
 * then opens NfcRoutingTableActivity only when that activity's static resumed flag is false. A
 * visible activity refreshes itself through its own receiver instead.
 */
package com.oplus.wirelesssettings.nfc.overflowui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.widget.Toast;

import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import nfc.overflow.NfcOverflowHelper;

public class NfcOverflowReceiver extends BroadcastReceiver {

    private void startNfcRoutingTableActivity(Context context) {
        WirelessLogUtils.logDebugIfEnabled("NfcOverflowReceiver","startNfcRoutingTableActivity");
        final Intent intent = new Intent(context, NfcRoutingTableActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.startActivitySafely(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            // A broadcast with no intent or no action is dropped before any feature checks.
            return;
        }
        String action = intent.getAction();
        WirelessLogUtils.logDebugIfEnabled("NfcOverflowReceiver","onReceive:" + action);
        if ("nfc.intent.action.AID_ROUTING_TABLE_FULL".equals(action)) {
            // Both feature flags must be on; if either is off, the broadcast is ignored.
            if (!FeatureOption.isShowNfcRoutingTable()) {
                return;
            }
            if (!FeatureOption.isNfcAidOverFlow()) {
                return;
            }
            NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter == null) {
                WirelessLogUtils.logDebugIfEnabled("NfcOverflowReceiver","=========NFC not supported!=========");
                return;
            }
            NfcOverflowHelper helper = NfcOverflowHelper.getInstance(context.getApplicationContext());

            // When the helper reports no support, it records a first overflow. The flow then
            // continues to the toast and activity launch either way.
            if (!helper.isSupported()) {
                helper.markFirstOverflow();
            }

            // These sizes are only logged; they do not change what happens next.
            int maxTableSize = helper.getMaxTableSize();
            int usedTableSize = helper.getUsedTableSize();
            WirelessLogUtils.logDebugIfEnabled("NfcOverflowReceiver","maxTableSize:" + maxTableSize +
                    ",usedTableSize:" + usedTableSize);
            ToastUtils.showToast(context, StringRes.nfc_routing_table_full_toast,Toast.LENGTH_LONG);
            // The flag is set true in the activity's onResume and false in its onPause.
            final boolean resumed = NfcRoutingTableActivity.isActivityResumed();
            if (!resumed) {
                startNfcRoutingTableActivity(context);
            }
        }
    }
}
