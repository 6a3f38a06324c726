/*
 * Base class that turns a setting's current value into text taken from another package's
 * resources. getUri ties each observer to its settings key. onDataChanged reads the setting with
 * the reader chosen by the method code and treats the result as the name of a string resource in
 * mPkgName. It passes the resolved text to applyValue, which subclasses override to choose where
 * the text goes. The companion TextMetaUtils parses the tile metadata that factories use before
 * they construct an observer.
 */
package app.settings.dashboard

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import provider.SettingsValues

abstract class TextDynamicObserver(
    private val mMethod: String,
    private val mKey: String,
    private val mPkgName: String,
    private val mOtherRes: Resources,
    private val defaultText: String?,
    private val mPref: Preference,
    private val context: Context
) : DataObserverBase() {

    override fun getUri(): Uri {
        return SettingsValues.SettingsUriBuilder.buildUri(mKey)
    }

    /**
     * Only "0" and "1" pass isMethodValid, so the else branch is reached only by observers built
     * without readMethodKey.
     */
    override fun onDataChanged() {
        // The method selects which settings reader supplies the resource name
        val value = when (mMethod) {
            "0" -> SettingsValues.StringSettingReader.read(context.contentResolver, mKey)
            "1" -> SettingsValues.IntSettingReader.read(context.contentResolver, mKey)
            else -> null
        }
        // A null or empty setting, such as one never written, falls back to defaultText.
        if (!value.isNullOrEmpty()) {
            try {
                // For example, the value "wifi_on" looks up the string resource named "wifi_on".
                // If no such resource exists, getIdentifier returns 0 and getString throws, so the
                // catch logs the error and the preference keeps its old text.
                val id = mOtherRes.getIdentifier(value, "string", mPkgName)
                applyValue(mPref, mOtherRes.getString(id))
            } catch (e: Exception) {
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_TILE_TextDynamicObserver",
                    "onDataChanged @:${Integer.toHexString(mPref.hashCode())} Err: ${e.message}"
                )
            }
        } else {
            // defaultText may be null, and the subclasses in this package ignore a null value.
            applyValue(mPref, defaultText)
        }
    }

    abstract fun applyValue(pref: Preference, value: String?)

    companion object TextMetaUtils {
        // An Int entry is treated as a string resource id in res, and a String entry is used as it
        // is. Any other type, or a missing entry, gives null.
        fun readText(res: Resources, metaData: Bundle, prefix: String): String? {
            if (metaData.containsKey(prefix)) {
                return when (val value = metaData[prefix]) {
                    is Int -> res.getString(value)
                    is String -> value
                    else -> null
                }
            }
            return null
        }

        // The meta data value has the form "<method>:<key>"
        fun readMethodKey(metadata: Bundle, key: String): List<String>? {
            // Callers check containsKey first, but getString still returns null for a non-String
            // entry, and the !! then throws. For example, "1:wifi_state" splits into ["1",
            // "wifi_state"], while "1:a:b" gives three parts and is rejected.
            val methodKey = metadata.getString(key)!!.split(":")
            return if (methodKey.size == 2) {
                // Both parts must pass; a bad method or an empty key makes the whole pair null.
                if (isMethodValid(methodKey[0]) && isKeyValid(methodKey[1])) {
                    methodKey
                } else {
                    null
                }
            } else {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_TextDynamicObserver", "meta data: methodKey size illegal")
                null
            }
        }

        private fun isKeyValid(key: String): Boolean {
            val result = key.isNotEmpty()
            if (!result) {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_TextDynamicObserver", "key illegal")
            }
            return result
        }

        private fun isMethodValid(method: String): Boolean {
            // Method "0" selects the string reader and "1" selects the int reader in
            // onDataChanged.
            val result = method == "0" || method == "1"
            if (!result) {
                WirelessLogUtils.logDebugIfEnabled("WS_TILE_TextDynamicObserver", "method illegal")
            }
            return result
        }
    }
}
