/*
 * Holds shared icon attribute arrays and a change check that decides whether a Wi-Fi entry
 * preference must be refreshed. isEntryChanged compares the title, the signal level, the connected
 * state and, on Wi-Fi 6 or 7 devices, the standard icon mode, and returns true at the first
 * difference.
 */
package wifi.preference

import wifi.DeviceCapability
import com.android.wifitrackerlib.WifiEntry
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.utils.SettingsUtils

object WifiPreferenceUtils {
    /**
     * The same array instance is returned on every call, so a change by one caller is seen by all
     * callers.
     */
    private val iconIds = intArrayOf(AttrIds.wifiIconAttr)
    private val emptyIconIds = intArrayOf()

    @JvmStatic
    fun getEmptyIconIds(): IntArray {
        return emptyIconIds
    }

    @JvmStatic
    fun getIconIds(): IntArray {
        return iconIds
    }

    @JvmStatic
    fun isEntryChanged(pref: OplusWifiEntryPreference, newEntry: WifiEntry): Boolean {
        if (pref.getTitle() != newEntry.getTitle()) {
            return true
        }

        // For example, a stored level of 2 against a new entry level of 3 returns true.
        val level = pref.lastLevel1
        if (level != newEntry.getLevel()) {
            return true
        }

        // 连接状态变化
        val preConnectState = pref.getRank()
        // The preference's rank stands in for the connected state it last showed.
        val entryConnectState = newEntry.getConnectedState()
        if (preConnectState != entryConnectState) {
            return true
        }

        // 支持 wifi6/wifi7 时，比较技术标准图标
        val context = pref.getContext()
        // Devices without Wi-Fi 6 or 7 support skip this, so a change in icon mode alone never
        // counts as a change there.
        if ((DeviceCapability.isWifi6Supported(context) || DeviceCapability.isWifi7Supported(context))
            && (pref.getWifiStandardMode() != SettingsUtils.getWifiTechnicalStandardIcons())
        ) {
            return true
        }
        return false
    }
}
