/*
 * Shows a row that is tinted with the theme's primary color when adding Wi-Fi configs is allowed,
 * and is disabled with a restriction summary when it is not. The allowed flag is read once at
 * construction and applied by the init block. setAddWifiAllowed only changes the flag, so
 * applyRestriction must be called again for the restriction to take effect, while the tint is
 * checked again on each bind.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.android.internal.annotations.VisibleForTesting
import com.android.settingslib.wifi.WifiEnterpriseRestrictionUtils
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils

class PrimaryColorPreference(context: Context) : COUIPreference(context) {
    private var addWifiAllowed = WifiEnterpriseRestrictionUtils.isAddWifiConfigAllowed(context)

    init {
        applyRestriction()
    }

    override fun compareTo(preference: Preference): Int {
        // The add_network row sorts after every OplusWifiEntryPreference; all other comparisons
        // use the default order.
        return if (this.key == "add_network" && preference is OplusWifiEntryPreference) {
            +1
        } else {
            super.compareTo(preference)
        }
    }

    fun isAddWifiAllowed(): Boolean {
        return addWifiAllowed
    }

    fun setAddWifiAllowed(addWifiAllowed: Boolean) {
        this.addWifiAllowed = addWifiAllowed
    }

    @VisibleForTesting
    fun applyRestriction() {
        // This only disables: a later allowed value does not re-enable the row or clear the
        // summary.
        if (!addWifiAllowed) {
            isEnabled = false
            setSummary(StringRes.addWifiRestricted)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (addWifiAllowed) {
            val view = holder.itemView.findViewById<TextView>(android.R.id.title)
            if (view != null) {
                // 0 is passed as the fallback argument to getThemeColor.
                view.setTextColor(CommonUtils.getThemeColor(getContext() as Context, AttrIds.primaryColor, 0))
            }
        }
    }
}
