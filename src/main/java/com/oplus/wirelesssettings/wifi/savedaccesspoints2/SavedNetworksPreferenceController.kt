/*
 * Controls the "saved_wlan" entry in the settings list. The entry is available only while the
 * device has configured Wi-Fi networks or a backup config. Clicking it opens SavedWlanActivity.
 * Each resume re-runs displayPreference so availability follows networks added or removed
 * elsewhere. The availability check is a static helper that reads the app-wide context, so it can
 * be called without a controller instance.
 */
package com.oplus.wirelesssettings.wifi.savedaccesspoints2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import com.android.settings.core.BasePreferenceController
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import app.valreria.settings.BackupUtils
import wifi.DeviceCapability

class SavedNetworksPreferenceController(
    context: Context
) : BasePreferenceController(
    context, "saved_wlan"
) {
    private val appContext: Context

    init {
        this.appContext = context
    }

    /**
     * Re-runs displayPreference on the whole screen so the entry is redrawn against the current
     * result of isAvailable.
     */
    fun refreshPreferenceScreen() {
        displayPreference(preferenceScreen)
    }

    /**
     * Only the "saved_wlan" key is handled and consumed here; every other key goes to the base
     * class.
     */
    override fun handlePreferenceTreeClick(preference: Preference): Boolean {
        if ("saved_wlan" == preference.key) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "startSavedWlanActivity")
            val intent: Intent = Intent(mContext, SavedWlanActivity::class.java)
            CommonUtils.startActivitySafely(mContext, intent)
            return true
        }

        return super.handlePreferenceTreeClick(preference)
    }

    @SuppressLint("MissingPermission")
    override fun isAvailable(): Boolean {
        return hasSavedNetworks()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        refreshPreferenceScreen()
    }

    companion object {
        private val TAG: String =
            "WS_WLAN_" + SavedNetworksPreferenceController::class.java.simpleName

        @SuppressLint("MissingPermission")
        fun hasSavedNetworks(): Boolean {
            val context: Context = WirelessSettingsApp.getContext()
            val wifiManager: WifiManager? = DeviceCapability.getWifiManager(context)
            val wifiConfigList: MutableList<WifiConfiguration?>? =
                wifiManager!!.getConfiguredNetworks()
            // True when at least one configured network exists; a null or empty list falls through
            // to the BackupUtils backup-config check.
            return (wifiConfigList != null && wifiConfigList.size > 0) || BackupUtils.hasBackupConfig(
                context, wifiManager
            )
        }
    }
}
