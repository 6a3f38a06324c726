/*
 * Binds two tile-driven behaviours to preferences: assignment text, and visible and enabled state.
 * A static assignment from metadata, given as a string or a resource id, is set directly and needs
 * no observer. When a tile declares an assignment URI instead, a placeholder is shown and the
 * value is fetched on a background thread, then applied on the main thread. An observer repeats
 * that fetch on each data change. Visibility works the same way through a URI that returns a
 * bundle of flags.
 */
package app.settings.dashboard

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.util.ArrayMap
import androidx.preference.Preference
import com.android.settings.dashboard.DynamicDataObserver
import com.android.settingslib.drawer.Tile
import com.android.settingslib.drawer.TileUtils
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.WirelessLogUtils

object SettingsTileFeature {
    fun bindAssignmentAndObserver(
        pref: Preference,
        tile: Tile,
        context: Context
    ): DynamicDataObserver? {
        // Only COUIPreference has an assignment, so other preferences get no static text and no
        // observer.
        if (pref !is COUIPreference) {
            return null
        }

        // This returns null whenever an assignment URI is declared, so a static text set here
        // never competes with the URI path.
        val assignmentText = getAssignmentText(tile, context)
        // An empty or missing static text falls through to the URI check below.
        if (!assignmentText.isNullOrEmpty()) {
            pref.assignment = assignmentText
            WirelessLogUtils.logDebugIfEnabled("WS_TILE_SettingsTileFeature", "bindAssignmentAndObserver, pref: @${Integer.toHexString(pref.hashCode())} get assignment: $assignmentText")
            return null
        }

        val metaData = tile.metaData ?: return null
        if (metaData.containsKey("com.oplus.wirelesssettings.assignment_uri")) {
            // The placeholder stays visible until the background fetch posts its result. It also
            // stays if the URI cannot be built.
            val hint =  context.getString(StringRes.assignment_placeholder)
            pref.assignment = hint
            val assignmentUri = TileUtils.getCompleteUri(
                tile,
                "com.oplus.wirelesssettings.assignment_uri",
                "getAssignment"
            )
                ?: return null
            WirelessLogUtils.logDebugIfEnabled(
                "WS_TILE_SettingsTileFeature",
                "bindAssignmentAndObserver, pref: @${Integer.toHexString(pref.hashCode())} get assignment uri and refreshAssignment right now"
            )
            // The first fetch happens now; the returned observer covers later changes.
            refreshAssignmentAsync(assignmentUri, pref, context)
            return createObserver(
                "getAssignment",
                assignmentUri,
                pref,
                context
            )
        }

        return null
    }

    fun bindVisibilityAndObserver(context: Context, preference: Preference, tile: Tile): DynamicDataObserver? {
        val metaData = tile.metaData ?: return null

        if (metaData.containsKey("com.oplus.wirelesssettings.item_visibility_uri")) {
            val uri = TileUtils.getCompleteUri(
                tile,
                "com.oplus.wirelesssettings.item_visibility_uri",
                "getVisibilityAttr"
            )
                ?: return null
            // The current visibility state is fetched once now; the observer refreshes it on later
            // changes.
            refreshVisibilityAsync(uri, preference, context)
            return createObserver("getVisibilityAttr", uri, preference, context)
        }
        return null
    }

    private fun getAssignmentText(tile: Tile, context: Context): CharSequence? {
        val metaData = tile.metaData ?: return null
        // A declared URI takes precedence over any static assignment value.
        val assignmentUri = metaData.containsKey("com.oplus.wirelesssettings.assignment_uri")
        if (assignmentUri) {
            return null
        }
        val hasAssignment = metaData.containsKey("com.oplus.wirelesssettings.assignment")
        if (hasAssignment) {
            val clazz = metaData["com.oplus.wirelesssettings.assignment"]
            // An Int is treated as a string resource id in the tile's own package; any other value
            // is read with getString, which gives null for non-String values.
            return if (clazz is Int) {
                try {
                    val res = context.packageManager.getResourcesForApplication(tile.packageName)
                    res.getString(
                        metaData.getInt("com.oplus.wirelesssettings.assignment")
                    )
                } catch (e: Resources.NotFoundException) {
                    // A missing resource or package is logged and results in no static text.
                    WirelessLogUtils.logErrorWithThrowable("WS_TILE_SettingsTileFeature", "Couldn't find info", e)
                    null
                } catch (e: PackageManager.NameNotFoundException) {
                    WirelessLogUtils.logErrorWithThrowable("WS_TILE_SettingsTileFeature", "Couldn't find info", e)
                    null
                }
            } else {
                metaData.getString(
                    "com.oplus.wirelesssettings.assignment"
                )
            }
        }
        return null
    }

    private fun createObserver(
        method: String,
        uri: Uri,
        preference: Preference,
        context: Context
    ): DynamicDataObserver {
        // Only these two method names trigger a refresh; any other name makes onDataChanged do
        // nothing.
        return object : DynamicDataObserver() {
            override fun getUri(): Uri {
                return uri
            }

            override fun onDataChanged() {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_SettingsTileFeature", "observer: @${Integer.toHexString(hashCode())} Dynamic data change, method = $method")
                if (method == "getVisibilityAttr") {
                    refreshVisibilityAsync(uri, preference, context)
                } else if (method == "getAssignment") {
                    // The cast is checked here because the observer holds a plain Preference.
                    if (preference is COUIPreference) {
                        refreshAssignmentAsync(uri, preference, context)
                    }
                }
            }
        }
    }

    private fun refreshAssignmentAsync(uri: Uri, preference: COUIPreference, context: Context) {
        ThreadUtils.postOnBackgroundThread {
            refreshAssignment(context, uri, preference)
        }
    }

    private fun refreshAssignment(context: Context, uri: Uri, preference: COUIPreference) {
        // This network or provider read runs on the background thread posted by
        // refreshAssignmentAsync.
        val assignmentFromUri = TileUtils.getTextFromUri(
            context,
            uri, ArrayMap(), "com.oplus.wirelesssettings.assignment"
        )
        WirelessLogUtils.logDebugIfEnabled(
            "WS_TILE_SettingsTileFeature",
            "refreshAssignment, pref: @${Integer.toHexString(preference.hashCode())} assignmentFromUri = ${assignmentFromUri}"
        )
        // The preference is changed only on the main thread. A null result is applied as it is,
        // which replaces the placeholder.
        ThreadUtils.postOnMainThread {
            applyAssignmentText(preference, assignmentFromUri)
        }
    }

    private fun applyAssignmentText(preference: COUIPreference, text: String?) {
        preference.assignment = text
    }

    private fun refreshVisibilityAsync(uri: Uri, preference: Preference, context: Context) {
        ThreadUtils.postOnBackgroundThread {
            visibleAndEnablePreference(context, uri, preference)
        }
    }

    private fun visibleAndEnablePreference(context: Context, uri: Uri, preference: Preference) {
        // If the provider returns no bundle, the preference keeps its current state.
        val bundle = TileUtils.getBundleFromUri(
            context,
            uri, ArrayMap(), null
        ) ?: return

        // Missing flags default to true. For example, a bundle holding only item_visible=false
        // hides the preference but leaves it enabled.
        var visible = true
        var enable = true
        if (bundle.containsKey("com.oplus.wirelesssettings.item_visible")) {
            visible = bundle.getBoolean("com.oplus.wirelesssettings.item_visible")
        }
        if (bundle.containsKey("com.oplus.wirelesssettings.item_enable")) {
            enable = bundle.getBoolean("com.oplus.wirelesssettings.item_enable")
        }
        WirelessLogUtils.logDebugIfEnabled(
            "WS_TILE_SettingsTileFeature",
            "visibleAndEnablePreference, pref: @${Integer.toHexString(preference.hashCode())} visible = $visible, enable = $enable"
        )
        // The flags are read in the background, and the UI change is posted to the main thread.
        ThreadUtils.postOnMainThread {
            applyVisibility(preference, visible, enable)
        }
    }

    private fun applyVisibility(preference: Preference, visible: Boolean, enable: Boolean) {
        // Enabled is set even while hidden, so the preference reappears with the last enabled
        // state received.
        preference.isVisible = visible
        preference.isEnabled = enable
        (preference as? Refreshable)?.refresh()
    }
}
