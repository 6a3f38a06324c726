/*
 * Indexes the main Bluetooth page, choosing the tablet or phone preference XML once at
 * construction. It lists only the rename toggle as non-indexable.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.BtUtils

class BluetoothSearchItem : WirelessSearchItem(
    if (FeatureOption.isTabletDevice()) ApPreferenceRes.bluetoothSettingsTablet else ApPreferenceRes.bluetoothSettings,
    intArrayOf(StringRes.bluetooth),
    "android.settings.BLUETOOTH_SETTINGS"
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // Reads adapter state through BtUtils at call time instead of through the shared
        // WifiSettingsState.
        addToggle("bluetooth_rename_device", cursor, BtUtils.isBluetoothEnabled())
    }
}
