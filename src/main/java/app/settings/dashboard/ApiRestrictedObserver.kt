/*
 * Shows or hides a preference depending on whether the device's Android SDK level and OS version
 * code both fall inside inclusive ranges taken from its tile's metadata. The factory parses up to
 * four bounds, using 1 or Int.MAX_VALUE for any bound that is absent or not all digits, and builds
 * an observer only if at least one bound parsed. It then calls onDataChanged once so the
 * visibility is set at once. Each later onDataChanged call checks the ranges again, sets
 * visibility and refreshes the preference if it is Refreshable.
 */
package app.settings.dashboard

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.preference.Preference
import com.android.settings.dashboard.DynamicDataObserver
import com.android.settingslib.drawer.Tile
import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class ApiRestrictedObserver(
    private val minAndroidVersion: Int,
    private val maxAndroidVersion: Int,
    private val minOsVersion: Int,
    private val maxOsVersion: Int,
    private val mPreference: Preference
) : DataObserverBase() {
    /**
     * Read lazily, once per observer, on the first range check.
     */
    private val sdkVersion by lazy { Build.VERSION.SDK_INT }
    private val osVersion by lazy { COUIVersionUtil.getOSVersionCode() }

    /**
     * Both ends are inclusive, and all four conditions must hold. For example, with the Android
     * range 30..33 and the OS bounds left at 1..Int.MAX_VALUE, SDK 33 passes and SDK 34 fails.
     */
    fun isUnrestricted(): Boolean {
        return minAndroidVersion <= sdkVersion && sdkVersion <= maxAndroidVersion &&
                minOsVersion <= osVersion && osVersion <= maxOsVersion
    }

    /**
     * No URI is given, so visibility changes only through onDataChanged calls, such as the one
     * made in create.
     */
    override fun getUri(): Uri? {
        return null
    }

    override fun onDataChanged() {
        val isUnRestricted = isUnrestricted()
        WirelessLogUtils.logDebugIfEnabled(
            "WS_TILE_ApiRestrictedDynamicObserver",
            "onDataChanged--isUnRestricted$isUnRestricted"
        )
        // A device outside any range hides the preference; coming back inside the range shows it
        // again.
        mPreference.isVisible = isUnRestricted
        (mPreference as? Refreshable)?.refresh()
    }

    companion object Factory {
        // Returns an observer only when the tile declares at least one valid version restriction
        @JvmStatic
        fun create(pref: Preference, tile: Tile): DynamicDataObserver? {
            // A tile without metadata gets no observer.
            val metaData = tile.metaData ?: return null

            // Becomes true only when some key's value parses as digits; a key that is present but
            // invalid does not count.
            var hasExtraTiles = false
            var minAndroidVersionRestricted = 1
            var maxAndroidVersionRestricted = Int.MAX_VALUE
            var minOsVersionRestricted = 1
            var maxOsVersionRestricted = Int.MAX_VALUE
            // toString accepts both Int and String bundle values. "30" gives 30, while "-1" or
            // "abc" fails isNumeric because of the sign or letters, so the bound stays at 1 and an
            // error is logged.
            if (metaData.containsKey("wireless.static.item.android_min_restricted")) {
                val apiVersionString = metaData["wireless.static.item.android_min_restricted"].toString()
                minAndroidVersionRestricted = if (apiVersionString.isNumeric()) {
                    hasExtraTiles = true
                    apiVersionString.toInt()
                } else {
                    WirelessLogUtils.logError(
                        "WS_TILE_ApiRestrictedDynamicObserver",
                        "android version min restricted is illegal"
                    )
                    1
                }
            }
            // Same parsing as the minimum. An invalid value leaves the upper bound at
            // Int.MAX_VALUE, which removes the limit.
            if (metaData.containsKey("wireless.static.item.android_max_restricted")) {
                val apiVersionString = metaData["wireless.static.item.android_max_restricted"].toString()
                maxAndroidVersionRestricted = if (apiVersionString.isNumeric()) {
                    hasExtraTiles = true
                    apiVersionString.toInt()
                } else {
                    WirelessLogUtils.logError(
                        "WS_TILE_ApiRestrictedDynamicObserver",
                        "android version max restricted is illegal"
                    )
                    Int.MAX_VALUE
                }
            }
            // OS bounds follow the same rules and are checked against the OS version code, not the
            // SDK level.
            if (metaData.containsKey("wireless.static.item.os_min_restricted")) {
                val apiVersionString = metaData["wireless.static.item.os_min_restricted"].toString()
                minOsVersionRestricted = if (apiVersionString.isNumeric()) {
                    hasExtraTiles = true
                    apiVersionString.toInt()
                } else {
                    WirelessLogUtils.logError(
                        "WS_TILE_ApiRestrictedDynamicObserver",
                        "Oplus OS version max restricted is illegal"
                    )
                    1
                }
            }
            if (metaData.containsKey("wireless.static.item.os_max_restricted")) {
                val apiVersionString = metaData["wireless.static.item.os_max_restricted"].toString()
                maxOsVersionRestricted = if (apiVersionString.isNumeric()) {
                    hasExtraTiles = true
                    apiVersionString.toInt()
                } else {
                    WirelessLogUtils.logError(
                        "WS_TILE_ApiRestrictedDynamicObserver",
                        "Oplus OS version max restricted is illegal"
                    )
                    Int.MAX_VALUE
                }
            }
            // If no key was present, or every present key was invalid, no observer is returned and
            // the preference visibility is left untouched.
            if (!hasExtraTiles) {
                return null
            }

            val observer = ApiRestrictedObserver(
                minAndroidVersionRestricted,
                maxAndroidVersionRestricted,
                minOsVersionRestricted,
                maxOsVersionRestricted,
                pref
            )
            // Applies the range check right away, so the preference is hidden before it is first
            // shown if the device is out of range.
            observer.onDataChanged()
            return observer
        }

        /**
         * The empty check is needed because TextUtils.isDigitsOnly accepts an empty string. Digits
         * only means signs, spaces and decimal points are all rejected.
         */
        private fun String.isNumeric(): Boolean {
            return !isNullOrEmpty() && TextUtils.isDigitsOnly(this)
        }
    }
}
