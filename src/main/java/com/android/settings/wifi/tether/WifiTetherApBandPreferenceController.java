/*
 * Keeps the hotspot band menu and its selected band in step with the soft AP configuration.
 * updateCurrentApConfig builds the offered bands from device and feature checks, then maps the
 * configuration's band to a menu index. onPreferenceChange applies a user pick after giving the
 * band listener a chance to veto it. Two pairs of state are kept: the current index and band type,
 * and a baseline index and type captured from the last configuration, which resetToConfig
 * restores. The static syncToConfigIfRegionNotSupport rewrites a stored 5 GHz or 6 GHz
 * configuration to 2.4 GHz when that band can't be offered.
 */
package com.android.settings.wifi.tether;

import wifi.DeviceCapability;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.preference.COUIMenuPreference;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.ToastUtils;
import com.oplus.wirelesssettings.wifi.tether.FeatureFlags;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherWifiVersionPreferenceController;

import java.util.ArrayList;
import java.util.List;

/**
 * PreferenceController for the tethering AP band
 */
public class WifiTetherApBandPreferenceController extends WifiTetherBasePreferenceController
        implements Preference.OnPreferenceChangeListener, OnSecurityChangeListener {
    private static final String TAG = "WS_WLAN_WifiTetherApBandPreferenceController";

    private static final String KEY = "band";
    /* one band selected, default band */
    private static final int AP_BAND_2G_INDEX = 0;

    /**
     * Index into mBandValues of the selected entry; 0 is the 2.4 GHz entry, which initBandValues
     * always puts first.
     */
    private int mBandIndex = AP_BAND_2G_INDEX;
    private int mBandType = SoftApConfiguration.BAND_2GHZ;
    /**
     * Stays -1 until updateCurrentApConfig or resetToDefaultConfig records a baseline;
     * resetToConfig does nothing while it is out of range.
     */
    private int mConfigBandIndex = -1;
    private int mConfigBandType = -1;
    private COUIMenuPreference mBandPreference;
    /**
     * Menu entry values, built on the first updateCurrentApConfig and rebuilt by
     * notifyUserChangeWifiVersion; their order gives each index its meaning.
     */
    private String[] mBandValues;
    private OnApBandChangeListener mChangeListener = null;
    /**
     * Whether 6 GHz may be offered; seeded from the Wi-Fi version setting and then updated by
     * notifyUserChangeWifiVersion.
     */
    private boolean mSupportWifiVersionCurrentState = WifiTetherWifiVersionPreferenceController.
            isWifiVersionEnabled();

    /**
     * Labels are resolved once from app resources and double as entry values, so
     * covertBandTypeOfBindIndex knows an entry's band only by comparing its label text.
     */
    private static final String BAND_VALUE_2G = WirelessSettingsApp.getAppContext()
            .getString(StringRes.wifi_ap_band_2g);
    private static final String BAND_VALUE_5G = WirelessSettingsApp.getAppContext()
            .getString(StringRes.wifi_ap_band_5g);
    private static final String BAND_VALUE_6G = WirelessSettingsApp.getAppContext()
            .getString(StringRes.wifi_ap_band_6g);

    public WifiTetherApBandPreferenceController(Context context,
                                                OnTetherConfigUpdateListener listener) {
        super(context, KEY, listener);
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Only a COUIMenuPreference is kept; otherwise mBandPreference stays null and
        // updateCurrentApConfig returns before touching the index.
        if (mPreference != null && mPreference instanceof COUIMenuPreference) {
            mBandPreference = (COUIMenuPreference) mPreference;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String bandValue = (String) value;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceChange: value=" + bandValue);
        // Index and type are worked out before any field changes so the listener can veto first;
        // picking the 6 GHz label in a [2.4, 5, 6] list gives index 2 and BAND_6GHZ.
        int newBandIndex = mBandPreference.findIndexOfValue(bandValue);
        int newBandType = covertBandTypeOfBindIndex(mBandValues, newBandIndex);
        if (mChangeListener != null && mChangeListener.interceptApBandChange(newBandType)) {
            return false;
        }
        mBandIndex = mBandPreference.findIndexOfValue(bandValue);
        mBandType = covertBandTypeOfBindIndex(mBandValues, mBandIndex);
        // The menu display is updated by hand here because returning false below stops the
        // preference framework from storing the value itself.
        mBandPreference.setAssignment(bandValue);
        CommonUtils.setMenuPreferenceValueByIndex(mBandPreference, mBandIndex);
        // Notified only after the fields are updated, so getBandType already returns the new band
        // when the listener runs.
        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
        return false;
    }

    /**
     * Reports whether the current list holds the 6 GHz entry; false while the list hasn't been
     * built.
     */
    private boolean has6GHZBrand() {
        if (mBandValues != null) {
            for (String value : mBandValues) {
                if (TextUtils.equals(value, BAND_VALUE_6G)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the entry values even when the menu is missing, but the index is only computed once
     * displayPreference has found the menu and a configuration is given.
     */
    public void updateCurrentApConfig(SoftApConfiguration configuration) {
        // update bandValue for interface onPreferenceChange
        if (mBandValues == null) {
            mBandValues = initBandValues();
            if (mBandPreference != null) {
                mBandPreference.setEntryValues(mBandValues);
            }
        }
        if (mBandPreference == null || configuration == null) {
            return;
        }
        mBandIndex = initBandIndex(configuration);
        // An index outside mBandValues, for example when the configuration's band isn't among the
        // offered entries, falls back to 0 and leaves the assignment text as it was.
        if (CommonUtils.isIndexValid(mBandValues, mBandIndex)) {
            mBandPreference.setAssignment(mBandValues[mBandIndex]);
        } else {
            mBandIndex = AP_BAND_2G_INDEX;
        }
        // The values just read become the baseline that resetToConfig and getConfigBandType use.
        mConfigBandIndex = mBandIndex;
        mBandType = covertBandTypeOfBindIndex(mBandValues, mBandIndex);
        mConfigBandType = mBandType;

        // update bandIndex for UI display
        CommonUtils.setMenuPreferenceValueByIndex(mBandPreference, mBandIndex);
    }

    public void notifyUserChangeWifiVersion(boolean isSwitchOn) {
        mSupportWifiVersionCurrentState = isSwitchOn;
        // Before the first updateCurrentApConfig there is no list to rebuild; the stored switch
        // state is used when the list is first built.
        if (mBandValues == null) {
            return;
        }
        // Rebuilds only when the 6 GHz entry's presence disagrees with the switch: on with no 6
        // GHz entry, or off with one.
        boolean needChangeBandValue = isSwitchOn ? !has6GHZBrand() : has6GHZBrand();
        if (!needChangeBandValue) {
            return;
        }
        mBandValues = initBandValues();
        mBandPreference.setEntryValues(mBandValues);
        // Turning 6 GHz off in a [2.4, 5, 6] list while 6 GHz is selected leaves index 2 outside
        // the two-entry list, so the selection falls back to 2.4 GHz; a smaller index is kept.
        if (!CommonUtils.isIndexValid(mBandValues, mBandIndex)) {
            mBandIndex = AP_BAND_2G_INDEX;
            mBandType = covertBandTypeOfBindIndex(mBandValues, mBandIndex);
            mBandPreference.setAssignment(mBandValues[mBandIndex]);
        }
        CommonUtils.setMenuPreferenceValueByIndex(mBandPreference, mBandIndex);
    }

    /**
     * Order is fixed as 2.4, then 5, then 6 GHz; 6 GHz also needs the Wi-Fi version switch and
     * WPA3 support, matching the WPA3 SAE rule in interceptSecurityChange.
     */
    public String[] initBandValues() {
        List<String> bandValues = new ArrayList<>(3);
        bandValues.add(BAND_VALUE_2G);
        if (WifiManagerNative.isSoftAp5GSupported() && !FeatureOption.isNotSupport5GBand()) {
            bandValues.add(BAND_VALUE_5G);
        }
        if (WifiManagerNative.isSoftap6GHzBandSupported() && mSupportWifiVersionCurrentState
                && !WifiManagerNative.isNotSupportWpa3()) {
            bandValues.add(BAND_VALUE_6G);
        }
        return bandValues.toArray(new String[0]);
    }

    /**
     * Repeats the initBandValues conditions so a band that isn't offered maps to the 2.4 GHz
     * index; lookups go by label through the menu, so its entry values must already be set.
     */
    public int initBandIndex(SoftApConfiguration configuration) {
        int bandIndex;
        if (configuration != null) {
            if (configuration.getBand() == SoftApConfiguration.BAND_2GHZ) {
                bandIndex = mBandPreference.findIndexOfValue(BAND_VALUE_2G);
            } else if (WifiManagerNative.isSoftAp5GSupported() && !FeatureOption.isNotSupport5GBand()
                    && (configuration.getBand() == SoftApConfiguration.BAND_5GHZ)) {
                bandIndex = mBandPreference.findIndexOfValue(BAND_VALUE_5G);
            } else if (WifiManagerNative.isSoftap6GHzBandSupported() && mSupportWifiVersionCurrentState
                    && !WifiManagerNative.isNotSupportWpa3() && (configuration.getBand() == SoftApConfiguration.BAND_6GHZ)) {
                bandIndex = mBandPreference.findIndexOfValue(BAND_VALUE_6G);
            } else {
                // Any other band value, such as a combination of bands, lands on the 2.4 GHz
                // index.
                bandIndex = AP_BAND_2G_INDEX;
            }
        } else {
            bandIndex = mBandPreference.findIndexOfValue(BAND_VALUE_2G);
        }
        return bandIndex;
    }

    public void resetToConfig() {
        // Restores the captured baseline; skipped while it is -1 or lies past a list that has
        // shrunk since, and the baseline type is recomputed from the current list.
        if (mConfigBandIndex >= 0 && mConfigBandIndex < mBandValues.length) {
            mBandIndex = mConfigBandIndex;
            mBandType = covertBandTypeOfBindIndex(mBandValues, mConfigBandIndex);
            mConfigBandType = mBandType;
            mBandPreference.setAssignment(mBandValues[mBandIndex]);
            CommonUtils.setMenuPreferenceValueByIndex(mBandPreference, mBandIndex);
        }
    }

    /**
     * Makes the first entry, 2.4 GHz, both the current selection and the baseline; mBandValues
     * must already be built because the entry is read directly.
     */
    public void resetToDefaultConfig() {
        mBandIndex = AP_BAND_2G_INDEX;
        mConfigBandIndex = AP_BAND_2G_INDEX;
        mBandType = covertBandTypeOfBindIndex(mBandValues, AP_BAND_2G_INDEX);
        mConfigBandType = mBandType;
        mBandPreference.setAssignment(mBandValues[mBandIndex]);
        CommonUtils.setMenuPreferenceValueByIndex(mBandPreference, mBandIndex);
    }

    public void setOnApBandChangeListener(OnApBandChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public int getBandType() {
        return mBandType;
    }

    public int getConfigBandType() {
        return mConfigBandType;
    }

    @Override
    public boolean interceptSecurityChange(int securityType) {
        // While 6 GHz is selected any security type other than WPA3 SAE is refused with a tip;
        // returning true tells the caller to reject the change.
        if ((mBandType == SoftApConfiguration.BAND_6GHZ)
                && (securityType != SoftApConfiguration.SECURITY_TYPE_WPA3_SAE)) {
            ToastUtils.showToast(mContext, mContext.getString(StringRes.sap_6g_tip_6gOnly_with_wpa3));
            return true;
        }
        return false;
    }

    /**
     * Maps an entry's label to a SoftApConfiguration band; a null list, an index out of range such
     * as -1, or an unknown label each yield BAND_2GHZ.
     */
    public int covertBandTypeOfBindIndex(String[] bandValues, int bandIndex) {
        if (bandValues == null) {
            return SoftApConfiguration.BAND_2GHZ;
        }
        if (bandIndex < 0 || bandIndex > (bandValues.length - 1)) {
            return SoftApConfiguration.BAND_2GHZ;
        }
        String value = bandValues[bandIndex];
        if (TextUtils.equals(value, BAND_VALUE_2G)) {
            return SoftApConfiguration.BAND_2GHZ;
        }
        if (TextUtils.equals(value, BAND_VALUE_5G)) {
            return SoftApConfiguration.BAND_5GHZ;
        }
        if (TextUtils.equals(value, BAND_VALUE_6G)) {
            return SoftApConfiguration.BAND_6GHZ;
        }
        return SoftApConfiguration.BAND_2GHZ;
    }

    /**
     * Checks only 5 GHz and 6 GHz configurations against support tests; on failure the
     * configuration is rebuilt at 2.4 GHz and saved through WifiManager.
     */
    public static void syncToConfigIfRegionNotSupport(SoftApConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        boolean is2Gto5G = false;
        boolean is6GTo5G = false;
        if (configuration.getBand() == SoftApConfiguration.BAND_5GHZ) {
            is2Gto5G = !(WifiManagerNative.isSoftAp5GSupported() && !FeatureOption.isNotSupport5GBand());
            if (is2Gto5G) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "syncToConfigIfRegionNotSupport, region not support 5ghz");
            }
        }
        if (configuration.getBand() == SoftApConfiguration.BAND_6GHZ) {
            // Unlike initBandValues this test ignores the Wi-Fi version switch, so a 6 GHz
            // configuration is kept whenever hardware and WPA3 allow it.
            is6GTo5G = !(WifiManagerNative.isSoftap6GHzBandSupported() && !WifiManagerNative.isNotSupportWpa3());
            if (is6GTo5G) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "syncToConfigIfRegionNotSupport, region not support 6ghz");
            }
        }
        boolean needUpdateConfig = is2Gto5G || is6GTo5G;
        if (needUpdateConfig) {
            try {
                SoftApConfiguration.Builder builder = FeatureFlags.toBuilder(configuration);
                builder.setBand(SoftApConfiguration.BAND_2GHZ);
                String passphrase = configuration.getPassphrase();
                // Security is reset whatever type it had: open for an empty passphrase, otherwise
                // WPA2-PSK with the same passphrase.
                if (TextUtils.isEmpty(passphrase)) {
                    builder.setPassphrase(null,
                            SoftApConfiguration.SECURITY_TYPE_OPEN);
                } else {
                    builder.setPassphrase(passphrase,
                            SoftApConfiguration.SECURITY_TYPE_WPA2_PSK);
                }
                DeviceCapability.getWifiManager(WirelessSettingsApp.getAppContext())
                        .setSoftApConfiguration(builder.build());
            } catch (Exception e) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "syncToConfigIfRegionNotSupport, e: " + e);
            }
        }
    }
}
