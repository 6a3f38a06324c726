/*
 * Wraps settings reads and writes for device-name and hotspot-name checks, plus an asynchronous
 * name verification against a device info content provider. verifyPhoneNameAsync moves the
 * provider query to a background thread. The query reports each returned row's state code to the
 * caller's callback, or calls onFailure if it throws. The check-status getters read Secure
 * integers that default to -2 when unset.
 */
package com.oplus.wirelesssettings.utils

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.SystemProperties
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp

object VerifyDeviceNameHelper {
    /**
     * Resolved once, when the object is first used, so every method reads and writes through the
     * application context.
     */
    private val appContext = WirelessSettingsApp.getAppContext()
    private val stateUri = Uri.parse("content://com.android.settings.deviceinfo.provider/state")

    @JvmStatic
    fun isPhoneNameVerifyEnabled(): Boolean {
        // From OS version 33 on, the switch is read from a different Global key.
        val property =
            if (isOplusOs33Plus()) "phone_name_verify_switch" else "phone_name_verify_new_switch"
        val value = Settings.Global.getString(appContext.contentResolver, property)
        WirelessLogUtils.logDebugIfEnabled(
            "WS_VerifyDeviceNameHelper",
            "getOplusVerifyDeviceNameSwitchState value = $value"
        )
        // Case-insensitive match, so a missing setting (null) or any other text means disabled.
        return "true".equals(value, true)
    }

    @JvmStatic
    fun shouldVerifyDeviceName(): Boolean {
        // Short-circuits in order: the isExpVersion check first, then the Global switch, then the
        // feature check.
        return !FeatureOption.isExpVersion()
                && isPhoneNameVerifyEnabled()
                && FeatureOption.isSupportVerifyName(appContext)
    }

    @JvmStatic
    fun verifyPhoneNameAsync(
        name: String?,
        callback: ResultCallback?
    ) {
        ThreadUtils.postOnBackgroundThread {
            queryPhoneNameState(name, callback)
        }
    }

    // Queries the device info provider and reports each returned state to the callback
    private fun queryPhoneNameState(
        name: String?,
        callback: ResultCallback?
    ) {
        try {
            // No selection clause is passed; the name goes only as the single selection argument,
            // and is left out when null.
            val query = appContext.contentResolver.query(
                stateUri, null, null, if (name != null) arrayOf(name) else null, null
            )
            Log.d("WS_VerifyDeviceNameHelper", "verifyPhoneName:")
            // Every row triggers one callback, so several rows call back several times and an
            // empty cursor never calls back.
            query?.use { cursor ->
                while (cursor.moveToNext()) {
                    val stateCode =
                        cursor.getInt(cursor.getColumnIndex("state"))

                    WirelessLogUtils.logDebugIfEnabled(
                        "WS_VerifyDeviceNameHelper",
                        "verifyPhoneName = $stateCode"
                    )
                    // State 0 maps to onFail, 1 to onSuccess, and any other code to onFailure.
                    when (stateCode) {
                        0 -> {
                            callback?.onFail()
                        }

                        1 -> {
                            callback?.onSuccess()
                        }

                        else -> {
                            callback?.onFailure()
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            // Any exception reports onFailure, even if the callback already ran for earlier rows.
            callback?.onFailure()
            Log.d(
                "WS_VerifyDeviceNameHelper",
                "verifyPhoneName: error : ${th.message}"
            )
        }
    }

    @JvmStatic
    fun registerNameObserver(
        contentResolver: ContentResolver,
        uri: String,
        contentObserver: ContentObserver
    ) {
        // The uri argument is a Secure setting name, turned into its content URI; only that exact
        // URI is observed, not its descendants.
        val observerUri = Settings.Secure.getUriFor(uri)
        contentResolver.registerContentObserver(observerUri, false, contentObserver)
    }

    @JvmStatic
    fun unregisterNameObserver(contentResolver: ContentResolver, contentObserver: ContentObserver) {
        contentResolver.unregisterContentObserver(contentObserver)
    }

    @JvmStatic
    fun isDeviceNameIllegal(): Boolean {
        val isIllegal = Settings.Secure.getInt(
            appContext.contentResolver,
            "device_name_check_status", -2
        )

        Log.d(
            "WS_VerifyDeviceNameHelper",
            "getDeviceNameVerifyIllegalState: result : $isIllegal"
        )
        // Only -1 counts as illegal; the -2 default for an unset value and every other code do
        // not.
        return isIllegal == -1
    }

    @JvmStatic
    fun getDeviceNameCheckStatus(): Int {
        return Settings.Secure.getInt(
            appContext.contentResolver,
            "device_name_check_status", -2
        )
    }

    @JvmStatic
    fun getMarketName(): String {
        // Falls back to Build.MODEL when the property is unset or empty.
        var marketName = SystemProperties.get("ro.vendor.oplus.market.name", "")
        if (TextUtils.isEmpty(marketName)) {
            marketName = Build.MODEL
        }
        return marketName
    }

    @JvmStatic
    fun isHotSpotNameIllegal(): Boolean {
        val illegal = Settings.Secure.getInt(
            appContext.contentResolver,
            "tether_name_check_status", -2
        )
        Log.d(
            "WS_VerifyDeviceNameHelper",
            "getHotSpotNameVerifyIllegalState: result : $illegal"
        )
        // Same rule as the device-name check: only -1 is illegal.
        return illegal == -1
    }

    @JvmStatic
    fun getHotSpotNameCheckStatus(): Int {
        return Settings.Secure.getInt(
            appContext.contentResolver,
            "tether_name_check_status", -2
        )
    }

    @JvmStatic
    fun setHotSpotNameCheckStatus(state: Int) {
        Settings.Secure.putInt(
            appContext.contentResolver,
            "tether_name_check_status", state
        )
    }

    @JvmStatic
    fun getDeviceTetherName(): String? {
        // Returns null when the setting has never been written.
        return Settings.Secure.getString(
            appContext.contentResolver,
            "device_tether_name"
        )
    }

    @JvmStatic
    fun setDeviceTetherName(deviceName: String) {
        Settings.Secure.putString(
            appContext.contentResolver,
            "device_tether_name",
            deviceName
        )
    }
}
