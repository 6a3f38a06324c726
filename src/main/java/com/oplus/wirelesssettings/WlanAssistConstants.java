/*
 * Holds WifiManagerNative's WLAN assist default, fetched once when the interface initializes.
 */
package com.oplus.wirelesssettings;

import com.oplus.wirelesssettings.api.WifiManagerNative;

public interface WlanAssistConstants {
    int WLAN_ASSIST_DEFAULT_VALUE = WifiManagerNative.getNetworkWlanAssistDefaultValue();
}
