/*
 * Resets a few Wi-Fi and mobile-data system settings once, on a background thread, using two
 * boolean preference flags as guards. startRecovery posts recoverOperatorData, which reads both
 * flags. If the first flag is unset, it resets the sleep policy; if the second is unset, it resets
 * the remaining settings. It then sets each flag so later calls skip work already done. Every
 * reset helper reads its setting with -1 as the default and writes only when a value already
 * exists.
 */
package app.factoryreset

import android.content.Context
import android.provider.Settings
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class OperatorDataRecovery {
  /**
   * Returns at once, so the settings are not yet changed when this call returns.
   */
  fun startRecovery() {
    ThreadUtils.postOnBackgroundThread { recoverOperatorData() }
  }

  private fun recoverOperatorData() {
    val context = WirelessSettingsApp.getAppContext()
    val flagSleepPolicy =
      SettingsUtils.getPreferenceBoolean(context, RESET_POLICY, false)
    val flagDoneOperator =
      SettingsUtils.getPreferenceBoolean(context, KEY_DONE_FLAG, false)
    if (!flagSleepPolicy) {
      resetSleepPolicy(context)
      // The flag is written after the reset, so if the process dies in between, the reset runs
      // again on the next call.
      SettingsUtils.putPreferenceBoolean(context, RESET_POLICY, true)
    }
    if (!flagDoneOperator) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "start")
      // This call and the next both change popup_switch_to_gprs_dialog, and this one must run
      // first. For example, a stored 2 becomes 0 here and then 1 in resetNetworkSwitch.
      resetConnectReminderSwitch(context)
      resetNetworkSwitch(context)
      resetNetConnectType(context)
      resetWifiPriority(context)
      clearDataCleanFlag(context)
      SettingsUtils.putPreferenceBoolean(context, KEY_DONE_FLAG, true)
    }
  }

  private fun clearDataCleanFlag(context: Context) {
    // Clear datacleanflag
    context
      .getSharedPreferences("com_oplusos_wirelesssettings_preference", 0)
      .edit()
      .run {
        // The key is removed, not set to false, so later reads fall back to their default.
        remove("key_done_data_clean_out")
        apply()
      }
  }

  companion object {
    private const val TAG = "WS_OperatorCMCCDataRecovery"

    /**
     * Both keys live in the default preferences used by SettingsUtils, not in the named file
     * cleared above.
     */
    private const val RESET_POLICY = "reset_policy_flag_deprecated"
    private const val KEY_DONE_FLAG = "key_done_flag_deprecated"
  }

  private fun resetWifiPriority(context: Context) {
    var value =
      Settings.System.getInt(
        context.contentResolver,
        "wifi_priority_type",
        -1
      )
    // -1 means the setting was never stored, and absent settings are left uncreated.
    if (value != -1) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "resetOperatorPriority")
      value = 0
      Settings.System.putInt(
        context.contentResolver,
        "wifi_priority_type",
        value
      )
    }
  }

  private fun resetSleepPolicy(context: Context) {
    var sleepPolicy =
      Settings.Global.getInt(
        context.contentResolver,
        "wifi_sleep_policy",
        -1
      )
    if (sleepPolicy != -1) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "resetOperatorSleepPolicy")
      sleepPolicy = Settings.Global.WIFI_SLEEP_POLICY_NEVER
      Settings.Global.putInt(
        context.contentResolver,
        "wifi_sleep_policy",
        sleepPolicy
      )
    }
  }

  private fun resetNetworkSwitch(context: Context) {
    var onSwitch =
      Settings.System.getInt(
        context.contentResolver,
        "popup_switch_to_gprs_dialog",
        -1
      )
    if (onSwitch != -1) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "resetOperatorNetworkSwitchState")
      // Sets bit 0 and keeps the other bits; for example, 6 becomes 7.
      onSwitch = onSwitch or 1
      Settings.System.putInt(
        context.contentResolver,
        "popup_switch_to_gprs_dialog",
        onSwitch
      )
    }
  }

  private fun resetConnectReminderSwitch(context: Context) {
    var onSwitchReminder =
      Settings.System.getInt(
        context.contentResolver,
        "popup_switch_to_gprs_dialog",
        -1
      )
    if (onSwitchReminder != -1) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "resetOperatorConnectReminderSwitchState")
      // Clears bit 1 and also drops every bit above the low eight; for example, 0x103 becomes
      // 0x01.
      onSwitchReminder = onSwitchReminder and 0xfd
      Settings.System.putInt(
        context.contentResolver,
        "popup_switch_to_gprs_dialog",
        onSwitchReminder
      )
    }
  }

  private fun resetNetConnectType(context: Context) {
    var value =
      Settings.System.getInt(
        context.contentResolver,
        "wifi_select_ssid_type",
        -1
      )
    if (value != -1) {
      WirelessLogUtils.logDebugIfEnabled(TAG, "resetOperatorNetConnectType")
      value = 0
      Settings.System.putInt(
        context.contentResolver,
        "wifi_select_ssid_type",
        value
      )
    }
  }
}
