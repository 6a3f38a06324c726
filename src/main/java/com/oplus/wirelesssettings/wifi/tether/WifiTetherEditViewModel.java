/*
 * Saves hotspot edits. A TetherConfig submitted through setTetherConfig feeds getSaveResult, which
 * posts each new distinct config to a private handler thread. That work records a statistic,
 * stores the Wi-Fi version flag, merges the edit into the current SoftApConfiguration, writes it
 * through WifiManager and sends a restart intent when the AP is on, then posts true to the result.
 * The WifiTetherController callback registered at construction only logs state changes. onCleared
 * stops the thread and releases the controller.
 */
package com.oplus.wirelesssettings.wifi.tether;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.app.Application;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.utils.DelayedTaskRunner;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.Objects;

public class WifiTetherEditViewModel extends AndroidViewModel {
    private static final String TAG = "WS_WLAN_" + WifiTetherEditViewModel.class.getSimpleName();

    private final DelayedTaskRunner configWorker;
    private final WifiTetherController apStateManager;
    private final WifiManager wifiManager;
    private final WifiTetherController.WifiTetherCallback callback;

    private final MutableLiveData<SoftApConfiguration> softApConfigLiveData = new MutableLiveData<>();
    private final MutableLiveData<TetherConfig> tetherConfigLiveData = new MutableLiveData<>();

    /**
     * An immutable snapshot of the edit form. Its getters normalize out-of-range band and security
     * values, while equals and hashCode compare the raw fields.
     */
    static public class TetherConfig {

        private final String ssid;
        private final String passphrase;
        private final int band;    //mApBand
        private final boolean hidden;  //mHidden
        private final int securityType;    //mSecurityTypeIndex
        private final boolean wifiVersionSupported;

        public TetherConfig(String ssid,
                            String password,
                            int band,
                            boolean hidden,
                            int securityType,
                            boolean isSupported) {
            this.ssid = ssid;
            this.passphrase = password;
            this.band = band;
            this.hidden = hidden;
            this.securityType = securityType;
            wifiVersionSupported = isSupported;
        }

        /**
         * Only a single 2.4, 5 or 6 GHz band passes through; anything else, such as a combined
         * band mask, becomes BAND_2GHZ.
         */
        public int getBand() {
            return band == SoftApConfiguration.BAND_2GHZ
                    || band == SoftApConfiguration.BAND_5GHZ
                    || band == SoftApConfiguration.BAND_6GHZ
                    ? band : SoftApConfiguration.BAND_2GHZ;
        }

        public String getPassphrase() {
            return passphrase;
        }

        /**
         * Open, WPA3 transition and WPA3 SAE pass through unchanged; any other value, including an
         * unknown type, maps to WPA2_PSK.
         */
        public int getSecurityType() {
            return securityType
                    == SoftApConfiguration.SECURITY_TYPE_OPEN
                    ? SoftApConfiguration.SECURITY_TYPE_OPEN
                    : securityType == SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION
                    ? SoftApConfiguration.SECURITY_TYPE_WPA3_SAE_TRANSITION
                    : securityType == SoftApConfiguration.SECURITY_TYPE_WPA3_SAE
                    ? SoftApConfiguration.SECURITY_TYPE_WPA3_SAE
                    : SoftApConfiguration.SECURITY_TYPE_WPA2_PSK;
        }

        public String getSsid() {
            return ssid;
        }

        public boolean isHidden() {
            return hidden;
        }

        /**
         * Compares raw fields, so two configs that normalize to the same band but differ in the
         * raw value still count as different and trigger a save.
         */
        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TetherConfig that = (TetherConfig) o;
            return band == that.band
                    && hidden == that.hidden
                    && securityType == that.securityType
                    && wifiVersionSupported == that.wifiVersionSupported
                    && Objects.equals(ssid, that.ssid)
                    && Objects.equals(passphrase, that.passphrase);
        }

        public boolean isWifiVersionSupported() {
            return wifiVersionSupported;
        }

        @Override
        public int hashCode() {
            return Objects.hash(ssid, passphrase, band, hidden, securityType, wifiVersionSupported);
        }

        @Override
        public String toString() {
            // The SSID and passphrase go through maskIfEnabled, so log output can hide them.
            return "MySoftApConfiguration{"
                    + WirelessLogUtils.maskIfEnabled(ssid) + "\', "
                    + WirelessLogUtils.maskIfEnabled(passphrase) + "\', mApBand=" + band
                    + ", mHidden=" + hidden + ", mSecurityTypeIndex=" + securityType
                    + ", mSupportWifiVersionCurrentState=" + wifiVersionSupported
                    + "}";
        }
    }

    /**
     * The constructor is package-private; TetherViewModelFactory calls it. A dedicated handler
     * thread carries the config writes, so they run off the caller's thread.
     */
    WifiTetherEditViewModel(@NonNull Application application) {
        super(application);
        wifiManager = DeviceCapability.getWifiManager(application);
        final HandlerThread handlerThread = new HandlerThread("WifiTetherEditViewModelThread");
        handlerThread.start();
        configWorker = new DelayedTaskRunner(handlerThread.getLooper());
        callback = new WifiTetherController.WifiTetherCallback() {
            @Override
            public void onStateChanged(int currentTetheringState, int errorCode) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "ap stage changed: " + currentTetheringState);
            }
        };
        apStateManager = new WifiTetherController(wifiManager, callback);
        apStateManager.registerSoftApCallback();
    }

    @SuppressLint("NewApi")
    private SoftApConfiguration buildConfiguration(TetherConfig config) {
        // Starts from the current soft AP configuration, so fields the form does not edit keep
        // their values. Open security passes a null passphrase, because
        // SoftApConfiguration.Builder rejects a passphrase for SECURITY_TYPE_OPEN.
        final SoftApConfiguration currentConfig = wifiManager.getSoftApConfiguration();
        SoftApConfiguration.Builder builder = TetherUtils.toBuilder(currentConfig);
        builder.setSsid(config.getSsid())
                .setBand(config.getBand())
                .setHiddenSsid(config.isHidden());
        WifiTetherWifiVersionPreferenceController.applyWifiVersionConfig(builder, config);
        final String password = config.getSecurityType()
                == SoftApConfiguration.SECURITY_TYPE_OPEN
                ? null : config.getPassphrase();
        builder.setPassphrase(password, config.getSecurityType());
        return builder.build();
    }

    /**
     * Runs on the worker thread, which is why the result uses postValue rather than setValue. The
     * discoverable flag reported first is the inverse of hidden, and the Wi-Fi version state is
     * saved before the configuration is built.
     */
    private void applyConfig(TetherConfig config, MutableLiveData<Boolean> result) {
        UserActionStatistics.reportSsidDiscoverChange(
                getApplication(), 201020312, !config.isHidden());
        WifiTetherWifiVersionPreferenceController.saveWifiVersionState(config.isWifiVersionSupported());
        final SoftApConfiguration newConfig = buildConfiguration(config);
        wifiManager.setSoftApConfiguration(newConfig);
        // Sends the restart intent only while the AP state is enabled.
        if (wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
            TetherUtils.sendRestartIntent(WirelessSettingsApp.getAppContext(), 0);
        }
        result.postValue(Boolean.TRUE);
    }

    public MutableLiveData<SoftApConfiguration> getSoftApConfigLiveData() {
        return softApConfigLiveData;
    }

    /**
     * Reads WifiManager synchronously and uses setValue, so it must be called on the main thread.
     */
    public void refreshSoftApConfig() {
        softApConfigLiveData.setValue(wifiManager.getSoftApConfiguration());
    }

    /**
     * Returns a fresh LiveData for each config that emits true once the posted write finishes.
     * Returning null makes switchMap emit nothing for that config.
     */
    private LiveData<Boolean> updateConfig(TetherConfig config) {
        if (config == null || wifiManager == null) {
            return null;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "update tether config" + config);
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        configWorker.post(() -> applyConfig(config, result));
        return result;
    }

    public void setTetherConfig(TetherConfig config) {
        // A config equal to the current one is dropped, so resubmitting unchanged values causes no
        // write. setValue requires the main thread.
        if (config.equals(tetherConfigLiveData.getValue())) {
            return;
        }
        tetherConfigLiveData.setValue(config);
    }

    public LiveData<Boolean> getSaveResult() {
        // Each call returns a new switchMap. Once observed, it maps the current config and every
        // later one to a write, so each config is written once per observed result returned here.
        return Transformations.switchMap(tetherConfigLiveData, (config) -> updateConfig(config));
    }

    @Override
    protected void onCleared() {
        // Quitting the looper discards queued writes that have not started. The soft AP callback
        // is unregistered before the controller is released.
        super.onCleared();
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCleared..");
        if (configWorker != null) {
            configWorker.getLooper().quit();
            configWorker.removeCallbacksAndMessages(null);
        }
        if (apStateManager != null) {
            apStateManager.unregisterSoftApCallback();
            apStateManager.release();
        }
    }
}
