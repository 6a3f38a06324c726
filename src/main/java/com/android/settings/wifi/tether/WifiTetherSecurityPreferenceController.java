/*
 * Backs the hotspot security-type menu and shares its choice with the registered Callbacks, such
 * as the password and SSID controllers. indexOfSecurityType maps a config's security type to a
 * menu index; updateCurrentApConfig stores that index as both the current index and the saved
 * config index, then passes the config to every callback. onPreferenceChange lets an
 * OnSecurityChangeListener veto a choice, then reports it, updates the menu and callbacks, and
 * notifies the tether-config listener. resetConfig and resetToDefaultConfig restore the saved or
 * WPA2 index. Callbacks must be registered before updateCurrentApConfig to receive the config
 * values.
 */
package com.android.settings.wifi.tether;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.ArrayRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tethering.TetheringEntitlementManager;

public class WifiTetherSecurityPreferenceController extends WifiTetherBasePreferenceController
        implements Preference.OnPreferenceChangeListener, OnApBandChangeListener {
    /**
     * These indexes point into mSecurityValues and must match the order of the security string
     * arrays.
     */
    public static final int OPEN_INDEX = 0;
    public static final int WPA2_INDEX = 1;
    public static final int WPA2_WPA3_INDEX = 2;
    public static final int WPA3_INDEX = 3;
    /**
     * Means no config has been loaded; resetConfig does nothing while the saved index has this
     * value.
     */
    private static final int INVALID_INDEX = -1;

    private static final String TAG = "WS_WLAN_WifiTetherSecurityPreferenceController";
    private static final String KEY = "security";

    private COUIMenuPreference mSecurityPreference;
    private int mSecurityTypeIndex = OPEN_INDEX;
    private String[] mSecurityValues;
    /**
     * Index from the last loaded config or the default reset, which resetConfig restores.
     */
    private int mConfigSecurityTypeIndex = INVALID_INDEX;

    /**
     * Callbacks run in registration order; registering the same callback twice makes it run twice.
     */
    private ArrayList<Callback> mCallbacks = new ArrayList<>();
    private OnSecurityChangeListener mChangeListener = null;

    public interface Callback {
        void onSelectSecurityType(boolean isOpenSecurity);

        void onUpdateConfig(boolean isOpenSecurity, SoftApConfiguration config);
    }

    public WifiTetherSecurityPreferenceController(Context context,
            OnTetherConfigUpdateListener listener) {
        super(context, KEY, listener);
    }

    /**
     * Maps the security type of the config to its index in the security list. Without WPA3
     * support, the list only holds open/WPA2-Personal, so WPA3 types map to WPA2_INDEX.
     *
     * @param config config
     * @return Index in security list.
     */
    public static int indexOfSecurityType(SoftApConfiguration config) {
        if (config == null) {
            return INVALID_INDEX;
        }
        final int securityType = config.getSecurityType();
        switch (securityType) {
            case SoftApConfiguration.SECURITY_TYPE_OPEN:
                return OPEN_INDEX;
            case SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION:
                // Without WPA3 support the menu has only two entries, so WPA3 types fall back to
                // WPA2_INDEX and the index stays inside the shortened array.
                if (WifiManagerNative.isNotSupportWpa3()) {
                    return WPA2_INDEX;
                }
                return WPA2_WPA3_INDEX;
            case SoftApConfiguration.SECURITY_TYPE_WPA3_SAE:
                if (WifiManagerNative.isNotSupportWpa3()) {
                    return WPA2_INDEX;
                }
                return WPA3_INDEX;
            default:
                return WPA2_INDEX;
        }
    }

    private void initSecurityValues() {
        // Picks the customized or standard value array; without WPA3 support only the first two
        // entries (open and WPA2) are kept.
        mSecurityValues = mContext.getResources().getStringArray(FeatureOption.
                isSupportCustomizeHotspotSecurityType() ? ArrayRes.wifi_tether_security_values_custom :
                ArrayRes.wifi_tether_security_values);
        if (WifiManagerNative.isNotSupportWpa3()){
            mSecurityValues = Arrays.copyOf(mSecurityValues, 2);
        }
    }

    private void onSelectSecurityType(boolean isOpenSecurity) {
        for (Callback c : mCallbacks) {
            c.onSelectSecurityType(isOpenSecurity);
        }
    }

    private void onUpdateConfig(boolean isOpenSecurity, SoftApConfiguration config) {
        for (Callback c : mCallbacks) {
            c.onUpdateConfig(isOpenSecurity, config);
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // The values are loaded once and reused when the screen is shown again.
        if (mSecurityValues == null) {
            initSecurityValues();
        }
        if (null != mPreference && mPreference instanceof COUIMenuPreference) {
            mSecurityPreference = (COUIMenuPreference) mPreference;
            mSecurityPreference.setEntryValues(mSecurityValues);
        }
    }

    public int getSecurityTypeIndex() {
        return mSecurityTypeIndex;
    }

    public boolean hasPassword() {
        return mSecurityTypeIndex != OPEN_INDEX;
    }

    @Override
    public boolean interceptApBandChange(int apBand) {
        // The 6 GHz band needs WPA3; for example, if WPA2_INDEX is selected and 6 GHz is
        // requested, a toast is shown and true is returned to block the band change.
        if (apBand == SoftApConfiguration.BAND_6GHZ && mSecurityTypeIndex != WPA3_INDEX) {
            ToastUtils.showToast(mContext, mContext.getString(StringRes.wifi_tether_band_security_tip));
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newVal) {
        final String security = (String) newVal;

        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: value="
                + security);

        // The external listener can veto the new index; returning false keeps the menu on its
        // previous value.
        int index = mSecurityPreference.findIndexOfValue(security);
        if (mChangeListener != null) {
            if (mChangeListener.interceptSecurityChange(index)) {
                return false;
            }
        }
        // The previous index is kept so the dialog appears only when switching to open from
        // another type, not when open is chosen again.
        int lastSecurityTypeIndex = mSecurityTypeIndex;
        mSecurityTypeIndex = mSecurityPreference.findIndexOfValue(security);
        if(FeatureOption.isSupportCustomizeHotspotSecurityType()){
            if (mSecurityTypeIndex == OPEN_INDEX && lastSecurityTypeIndex!=mSecurityTypeIndex){
                TetheringEntitlementManager.showErrorDialog(mContext);
            }
        }

        Map<String, String> map = new HashMap<>();
        // Reports the chosen index as a user-action event.
        map.put("click_softap_switch",
                String.valueOf(mSecurityTypeIndex));
        UserActionStatistics.reportCommonEvent(mContext, "2010203",
                201020030, map);

        mSecurityPreference.setAssignment(security);
        // Callbacks update the password and SSID fields before the tether-config listener is
        // notified, so the listener sees fields that match the new type.
        onSelectSecurityType(mSecurityTypeIndex == OPEN_INDEX);

        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
        return true;
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void resetConfig() {
        // The bounds check returns early when no config has been loaded (index -1) or when the
        // saved index is outside the loaded values.
        if (mConfigSecurityTypeIndex < 0 || mConfigSecurityTypeIndex >= mSecurityValues.length) {
            return;
        }
        mSecurityTypeIndex = mConfigSecurityTypeIndex;
        mSecurityPreference.setAssignment(mSecurityValues[mConfigSecurityTypeIndex]);
        CommonUtils.setMenuPreferenceValueByIndex(mSecurityPreference, mSecurityTypeIndex);
        onSelectSecurityType(mSecurityTypeIndex == OPEN_INDEX);
    }

    public void resetToDefaultConfig() {
        // WPA2 becomes both the current and the saved index, so a later resetConfig also returns
        // to WPA2.
        mSecurityTypeIndex = WPA2_INDEX;
        mConfigSecurityTypeIndex = WPA2_INDEX;
        mSecurityPreference.setAssignment(mSecurityValues[WPA2_INDEX]);
        CommonUtils.setMenuPreferenceValueByIndex(mSecurityPreference, mSecurityTypeIndex);
        onSelectSecurityType(mSecurityTypeIndex == OPEN_INDEX);
    }

    public void setChangeListener(OnSecurityChangeListener listener) {
        mChangeListener = listener;
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void updateCurrentApConfig(SoftApConfiguration config) {
        if (null == mSecurityPreference || null == config) {
            return;
        }
        // config is non-null here, so indexOfSecurityType returns a real index rather than
        // INVALID_INDEX.
        mSecurityTypeIndex = indexOfSecurityType(config);
        mConfigSecurityTypeIndex = mSecurityTypeIndex;
        // Callbacks receive the config first, so the password and SSID fields load its values
        // before the menu is updated.
        onUpdateConfig(mSecurityTypeIndex == OPEN_INDEX, config);

        CommonUtils.setMenuPreferenceValueByIndex(mSecurityPreference, mSecurityTypeIndex);
        if (mSecurityTypeIndex >= 0 && mSecurityTypeIndex < mSecurityValues.length) {
            mSecurityPreference.setAssignment(mSecurityValues[mSecurityTypeIndex]);
        }
    }

    @Override
    public void updateState(Preference preference) {
        super.updateState(preference);
    }
}
