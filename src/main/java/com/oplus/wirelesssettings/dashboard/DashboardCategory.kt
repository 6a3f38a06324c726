/*
 * Hides this preference category when none of its children are visible, re-checking each time a
 * child reports to it as its selection listener.
 */
package com.oplus.wirelesssettings.dashboard

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import app.settings.dashboard.PreferenceSelectionListener

class DashboardCategory(context: Context, attrs: AttributeSet?) : COUIPreferenceCategory(context, attrs),
    PreferenceSelectionListener {
    // The category is only shown while at least one of its children is visible.
    override fun onPreferenceSelected(preference: Preference) {
        // The argument is ignored. The scan stops at the first visible child, and a category with
        // no children ends up hidden.
        var hasVisibleChild = false
        for (i in 0 until preferenceCount) {
            val pref = getPreference(i)
            if (pref.isVisible) {
                hasVisibleChild = true
                break
            }
        }
        isVisible = hasVisibleChild
    }
}
