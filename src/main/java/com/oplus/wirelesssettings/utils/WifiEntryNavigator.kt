/*
 * Sorts WifiEntry objects into small integer states and opens the Wi-Fi add, configure and details
 * screens, or starts WifiManagerService. Each details or configure launch puts the entry key under
 * key_chosen_wifientry_key in a Bundle and sends it through SubSettingLauncher, while the add
 * screen goes through an Intent to SubSettingsExt. When an entry is available, putCalviToState
 * writes its mIsCalviTo flag and connection state into the same Bundle, and restoreCalviToState is
 * the matching reader, so both must use the same keys. The value from getWifiEntryState can be
 * passed to launchDetailsWithState, which turns it into the key_change_data flag.
 */
package com.oplus.wirelesssettings.utils

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import com.android.settings.core.SubSettingLauncher
import com.android.settings.wifi.AddNetworkFragment
import com.android.settings.wifi.ConfigureWifiEntryFragment
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.SubSettingsExt
import com.oplus.wirelesssettings.wifi.WifiManagerService
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker
import wifi.operate.WifiNetworkDetailsFragment2Ext

object WifiEntryNavigator {

    /**
     * True only when the config and its network selection status are present and hasEverConnected
     * returns true; a null config gives false.
     */
    private fun hasEverConnected2(config: WifiConfiguration?): Boolean {
        return config?.networkSelectionStatus != null && config?.networkSelectionStatus!!.hasEverConnected()
    }

    /**
     * A non-null creatorName counts only for non-Passpoint entries, so a Passpoint entry never
     * qualifies through this check.
     */
    private fun hasCreatorName(config: WifiConfiguration?,entry: WifiEntry?): Boolean {
        return config?.creatorName != null && entry !is PasspointWifiEntry
    }

    // 4: connected or connecting, 3: Passpoint, 2: saved and usable, 1: open, 0: other
    fun getWifiEntryState(entry: WifiEntry): Int {
        return when {
            entry.connectedState == 2 || entry.connectedState == 1 ->
                4
            entry is PasspointWifiEntry ->
                3
            !WifiApiCaller.isOpenSecurity(entry) ->
                if (entry.isSaved &&
                    (hasEverConnected2(entry.wifiConfiguration) ||
                            hasCreatorName(entry.wifiConfiguration , entry)))
                    2
                else 0
            else -> 1
        }
    }

    // 5: has sub Wi-Fi connection, 1: open, 2: saved and usable, 0: other
    fun getWifiEntryDisplayType(entry: WifiEntry): Int = when {
        // Unlike getWifiEntryState, connection and Passpoint are not checked, so a connected entry
        // passing isOpenSecurity yields 1 here; hasCalviToConnection takes precedence over
        // everything else.
        entry.hasCalviToConnection() -> 5
        WifiApiCaller.isOpenSecurity(entry) -> 1
        else -> if (entry.isSaved &&
            (hasEverConnected2(entry.wifiConfiguration) ||
                    hasCreatorName(entry.wifiConfiguration , entry)))
            2
        else 0
    }

    /**
     * Opens AddNetworkFragment inside SubSettingsExt through the :settings:show_fragment extra
     * rather than through SubSettingLauncher; a null context does nothing.
     */
    fun launchAddNetwork(context: Context?) {
      if (context != null) {
        val args = Bundle()
        args.putString(
          ":settings:show_fragment",
          AddNetworkFragment::class.java.name
        )
        val intent =
          Intent(context, SubSettingsExt::class.java)
        intent.putExtras(args)
        CommonUtils.startActivitySafely(
          context,
          intent
        )
        return
      }
    }

    /**
     * Opens ConfigureWifiEntryFragment from a key alone, adding the caller's intent flags, with no
     * title and no mIsCalviTo extras because there is no entry to read them from.
     */
    fun launchConfigureByKey(context: Context? , key: String? , flags : Int) {
        val args = Bundle()
        args.putString("key_chosen_wifientry_key" , key)
        SubSettingLauncher(context)
                .setDestination(ConfigureWifiEntryFragment::class.java.name)
                .setArguments(args)
                .setSourceMetricsCategory(0)
                .setIsSupportSplitScreen(false)
                .addFlags(flags)
                .launch()
    }

    /**
    * Start [WifiNetworkDetailsFragment2Ext] to show the details for the given network entry
    */
    fun launchDetails(context: Context? , entry: WifiEntry? , changeData : Boolean? = null) {
        // A null context or entry ends the call without launching.
        if (context == null) {
            return
        }
        if (entry == null) {
            return
        }
        val args = Bundle()
        args.putString("key_chosen_wifientry_key" , entry.getKey())
        putCalviToState(args , entry)
        // key_change_data is written only when changeData is given, so by default the key is
        // absent rather than false.
        if (changeData != null) {
            args.putBoolean("key_change_data", changeData)
        }

        // Uses the entry title as the page title and adds no intent flags, unlike
        // launchDetailsByKey.
        SubSettingLauncher(context)
                .setTitleText(entry?.getTitle())
                .setDestination(WifiNetworkDetailsFragment2Ext::class.java.name)
                .setArguments(args)
                .setSourceMetricsCategory(0)
                .setIsSupportSplitScreen(false)
                .launch()
    }

     /**
     * Start [WifiNetworkDetailsFragment2Ext] to show the details for given network specified by key
     */
    fun launchDetailsByKey(context: Context? , key: String? , changeData : Boolean?, flags: Int) {
        // A null context or key ends the call. With only a key, the arguments carry no title and
        // no mIsCalviTo state, and the caller's flags are added to the launch.
        if (context == null) {
            return
        }
        if (key == null) {
            return
        }
        val args = Bundle()
        args.putString("key_chosen_wifientry_key" , key)
        if (changeData != null) {
            args.putBoolean("key_change_data", changeData)
        }

        SubSettingLauncher(context)
                .setDestination(WifiNetworkDetailsFragment2Ext::class.java.name)
                .setArguments(args)
                .setSourceMetricsCategory(0)
                .setIsSupportSplitScreen(false)
                .addFlags(flags)
                .launch()
    }

    /**
    * Start [WifiNetworkDetailsFragment2Ext] to show the details for the given network entry
    */
    fun launchDetailsWithState(context: Context? , entry: WifiEntry? , state: Int?) {
        if (context == null) {
            return
        }
        if (entry == null) {
            return
        }
        // A null state also skips the launch, whereas in launchDetails the change flag is
        // optional.
        if (state == null) {
            return
        }
        val args = Bundle()
        args.putString("key_chosen_wifientry_key" , entry.getKey())
        // True for states 4 and 3 from getWifiEntryState and false otherwise; for example, state 2
        // (saved and usable) gives false.
        args.putBoolean("key_change_data",
            state == 4
            || state == 3)
        putCalviToState(args , entry)

        SubSettingLauncher(context)
                .setTitleText(entry?.getTitle())
                .setDestination(WifiNetworkDetailsFragment2Ext::class.java.name)
                .setArguments(args)
                .setSourceMetricsCategory(0)
                .setIsSupportSplitScreen(false)
                .launch()
    }

    /**
     * A null entry still launches, with a null key and title and no mIsCalviTo extras.
     */
    fun launchConfigure(context: Context? , entry: WifiEntry?) {
        val args = Bundle()
        args.putString("key_chosen_wifientry_key", if (entry != null) entry.getKey() else null)
        putCalviToState(args , entry)
        SubSettingLauncher(context)
                .setTitleText(if (entry != null) entry.getTitle() else null)
                .setDestination(ConfigureWifiEntryFragment::class.java.name)
                .setArguments(args)
                .setSourceMetricsCategory(0)
                .setIsSupportSplitScreen(false)
                .launch()
    }

    /**
     * Like launchConfigure but adds reset_password = true to the arguments; a null entry still
     * launches with a null key and title.
     */
    fun launchResetPassword(context: Context? , entry: WifiEntry? , type: Int?) {
        val args = Bundle()
        args.putString(
            "key_chosen_wifientry_key" ,
            if (entry != null) entry.getKey() else null
        )
        args.putBoolean("reset_password", true)
        putCalviToState(args , entry)

        SubSettingLauncher(context)
            .setTitleText(
                if (entry != null) entry.getTitle()
                else null
            )
            .setDestination(ConfigureWifiEntryFragment::class.java.name)
            .setArguments(args)
            .setSourceMetricsCategory(0)
            .setIsSupportSplitScreen(false)
            .launch()
    }

    /**
     * A null entry leaves args untouched, so restoreCalviToState then finds neither extra.
     */
    private fun putCalviToState(args : Bundle , entry: WifiEntry?) {
        if (entry == null) {
            return
        }
        // The state is stored by enum name, and restoreCalviToState reads it back with valueOf.
        // These keys and the CalviToConnectionState constant names must stay in step, or valueOf
        // throws IllegalArgumentException.
        args.putString("wifi.details.extra.sub.wifi.connection.state", entry.mCalviToConnectionState.name)
        args.putBoolean("wifi.details.extra.is.sub.wifi", entry.mIsCalviTo)
    }

    fun restoreCalviToState(args : Bundle? , entry: WifiEntry?) {
        if (args == null) {
            return
        }
        if (entry == null) {
            return
        }
        // A missing flag reads as false and overwrites the entry's value, while a missing state
        // string leaves mCalviToConnectionState as it was.
        entry.mIsCalviTo = args.getBoolean("wifi.details.extra.is.sub.wifi", false)
        args.getString("wifi.details.extra.sub.wifi.connection.state", null)?.let { state -> entry.mCalviToConnectionState = CalviToTracker.CalviToConnectionState.valueOf(state) }
    }

    /**
     * Starts WifiManagerService with the caller's action string, carrying networkID and config as
     * extras, through CommonUtils.startServiceSafely; a null context does nothing.
     */
    fun launchNetworkService(context: Context? , config: WifiConfiguration , networkID: Int , action : String) {
        if (context == null) {
            return
        }
        val intent = Intent(action)
        intent.setClass(context, WifiManagerService::class.java)
        intent.putExtra("networkID", networkID)
        intent.putExtra("config", config)
        CommonUtils.startServiceSafely(context, intent)
    }
}
