/*
 * Builds the metered-status text for a Wi-Fi configuration. Forced metered and forced unmetered
 * get their labels, and no override gets the automatic-detection label unless autoPrepend is set.
 * A null config gives empty text. With autoPrepend, non-empty text gets a leading slash, so
 * metered becomes "/" plus the metered label.
 */
package wifi.connect

import android.content.Context
import android.net.wifi.WifiConfiguration
import com.oplus.wirelesssettings.R

class WifiMeteredText {
    companion object {

        fun getMeteredSummary(
            context: Context, c: WifiConfiguration?, autoPrepend: Boolean,
        ): String {
            var summary = ""
            when (c?.meteredOverride) {
                WifiConfiguration.METERED_OVERRIDE_NONE -> summary =
                    if (autoPrepend) "" else context.getString(R.string.wifi_metered_detect_automatically)

                WifiConfiguration.METERED_OVERRIDE_METERED -> summary = context.getString(R.string.wifi_metered_label)
                WifiConfiguration.METERED_OVERRIDE_NOT_METERED -> summary = context.getString(R.string.wifi_unmetered_label)
            }

            if (autoPrepend && summary.isNotEmpty()) {
                summary = "/$summary"
            }

            return summary
        }
    }
}
