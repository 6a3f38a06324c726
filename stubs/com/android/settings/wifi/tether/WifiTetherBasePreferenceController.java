// Stand-in for AOSP Settings' WifiTetherBasePreferenceController: a hotspot-editor row controller that knows the WifiManager and tells its listener when the edited configuration changes.
package com.android.settings.wifi.tether;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.android.settings.core.BasePreferenceController;

public abstract class WifiTetherBasePreferenceController extends BasePreferenceController {

    public interface OnTetherConfigUpdateListener {
        void onTetherConfigUpdated();
    }

    protected final WifiManager mWifiManager;
    protected final OnTetherConfigUpdateListener mListener;

    public WifiTetherBasePreferenceController(Context context, String preferenceKey,
            OnTetherConfigUpdateListener listener) {
        super(context, preferenceKey);
        mWifiManager = context == null ? null : context.getSystemService(WifiManager.class);
        mListener = listener;
    }

    /** The hotspot rows are shown only where there is a Wi-Fi service to configure. */
    @Override
    public boolean isAvailable() {
        return mWifiManager != null && super.isAvailable();
    }
}
