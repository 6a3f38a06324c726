/*
 * Builds a map from each app's display label to a scaled icon, for the package names returned by
 * WifiManagerNative.getAllSupportCalviToApps. Each non-blank name is looked up through the given
 * PackageManager, and packages it cannot find are logged and skipped, so the map can hold fewer
 * entries than the list.
 */
package app.calvito

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.IconUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.util.HashMap

class CalviToAppListModel {

    fun getCalviToAppIcons(
        tag: String,
        packageManager: PackageManager,
    ): HashMap<String, Drawable>? {
        try {
            val calviToApps = WifiManagerNative.getAllSupportCalviToApps()
            // A null or empty list gives null, not an empty map, so callers must treat null as
            // nothing to show.
            if (calviToApps != null && calviToApps.isNotEmpty()) {
                val iconsMap = HashMap<String, Drawable>()
                for (calviToApp: String in calviToApps) {
                    // Names that are blank after trimming are skipped, but the lookups below use
                    // the untrimmed name.
                    if (!TextUtils.isEmpty(calviToApp.trim())) {
                        try {
                            val appName = packageManager.getApplicationInfo(
                                calviToApp, 0
                            ).loadLabel(packageManager).toString()
                            val appIcon = IconUtils.zoomDrawable(
                                WirelessSettingsApp.getAppContext(),
                                packageManager.getApplicationIcon(calviToApp)
                            )
                            // The key is the label, not the package name, so two packages with the
                            // same label keep only the icon written last.
                            iconsMap[appName] = appIcon
                        } catch (e: PackageManager.NameNotFoundException){
                            WirelessLogUtils.logDebugIfEnabled(
                                tag, "CalviToAppListModel, getData, not found: ${
                                WirelessLogUtils.maskIfEnabled(calviToApp)
                            }"
                            )

                        }
                    }
                }
                return iconsMap
            } else {
                WirelessLogUtils.logDebugIfEnabled(tag, "CalviToAppListModel, getData, string[] is null")
                return null
            }
        } catch (exception: Throwable) {
            WirelessLogUtils.logDebugIfEnabled(tag, "CalviToAppListModel, getData, error: ${exception.message}")
        }
        return null
    }

}
