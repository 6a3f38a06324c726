/*
 * Adds a jump preference that reports itself to a registered selection listener whenever it is
 * refreshed, so a listening category can recompute its visibility.
 */
package com.oplus.wirelesssettings.dashboard

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.preference.COUIJumpPreference
import app.settings.dashboard.PreferenceSelectionListener
import app.settings.dashboard.Refreshable
import dashboard.VisibilityAware

class DashboardJumpPreference : COUIJumpPreference, Refreshable, VisibilityAware {
    private var visibilityListener: PreferenceSelectionListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Does nothing until a listener has been registered.
     */
    override fun refresh() {
        visibilityListener?.onPreferenceSelected(this)
    }

    override fun setVisibilityListener(visibilityListener: PreferenceSelectionListener) {
        this.visibilityListener = visibilityListener
        // Refreshing right away lets the new listener take this preference's current visibility
        // into account immediately.
        refresh()
    }
}
