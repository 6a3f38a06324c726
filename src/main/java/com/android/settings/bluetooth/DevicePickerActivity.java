/*
 * Hosts the Bluetooth device picker fragment. On CTS builds it instead forwards to another
 * activity named in configuration and finishes. Between onStart and onStop it listens for
 * ACTION_CLOSE_SYSTEM_DIALOGS and records whether the reason was the home key or recent apps. When
 * that flag is set, onStop finishes the picker instead of leaving it stopped in the background.
 */
package com.android.settings.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import brand.config.WirelessConfig;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.dependent.BaseResetActivity;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.NavBarUtils;
import com.oplus.wirelesssettings.LayoutRes;

public final class DevicePickerActivity extends BaseResetActivity {

    private static final String TAG = "WS_BT_DevicePickerActivity";

    /**
     * Set by the receiver and read in onStop; nothing in this activity clears it.
     */
    private boolean mIsHomeKeyClicked = false;

    private final BroadcastReceiver mHomeKeyEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String reason = IntentUtils.getStringExtra(intent, "reason");
                WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive" + action + "reason = " + reason);
                // Any other reason, or no reason extra, leaves the flag unchanged.
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    mIsHomeKeyClicked = true;
                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The CTS branch returns before any layout or fragment is set up.
        if (CommonUtils.isCtsVersion(this)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "transit to Settings's DevicePickerActivity on CTS.");
            Intent i = new Intent();
            i.setAction(WirelessConfig.getActionFromConfig(this, 505));
            i.setPackage(WirelessConfig.getPkgNameFromConfig(this, 10));
            CommonUtils.startActivitySafely(this, i);
            finish();
            return;
        }

        // Hide non-system overlay windows.
        getWindow().addSystemFlags(524288);
        setContentView(LayoutRes.device_picker_activity);
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        NavBarUtils.applyNavBarStyle(this);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding another would duplicate it.
        if (savedInstanceState == null) {
            DevicePickerFragment devicePicker = new DevicePickerFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(ResourceIds2.fragment_container, devicePicker)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStart");
        registerReceiver(mHomeKeyEventBroadcastReceiver, new
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStop() {
        super.onStop();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop");
        // Unregistering here pairs with the registration in onStart, so each start and stop cycle
        // registers the receiver once.
        unregisterReceiver(mHomeKeyEventBroadcastReceiver);
        if (mIsHomeKeyClicked) {
            finish();
        }
    }
}
