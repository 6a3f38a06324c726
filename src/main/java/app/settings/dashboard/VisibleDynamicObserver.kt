/*
 * Sets a preference's visibility from tile metadata parsed by TileMetaParser. The factory parses
 * the metadata once, builds the observer from the parsed visible flag and per-user state, and
 * applies the result right away. onDataChanged uses only these fields and the current user type,
 * so its result does not depend on any settings value. After it sets isVisible, it asks the
 * preference to refresh if the preference implements Refreshable.
 */
package app.settings.dashboard

import android.content.Context
import android.net.Uri
import androidx.preference.Preference
import com.android.settings.dashboard.DynamicDataObserver
import com.android.settingslib.drawer.Tile
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import tilemeta.TileMetaParser

class VisibleDynamicObserver(
    private val visible: Boolean,
    private val userState: TileMetaParser.UserVisibilityState?,
    private val mPref: Preference,
    private val context: Context
) : DataObserverBase() {

    /**
     * There is no settings URI here, unlike the text observers.
     */
    override fun getUri(): Uri? = null

    override fun onDataChanged() {
        // A false visible flag hides the preference whatever the per-user state says.
        if (!visible) {
            mPref.isVisible = false
        } else {
            if (userState != null) {
                // The owner is checked before guest. Any user that is neither counts as a
                // secondary user.
                if (CommonUtils.isOwnerUser()) {
                    // Only the exact string "1" shows the preference; any other state hides it.
                    mPref.isVisible = userState.ownerState() == "1"
                    WirelessLogUtils.logDebugIfEnabled(
                        "WS_TILE_VisibleDynamicObserver",
                        "onDataChanged @:${Integer.toHexString(mPref.hashCode())} isOwnerUser: ${userState.ownerState()}"
                    )
                } else if (CommonUtils.isGuestUser(context)) {
                    mPref.isVisible = userState.guestState() == "1"
                    WirelessLogUtils.logDebugIfEnabled(
                        "WS_TILE_VisibleDynamicObserver",
                        "onDataChanged @:${Integer.toHexString(mPref.hashCode())} isGuestUser: ${userState.guestState()}"
                    )
                } else {
                    mPref.isVisible = userState.secondUserState() == "1"
                    WirelessLogUtils.logDebugIfEnabled(
                        "WS_TILE_VisibleDynamicObserver",
                        "onDataChanged @:${Integer.toHexString(mPref.hashCode())} isSecondUser: ${userState.secondUserState()}"
                    )
                }
            } else {
                // Visible with no per-user state means shown for every user.
                mPref.isVisible = true
            }
        }
        (mPref as? Refreshable)?.refresh()
    }

    companion object VisibleFactory {
        @JvmStatic
        fun bind(pref: Preference, tile: Tile, context: Context): DynamicDataObserver? {
            try {
                val metaData = tile.metaData ?: return null
                // Metadata that the parser rejects gives no observer.
                val tileMeta = TileMetaParser(metaData).parse() ?: return null
                return VisibleDynamicObserver(
                    visible = tileMeta.visible(),
                    userState = tileMeta.userState(),
                    mPref = pref,
                    context = context
                ).apply {
                    // Applies the visibility immediately, so the preference is correct before any
                    // later callback.
                    onDataChanged()
                }
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_VisibleDynamicObserver", "bindObserver err: ${e.message}")
            }
            // Reached when the metadata is missing, parsing fails or an exception is caught.
            return null
        }
    }
}
