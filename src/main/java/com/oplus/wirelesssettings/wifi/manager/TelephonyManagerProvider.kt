package com.oplus.wirelesssettings.wifi.manager

import android.telephony.OplusTelephonyManager

import com.oplus.wirelesssettings.WirelessSettingsApp

/**
 * Hands out a factory, and each invocation constructs a new manager. ValreriaEventManager's lazy
 * calls it once per instance.
 */
internal object TelephonyManagerProvider {
  val instance: () -> OplusTelephonyManager = {
    OplusTelephonyManager(WirelessSettingsApp.getAppContext())
  }
}
