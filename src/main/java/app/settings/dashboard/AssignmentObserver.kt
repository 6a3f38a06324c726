/*
 * Fills a COUIPreference's assignment text from values that TextDynamicObserver produces for a
 * tile declaring an assignment method key. The factory reads the method and key pair and a default
 * text from the tile package's resources. It builds the observer and calls onDataChanged once so
 * the text shows at once. Any exception during setup is logged and yields no observer.
 */
package app.settings.dashboard

import android.content.Context
import android.content.res.Resources
import androidx.preference.Preference
import com.android.settings.dashboard.DynamicDataObserver
import com.android.settingslib.drawer.Tile
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.utils.WirelessLogUtils

/** 获取assignment的observer */
class AssignmentObserver(
    mMethod: String,
    mKey: String,
    mPkgName: String,
    mOtherRes: Resources,
    defaultValue: String?,
    mPref: Preference,
    context: Context
) : TextDynamicObserver(
    mMethod,
    mKey,
    mPkgName,
    mOtherRes,
    defaultValue,
    mPref,
    context
) {

    /**
     * A null value leaves the current assignment in place, and preferences that are not
     * COUIPreference are ignored.
     */
    override fun applyValue(pref: Preference, value: String?) {
        if (value == null) {
            return
        }
        if (pref is COUIPreference) {
            pref.assignment = value
        }
    }

    companion object Factory {
        @JvmStatic
        fun create(pref: Preference, tile: Tile, context: Context): DynamicDataObserver? {
            try {
                val metaData = tile.metaData ?: return null
                // Only tiles that carry this method key get an observer.
                if (metaData.containsKey("wireless.static.assignment.state.method.key")) {
                    // The result holds the method at index 0 and the key at index 1; a null result
                    // means no observer.
                    val resultStrs = TextDynamicObserver.readMethodKey(
                        metaData,
                        "wireless.static.assignment.state.method.key"
                    )
                        ?: return null
                    // Throws if the tile's package cannot be found; that case is caught below and
                    // ends in null.
                    val otherRes = context.packageManager.getResourcesForApplication(tile.packageName)

                    val observer = AssignmentObserver(
                        resultStrs[0],
                        resultStrs[1],
                        tile.packageName,
                        otherRes,
                        TextDynamicObserver.readText(
                            otherRes,
                            metaData,
                            "wireless.static.assignment.state.text.default"
                        ),
                        pref,
                        context,
                    )
                    // Loads the first value at once instead of waiting for a change.
                    observer.onDataChanged()
                    return observer
                }
            } catch (e: Exception) {
                // Failures are logged only at debug level, so a tile that fails here silently
                // shows no assignment.
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_TILE_AssignmentDynamicObserver",
                    "bindObserver err: ${e.message}"
                )
            }
            return null
        }
    }
}
