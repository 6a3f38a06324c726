/*
 * Indexes the saved WLAN page, which opens SavedWlanActivity through a custom action. Its list key
 * is flagged by whether any saved networks exist.
 */
package app.wifi.settings

import android.content.Context
import android.database.MatrixCursor
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.wifi.savedaccesspoints2.SavedNetworksPreferenceController
import com.oplus.wirelesssettings.wifi.savedaccesspoints2.SavedWlanActivity

class SavedWlanSearchItem : WirelessSearchItem(
    ApPreferenceRes.savedWlanSettings,
    intArrayOf(
        StringRes.wlan,
        StringRes.moreSettings,
        StringRes.advancedSettings,
        StringRes.savedWlan
    ),
    "wireless.settings.SAVED_WLAN",
    SavedWlanActivity::class.java.name
) {
    override fun addNonIndexableKeys(
        context: Context,
        cursor: MatrixCursor,
        state: WifiSettingsState
    ) {
        // hasSavedNetworks is read each time keys are built. With no saved networks this writes
        // wireless_saved_wlan_list;disable.
        addToggle(
            "wireless_saved_wlan_list",
            cursor,
            SavedNetworksPreferenceController.hasSavedNetworks()
        )
    }
}
