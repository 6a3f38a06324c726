/*
 * Remembers one access point key and an invalid flag, both set by the caller. isWifiInvalid
 * returns the flag only for an entry whose configuration key equals the stored key, and false for
 * any other entry or one without a configuration.
 */
package app.wifi

import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class WifiAuthChecker(private val mTag:String) {
    private var apKey: String? = null

    private var invalid: Boolean = false

    fun isWifiInvalid(wifiEntry: WifiEntry?): Boolean {
        return if (wifiEntry?.wifiConfiguration == null) {
            WirelessLogUtils.logDebugIfEnabled(mTag, "isWifiInvalid, params null")
            false
        } else {
            if (wifiEntry.wifiConfiguration?.key == apKey) {
                invalid
            } else {
                WirelessLogUtils.logDebugIfEnabled(mTag, "isWifiInvalid, not the same ap")
                false
            }
        }
    }

    fun setApKey(key: String?) {
        this.apKey = key
    }

    fun setInvalid(invalid: Boolean) {
        this.invalid = invalid

    }
}
