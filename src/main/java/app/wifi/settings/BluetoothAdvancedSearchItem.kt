/*
 * Indexes the Bluetooth advanced page and lists its screen key and codec display toggle as
 * non-indexable.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import brand.config.WirelessConfig.getActionFromConfig

class BluetoothAdvancedSearchItem : WirelessSearchItem(
    ApPreferenceRes.bluetoothAdvancedSettings,
    intArrayOf(StringRes.bluetooth, StringRes.moreSettings, StringRes.advancedSettings),
    getActionFromConfig(WirelessSettingsApp.getAppContext(), 315)
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        addKey("bt_advanced_settings_screen", cursor)
        // The flag follows isWifiSettingsReady from the shared state. When that is false this
        // writes bt_advanced_display_codec;disable.
        addToggle("bt_advanced_display_codec", cursor, state.isWifiSettingsReady)
    }
}
