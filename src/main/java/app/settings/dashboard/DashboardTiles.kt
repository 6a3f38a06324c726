/*
 * Places injected tile preferences into categories on a settings screen and connects controllers
 * to their fragment. addToCategory adds a preference to an existing category named in metadata, or
 * to a DashboardCategory found or created by a new-category key. A newly created category starts
 * hidden, gets its order from metadata, may get a title from the tile package, and listens to the
 * visibility of the preference that created it. attachControllers registers each controller for
 * lifecycle and configuration events before calling displayPreference, in list order.
 */
package app.settings.dashboard

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.android.settings.SettingsPreferenceFragment
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.drawer.Tile
import com.oplus.wirelesssettings.ConfigurationChangeListener
import com.oplus.wirelesssettings.dashboard.DashboardCategory
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import dashboard.VisibilityAware

object DashboardTiles {

    @JvmStatic
    fun addToCategory(screen: PreferenceScreen, pref: Preference, tile: Tile, context: Context) {
        val metaData = tile.metaData ?: return
        // If the named category is not on the screen, this block adds nothing.
        if (metaData.containsKey("com.oplus.wirelesssettings.preference_category_key")) {
            val categoryKey = metaData.getString("com.oplus.wirelesssettings.preference_category_key")
            WirelessLogUtils.logDebugIfEnabled(
                "WS_TILE_DashboardFragmentEL",
                "addPreference, local category " + categoryKey
            )
            val category = screen.findPreference<PreferenceCategory>(categoryKey!!)
            category?.addPreference(pref)
        }
        // Both the key and the order must be present; otherwise the tile is not placed in a new
        // category.
        if (metaData.containsKey("com.oplus.wirelesssettings.preference_with_new_category_key") &&
            metaData.containsKey("com.oplus.wirelesssettings.preference_with_new_category_order")
        ) {
            val newCategoryKey = metaData.getString("com.oplus.wirelesssettings.preference_with_new_category_key")

            // Lookup by key lets several tiles share one category; only the tile that creates it
            // sets its order.
            var category = screen.findPreference<DashboardCategory>(newCategoryKey!!)
            val isNewCategory = category == null
            if (category == null) {
                category = DashboardCategory(context, null)
                category.key = newCategoryKey
                category.order = metaData.getInt("com.oplus.wirelesssettings.preference_with_new_category_order")
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_TILE_DashboardFragmentEL",
                    "addPreference, new category " + category.key
                )
                // Only the preference that creates the category starts hidden together with it.
                // Later tiles that join keep their own visibility.
                category.isVisible = false
                pref.isVisible = false
            }
            screen.addPreference(category)

            if (metaData.containsKey("com.oplus.wirelesssettings.preference_category_title")) {
                // runCatching swallows a missing package or resource, leaving the category
                // untitled or with its earlier title.
                runCatching {
                    val otherRes = context.packageManager.getResourcesForApplication(tile.packageName)
                    val newTitle = TextDynamicObserver.readText(
                        otherRes,
                        metaData,
                        "com.oplus.wirelesssettings.preference_category_title"
                    )
                    if (newTitle != null) {
                        category.title = newTitle
                    }
                }
            }

            category.addPreference(pref)
            // The listener is set only for the creating preference, and only if it is
            // VisibilityAware.
            if (isNewCategory) {
                if (pref is VisibilityAware) {
                    pref.setVisibilityListener(category)
                }
            }
        }
    }

    @JvmStatic
    fun attachControllers(
        fragment: SettingsPreferenceFragment, mControllers: List<AbstractPreferenceController>
    ) {
        // Without a preference screen, no controller is attached or displayed.
        val preferenceScreen = fragment.preferenceScreen ?: return
        mControllers.forEach { controller ->
            if (controller is androidx.lifecycle.LifecycleObserver) {
                // Registering lifecycle and configuration hooks happens before displayPreference
                // for the same controller.
                fragment.lifecycle.addObserver(controller)
            }
            if (controller is ConfigurationChangeListener) {
                fragment.setConfigurationChangedListener(controller)
            }
            controller.displayPreference(preferenceScreen)
        }
    }
}
