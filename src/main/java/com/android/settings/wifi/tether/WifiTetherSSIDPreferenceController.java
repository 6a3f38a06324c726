/*
 * Backs the hotspot name field. displayPreference binds the loading input preference and attaches
 * a 32-byte ByteLimitTextWatcher, whose callback copies the field content into mSSID and notifies
 * the tether-config listener. The security controller's callbacks set the IME action and box mode
 * for open or secured security. onUpdateConfig also loads the SSID from the config, replacing it
 * with the device tether name when that name check applies. The loading and error methods call the
 * preference directly, so they require displayPreference to have bound it first.
 */
package com.android.settings.wifi.tether;

import android.app.sdksandbox.LogUtil;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceScreen;

import com.oplus.wirelesssettings.dependent.ByteLimitTextWatcher;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.widget.COUILoadingInputPreference;

public class WifiTetherSSIDPreferenceController extends WifiTetherBasePreferenceController
        implements WifiTetherSecurityPreferenceController.Callback,
        ByteLimitTextWatcher.AfterTextChangedListener {
    private static final String TAG = "WS_WLAN_WifiTetherSSIDPreferenceController";
    public static final String KEY = "ssid";
    /**
     * Byte limit handed to ByteLimitTextWatcher for the SSID field.
     */
    private static final int BYTE_SSID = 32;

    private String mSSID = "";
    private COUILoadingInputPreference mSSIDPreference;

    public WifiTetherSSIDPreferenceController(Context context,
            OnTetherConfigUpdateListener listener) {
        super(context, KEY, listener);
    }

    private void addEditTextListener() {
        if (null == mSSIDPreference) {
            return;
        }
        final EditText editText = mSSIDPreference.getEditText();
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new ByteLimitTextWatcher(BYTE_SSID, mSSIDPreference, this));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Takes the text from the preference, so getSSID returns what the field shows after each
        // edit.
        mSSID = CommonUtils.getContentText(mSSIDPreference);
        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        if (null != mPreference && mPreference instanceof COUILoadingInputPreference) {
            mSSIDPreference = (COUILoadingInputPreference) mPreference;
        }
        addEditTextListener();
    }

    public String getSSID() {
        return mSSID;
    }

    /**
     * Requires mSSIDPreference to be bound by displayPreference.
     */
    public void hideLoadingView() {
        mSSIDPreference.hideLoading();
    }

    @Override
    public void onSelectSecurityType(boolean isOpenSecurity) {
        if (null == mSSIDPreference || null == mSSIDPreference.getEditText()) {
            return;
        }
        // With open security there is no password field after the SSID, so the keyboard shows
        // Done; otherwise it shows Next, which moves to the password field.
        if (isOpenSecurity) {
            mSSIDPreference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            mSSIDPreference.getEditText().setBoxBackgroundMode(3);
        } else {
            mSSIDPreference.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mSSIDPreference.getEditText().setBoxBackgroundMode(1);
        }
    }

    @Override
    public void onUpdateConfig(boolean isOpenSecurity, SoftApConfiguration config) {
        if (null == mSSIDPreference || null == config) {
            return;
        }
        mSSID = config.getSsid();
        // When the name check is enabled and the hotspot name is illegal, the device tether name
        // replaces the config SSID; if that name is null, the config SSID is kept.
        if (VerifyDeviceNameHelper.shouldVerifyDeviceName() && VerifyDeviceNameHelper.isHotSpotNameIllegal()) {
            LogUtil.d(TAG, "getWifiConfiguration: set user choose name");
            mSSID = VerifyDeviceNameHelper.getDeviceTetherName() != null ?
                    VerifyDeviceNameHelper.getDeviceTetherName() : mSSID;
        }
        mSSIDPreference.setContent(mSSID);
        if (isOpenSecurity) {
            // Focus goes to the SSID only when security is open, because with a password the
            // password controller requests focus instead.
            CommonUtils.requestPreferenceFocusDelayed(mSSIDPreference, 300L);
        }
        // Reapplies the IME action and box mode for the security type of the loaded config.
        onSelectSecurityType(isOpenSecurity);
    }

    public void setFocus() {
        if (mSSIDPreference != null) {
            CommonUtils.requestPreferenceFocus(mSSIDPreference);
        }
    }

    /**
     * Changes only the cached value returned by getSSID; the text shown in the field is not
     * updated.
     */
    public void setSSID(String ssid) {
        mSSID = ssid;
    }

    public void showErrorTip() {
        mSSIDPreference.showError2();
    }

    public void showLoadingView() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "showLoadingView: ");
        mSSIDPreference.showLoading();
    }
}
