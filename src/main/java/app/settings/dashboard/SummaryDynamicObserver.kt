/*
 * Keeps a preference's summary in step with a setting named in a tile's metadata. The factory
 * reads a "method:key" pair and an optional default text from the metadata, loads the tile
 * package's resources and builds the observer. It then calls onDataChanged once, so the summary is
 * filled in at bind time. Later updates go through the inherited onDataChanged, which resolves the
 * text and passes it to applyValue here.
 */
package app.settings.dashboard

import android.content.Context
import android.content.res.Resources
import androidx.preference.Preference
import com.android.settings.dashboard.DynamicDataObserver
import com.android.settingslib.drawer.Tile
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class SummaryDynamicObserver(
    mMethod: String,
    mKey: String,
    mPkgName: String,
    mOtherRes: Resources,
    defaultText: String?,
    mPref: Preference,
    context: Context
) : TextDynamicObserver(mMethod, mKey, mPkgName, mOtherRes, defaultText, mPref, context) {

    override fun applyValue(pref: Preference, value: String?) {
        // A null value leaves the current summary unchanged. This happens when the setting is
        // empty and no default text was given.
        value ?: return
        pref.summary = value
    }

    companion object SummaryFactory {
        @JvmStatic
        fun bind(pref: Preference, tile: Tile, context: Context): DynamicDataObserver? {
            try {
                val metaData = tile.metaData ?: return null
                // Without this key the tile has no dynamic summary, and the method falls through
                // to return null.
                if (metaData.containsKey("wireless.static.summary.state.method.key")) {
                    val methodKey = TextDynamicObserver.TextMetaUtils.readMethodKey(
                        metaData,
                        "wireless.static.summary.state.method.key"
                    )
                    methodKey ?: return null
                    // getResourcesForApplication throws if the package cannot be found; the catch
                    // below turns that into a null result.
                    val otherRes: Resources = context.packageManager.getResourcesForApplication(tile.packageName)
                    // readMethodKey only returns lists of exactly two parts, so index 0 is the
                    // method and index 1 is the settings key.
                    return SummaryDynamicObserver(
                        mMethod = methodKey[0],
                        mKey = methodKey[1],
                        mPkgName = tile.packageName,
                        mOtherRes = otherRes,
                        defaultText = TextDynamicObserver.TextMetaUtils.readText(
                            otherRes,
                            metaData,
                            "wireless.static.summary.state.text.default"
                        ),
                        mPref = pref,
                        context = context
                    ).apply { onDataChanged() }
                }
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_SummaryDynamicObserver", "bindObserver err: ${e.message}")
            }
            return null
        }
    }
}
