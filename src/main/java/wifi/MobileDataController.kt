package wifi

import android.net.wifi.ScanResult
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIPreference

/**
 * Keeps a Wi-Fi list steady while it refreshes: entries keep the place they had until reset(),
 * the add-network row stays last and only inner rows of a group draw a divider. For one entry it
 * keeps the best Wi-Fi generation of its scan results.
 */
class MobileDataController {
    private val shownOrder = LinkedHashMap<String, Int>()

    /** Wi-Fi 4 to 7 of the best scanned access point; -1 when unknown. */
    var wifiGeneration: Int = -1
        private set

    fun updateWifiGeneration(scanResults: List<ScanResult>) {
        wifiGeneration = scanResults.maxOfOrNull { WifiEntry.generationOf(it.wifiStandard) } ?: -1
    }

    /**
     * Entries already shown keep their earlier order; new ones follow in their natural order.
     */
    fun sortEntries(entries: List<WifiEntry>?): List<WifiEntry>? {
        entries ?: return null
        val (known, fresh) = entries.partition { shownOrder.containsKey(it.key) }
        val ordered = known.sortedBy { shownOrder[it.key] } + fresh.sorted()
        shownOrder.clear()
        ordered.forEachIndexed { index, entry -> shownOrder[entry.key] = index }
        return ordered
    }

    /** Pins the add-network row below every entry the list adds later. */
    fun bindAddNetworkPreference(preference: Preference?) {
        preference?.order = Int.MAX_VALUE - 1
    }

    /** Shows a divider under each visible row of the group but the last one. */
    fun refreshSavedGroup(group: PreferenceGroup?) {
        group ?: return
        val visible = (0 until group.preferenceCount).map { group.getPreference(it) }.filter { it.isVisible }
        visible.forEachIndexed { index, preference ->
            (preference as? COUIPreference)?.setShowDivider(index < visible.size - 1)
        }
    }

    /** The connection row stands alone, so it draws no divider. */
    fun refreshConnectionPreference(preference: Preference?) {
        (preference as? COUIPreference)?.setShowDivider(false)
    }

    /** Forgets the kept order, so the next list comes in its natural order. */
    fun reset() {
        shownOrder.clear()
    }
}
