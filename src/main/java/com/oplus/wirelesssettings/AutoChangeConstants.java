/*
 * Holds WifiManagerNative's network auto-change default, fetched once when the interface
 * initializes.
 */
package com.oplus.wirelesssettings;

import com.oplus.wirelesssettings.api.WifiManagerNative;

public interface AutoChangeConstants {
    int AUTO_CHANGE_DEFAULT_VALUE = WifiManagerNative.getNetworkAutoChangeDefaultValue();
}
