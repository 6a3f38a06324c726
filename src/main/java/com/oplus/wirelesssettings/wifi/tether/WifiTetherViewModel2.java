/*
 * View model behind the hotspot settings screen. It exposes LiveData for the connected-client
 * count, the tether state, an enabled flag, the SSID and passphrase pair and the current
 * SoftApConfiguration, and it writes configuration changes back through WifiManager. Work that may
 * be slow runs on a DelayedTaskRunner backed by its own HandlerThread, and results reach observers
 * through postValue. loadConfiguration publishes the stored configuration at once, then on the
 * background thread fills in an SSID and a passphrase, generating and saving one when a secured
 * configuration lacks it. onCleared ends the background thread.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.IContentProvider;
import android.net.Uri;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.android.settings.wifi.tether.WifiTetherApBandPreferenceController;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper;

import java.util.HashMap;
import java.util.Map;

import seedling.tool.LocalSeedlingTool;

public class WifiTetherViewModel2 extends androidx.lifecycle.AndroidViewModel {

    private static final String TAG = "WS_WLAN_WifiTetherViewModel";

    private final MutableLiveData<Integer> apClientCount = new MutableLiveData<>();

    private final MutableLiveData<TetherState> tetherStateLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> tetherEnabledLiveData = new MutableLiveData<>();

    private final MutableLiveData<Pair<String, String>> ssidPassphraseLiveData
            = new MutableLiveData<>();

    private final MutableLiveData<SoftApConfiguration> softApConfigLiveData
            = new MutableLiveData<>();

    /**
     * Runs on the HandlerThread started in the constructor; onCleared quits its looper.
     */
    private DelayedTaskRunner backgroundExecutor;
    /**
     * May be null if DeviceCapability returns none; only setAutoShutdownAsync and
     * onApClientCountChanged check for that.
     */
    private WifiManager wifiManager;

    /**
     * PENDING covers both enabling and disabling; onApStateChanged holds the mapping.
     */
    public enum TetherState {
        START, STOP, FAILED, PENDING,
    }

    WifiTetherViewModel2(Application application) {
        super(application);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        backgroundExecutor = new DelayedTaskRunner(handlerThread.getLooper());
        wifiManager = DeviceCapability.getWifiManager(application);
    }

    /**
     * Runs on the background thread: read, override auto-shutdown, write, then publish a fresh
     * read so observers see what was stored; a statistics event records the new switch state as 1
     * or 0.
     */
    private void setAutoShutdown(boolean value) {
        SoftApConfiguration currentConfiguration = wifiManager.getSoftApConfiguration();
        wifiManager.setSoftApConfiguration(
                TetherUtils.toBuilder(currentConfiguration)
                        .setAutoShutdownEnabled(value).build());
        softApConfigLiveData.postValue(wifiManager.getSoftApConfiguration());

        final Map<String, String> map = new HashMap<>();
        map.put("switch_state", value ? "1" : "0");
        UserActionStatistics.reportCommonEvent(getApplication(),
                "2010203",
                2010203005,
                map);
    }

    void reportApClientCount(Integer count) {
        // Forwards the client count to the seedling provider, only where LocalSeedlingTool
        // supports soft AP.
        if (!LocalSeedlingTool.isSupportSoftAp(WirelessSettingsApp.getAppContext())) {
            return;
        }
        Bundle extras = new Bundle();
        Uri mBaseUri = Uri.parse("content://com.oplus.wirelesssettings.WifiApSeedProvider");
        try {
            // count is unboxed here, so a null count fails inside the try and is only logged.
            extras.putInt("ap_count", count);
            // Acquired as an unstable provider; once acquisition returns non-null, the finally
            // releases it whether the call succeeds or throws.
            IContentProvider unstableProvider = WirelessSettingsApp.getAppContext()
                    .getContentResolver().acquireUnstableProvider(mBaseUri);
            if (unstableProvider == null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "unstableProvider is null, return");
                return;
            }
            try {
                unstableProvider.call(WirelessSettingsApp.getAppContext().getAttributionSource(),
                        mBaseUri.getAuthority(), "setWifiApConnectCount", mBaseUri.toString(),
                        extras);
            } finally {
                WirelessSettingsApp.getAppContext().getContentResolver()
                        .releaseUnstableProvider(unstableProvider);
            }
        } catch (Exception e) {
            // Any failure, including the remote call, is logged and swallowed, and the count is
            // not retried.
            WirelessLogUtils.logError(TAG, "updateApClientCountToSeed exception");
        }
    }

    void setAutoShutdownAsync(boolean value) {
        // No-op without a WifiManager; otherwise the write is queued so the caller's thread does
        // not block.
        if (wifiManager == null) {
            return;
        }
        backgroundExecutor.post(() -> setAutoShutdown(value));
    }

    @SuppressLint("NewApi")
    public void setWifi6Enabled(SoftApConfiguration currentConfiguration,
                                boolean enable) {
        // Uses the platform copy constructor instead of TetherUtils.toBuilder, copying the whole
        // configuration; runs on the caller's thread and leaves softApConfigLiveData unchanged.
        SoftApConfiguration softApConfig = new SoftApConfiguration.Builder(currentConfiguration)
                .setIeee80211axEnabled(enable).build();
        wifiManager.setSoftApConfiguration(softApConfig);
    }

    private void updateSoftApPassphrase(String newPassphrase, int securityType) {
        // Writes the new passphrase over a fresh read of the stored configuration, then queues a
        // reload; that reload reads the stored value, and once it holds a non-empty passphrase the
        // branch that calls back here is skipped.
        SoftApConfiguration currentConfiguration = wifiManager.getSoftApConfiguration();
        wifiManager.setSoftApConfiguration(TetherUtils.toBuilder(currentConfiguration)
                .setPassphrase(newPassphrase, securityType)
                .build());
        backgroundExecutor.post(
                () -> loadWifiConfiguration(wifiManager.getSoftApConfiguration()));
    }

    private void loadWifiConfiguration(SoftApConfiguration sscConfiguration) {
        // Runs on the background thread. Example: a null configuration gets a new WPA2-PSK
        // passphrase saved and an empty SSID; a secured configuration with an empty passphrase
        // gets one saved under its own security type; an open network keeps whatever passphrase it
        // stores.
        String ssid = "";
        String passphrase = "";
        if (sscConfiguration == null) {
            passphrase = generatePassphrase();
            updateSoftApPassphrase(passphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK);
        } else {
            ssid = sscConfiguration.getSsid();
            int securityType = sscConfiguration.getSecurityType();
            passphrase = sscConfiguration.getPassphrase();
            if (hasSecurity(securityType) && TextUtils.isEmpty(passphrase)) {
                passphrase = generatePassphrase();
                updateSoftApPassphrase(passphrase, securityType);
            }
        }
        // When the hotspot name is flagged as illegal, the user-chosen tether name replaces the
        // SSID, if one is set.
        if (VerifyDeviceNameHelper.shouldVerifyDeviceName()) {
            if (VerifyDeviceNameHelper.isHotSpotNameIllegal()) {
                WirelessLogUtils.logDebugIfEnabled(TAG,
                        "getWifiConfiguration: set user choose name");
                // set user choose name
                if (VerifyDeviceNameHelper.getDeviceTetherName() != null) {
                    ssid = VerifyDeviceNameHelper.getDeviceTetherName();
                }
            }
        }
        // An empty SSID, including the null-configuration case, falls back to the device name.
        if (TextUtils.isEmpty(ssid)) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "getWifiConfiguration: ssid is empty");
            ssid = DeviceCapability.getDeviceName(getApplication());
        }
        // The pair carries the generated passphrase directly, so observers see it before the
        // queued reload finishes.
        ssidPassphraseLiveData.postValue(new Pair<>(ssid, passphrase));
        softApConfigLiveData.postValue(wifiManager.getSoftApConfiguration());
    }

    /**
     * Eight characters drawn with SecureRandom from TetherUtils' 32 symbols: 2^40 values.
     */
    private static String generatePassphrase() {
        return TetherUtils.generatePassphrase();
    }

    private boolean hasSecurity(int securityType) {
        // Every type other than SECURITY_TYPE_OPEN counts as secured, so WPA3 and mixed types also
        // get a passphrase generated when empty.
        if (securityType != SoftApConfiguration.SECURITY_TYPE_OPEN) {
            return true;
        }
        return false;
    }

    void onApStateChanged(int apState) {
        // ENABLING and DISABLING both map to PENDING; any state not listed posts nothing.
        switch (apState) {
            case WifiManager.WIFI_AP_STATE_ENABLING:
            case WifiManager.WIFI_AP_STATE_DISABLING:
                tetherStateLiveData.postValue(TetherState.PENDING);
                break;
            case WifiManager.WIFI_AP_STATE_ENABLED:
                tetherStateLiveData.postValue(TetherState.START);
                break;
            case WifiManager.WIFI_AP_STATE_FAILED:
                tetherStateLiveData.postValue(TetherState.FAILED);
                // Failure and disable both clear the stored AP state; disable also resets the
                // client count to 0.
                SettingsUtils.setWifiApState(getApplication(), false);
                break;
            case WifiManager.WIFI_AP_STATE_DISABLED:
                tetherStateLiveData.postValue(TetherState.STOP);
                apClientCount.postValue(0);
                SettingsUtils.setWifiApState(getApplication(), false);
                break;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCleared..");
        // Quits the background looper and drops queued tasks, so a pending load or write may never
        // run.
        if (backgroundExecutor != null) {
            backgroundExecutor.getLooper().quit();
            backgroundExecutor.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("NewApi")
    public void checkWifi6Support(Activity activity) {
        // Reads the stored configuration on the caller's thread and passes it to
        // syncToConfigIfRegionNotSupport before comparing.
        SoftApConfiguration currentConfiguration = getSoftApConfiguration();
        WifiTetherApBandPreferenceController.syncToConfigIfRegionNotSupport(currentConfiguration);

        boolean isSupported = SettingsUtils.isSoftApWifi6On(activity);
        boolean enabled = currentConfiguration.isIeee80211axEnabled();

        // Writes only on mismatch. Example: Wi-Fi 6 setting on with 802.11ax off in the
        // configuration calls setWifi6Enabled(config, true); matching values write nothing.
        if (enabled != isSupported) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "update supportWifi6 in softApConfiguration" + isSupported);
            setWifi6Enabled(currentConfiguration, isSupported);
        }
    }

    MutableLiveData<Integer> getApClientCount() {
        return apClientCount;
    }

    public MutableLiveData<SoftApConfiguration> getSoftApConfigLiveData() {
        return softApConfigLiveData;
    }

    public SoftApConfiguration getSoftApConfiguration() {
        // A fresh read from WifiManager on each call, independent of softApConfigLiveData.
        return wifiManager.getSoftApConfiguration();
    }

    public MutableLiveData<TetherState> getTetherStateLiveData() {
        return tetherStateLiveData;
    }

    MutableLiveData<Pair<String, String>> getSsidPassphraseLiveData() {
        return ssidPassphraseLiveData;
    }

    void loadConfiguration() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "get wifi configuration");
        SoftApConfiguration configuration = wifiManager.getSoftApConfiguration();
        // setValue requires the main thread, so loadConfiguration must be called there; observers
        // get the stored configuration at once, and the same snapshot is then processed in the
        // background.
        softApConfigLiveData.setValue(configuration);
        backgroundExecutor.post(
                () -> loadWifiConfiguration(configuration));
    }

    public MutableLiveData<Boolean> getTetherEnabledLiveData() {
        return tetherEnabledLiveData;
    }

    void setTetherEnabled(boolean enabled) {
        // postValue lets this be called from any thread; several calls before the main thread runs
        // deliver only the last value.
        tetherEnabledLiveData.postValue(enabled);
    }

    void onApClientCountChanged(Integer countInt) {
        // Only acts while the AP is enabled. Example: current value 2 and new value 2 return
        // early, while new value 3 posts and reports 3; the comparison uses getValue, which may
        // lag a postValue still pending.
        if (wifiManager != null
                && wifiManager.getWifiApState()
                == WifiManager.WIFI_AP_STATE_ENABLED) {
            if (countInt.equals(apClientCount.getValue())) {
                return;
            }
            apClientCount.postValue(countInt);
            reportApClientCount(countInt);
        }
    }
}
