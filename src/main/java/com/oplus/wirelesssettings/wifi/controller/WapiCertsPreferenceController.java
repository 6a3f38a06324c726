/*
 * Shows the "wapi_cert_install" preference unless DeviceCapability reports SIM-lock mode. On click
 * it launches a certificate-install activity found by a configured action and package, passing a
 * "certificate_install_usage" extra of "wifi". When ScreenUtils.showToastInSplitScreen returns
 * true, the click is consumed without launching anything. The KeyStore is read only to log its
 * state.
 */
package com.oplus.wirelesssettings.wifi.controller;

import wifi.DeviceCapability;

import android.content.Context;
import android.content.Intent;
import android.security.KeyStore;

import androidx.preference.Preference;

import com.android.settings.core.BasePreferenceController;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.ScreenUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import brand.config.WirelessConfig;

/**
 * WAPI Cert Controller.
 */

public class WapiCertsPreferenceController extends BasePreferenceController {
    private static final String TAG = "WS_WLAN_" + WapiCertsPreferenceController.class.getSimpleName();

    /**
     * Fetched once per controller. If it were null, the key check below would fail and the click
     * would fall through to the base class.
     */
    private final KeyStore keyStore = KeyStore.getInstance();

    public WapiCertsPreferenceController(Context context) {
        super(context, "wapi_cert_install");
    }

    private void startCertCopy() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "startCertCopy");
        Intent intent = new Intent(WirelessConfig.getActionFromConfig(mContext, 508));
        intent.setPackage(WirelessConfig.getPkgNameFromConfig(mContext, 12));
        intent.putExtra("certificate_install_usage", "wifi");
        CommonUtils.startActivitySafely(mContext, intent);
    }

    @Override
    public boolean handlePreferenceTreeClick(Preference preference) {
        if (keyStore != null && "wapi_cert_install".equals(preference.getKey())) {
            // When this returns true the click is still reported as handled, but no activity
            // starts and the base class never sees it.
            if (ScreenUtils.showToastInSplitScreen(
                    mContext, mContext.getString(StringRes.SPLIT_SCREEN_TOAST))) {
                return true;
            }
            WirelessLogUtils.logDebugIfEnabled(TAG, "keyStore-state:" + keyStore.state());
            startCertCopy();
            return true;
        }
        return super.handlePreferenceTreeClick(preference);
    }

    @Override
    public boolean isAvailable() {
        return !DeviceCapability.isSimLockModeEnabled();
    }
}
