/*
 * Keeps the application context and a log type string for the whole process, and re-runs wireless
 * log setup whenever the "log_switch_type" system setting changes. init must run with a non-null
 * context before appContext is read, because the lateinit field throws until it is set.
 */
package com.oplus.wirelesssettings

import android.content.Context
import android.os.Handler
import android.provider.Settings
import android.database.ContentObserver
import com.oplus.wirelesssettings.utils.WirelessLogUtils

object CommonAppHolder {
    @JvmStatic
    lateinit var appContext: Context
        private set
    var logType :String? = null
        @JvmStatic set

    @JvmStatic
    fun isExportLogType():Boolean{
        // True only when logType is set and contains "export", e.g. "export_log" gives true, while
        // null gives false.
        return logType != null && logType?.contains("export") == true
    }

    private fun registerLogSwitchObserver() {
        if (this::appContext.isInitialized) {
            appContext.contentResolver?.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"),
                false, LogSwitchObserver(Handler())
            )
        }
    }

    fun init(context: Context?) {
        if (context == null) {
            WirelessLogUtils.logError("OplusCommonApp", "context is null, return ")
            return
        }
        appContext = context.applicationContext
        WirelessLogUtils.logDebugIfEnabled("OplusCommonApp", "init")
        registerLogSwitchObserver()
    }

    private class LogSwitchObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.initWirelessLog()
        }
    }

}
