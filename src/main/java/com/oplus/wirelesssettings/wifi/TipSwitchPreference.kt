/*
 * Switch preference whose row has a tip icon that opens a tooltip when tapped. Each time a view is
 * bound, onBindViewHolder finds the icon, sets its click handler and moves the shared layout
 * listener onto it. When the icon's layout changes, that listener closes a showing tooltip and
 * opens it again at the icon, so the tooltip follows the row. showTooltip builds a new tooltip in
 * the hosting activity's window on every call and picks its text from SettingsUtils.isOpsEnabled.
 */
package com.oplus.wirelesssettings.wifi

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.SettingsUtils

class TipSwitchPreference : COUISwitchPreference {
    private var tooltips: COUIToolTips? = null
    private var tipIcon: ImageView? = null
    private val layoutListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            this.onTipLayoutChange(
                this, v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                oldBottom
            )
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = LayoutRes.tipSwitchPreference
    }

    private fun onTipIconClick(self: TipSwitchPreference, view: View) {
        self.showTooltip(view)
    }

    // Re-anchors a showing tooltip after the icon's layout changed
    private fun onTipLayoutChange(
        self: TipSwitchPreference, v: View?, left: Int, top: Int, right: Int,
        bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        self.tooltips?.takeIf { it.isShowing }?.let { tooltip ->
            tooltip.dismiss()
            // Only a tooltip that was showing is reopened; a dismissed one stays closed during
            // later layout passes.
            v?.let { self.showTooltip(it) }
        }
    }

    private fun showTooltip(anchor: View) {
        // The preference's context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        val activity = context as Activity
        val window: Window = activity.getWindow()
        // Each call replaces the field with a fresh tooltip, and that field is what
        // onTipLayoutChange checks for isShowing.
        tooltips = COUIToolTips(window, 1).apply {
            setDismissOnTouchOutside(true)
        }
        val content: String = if (SettingsUtils.isOpsEnabled()) {
            context.getString(StringRes.tipSwitchTooltipOps)
        } else {
            context.getString(StringRes.tipSwitchTooltip)
        }
        tooltips?.setContent(content)
        if (tooltips?.isShowing == false) {
            tooltips?.show(anchor)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Bound views can be recycled, so the listener is removed from the previously bound icon
        // before the field is repointed; otherwise an old view would keep re-anchoring the
        // tooltip.
        tipIcon?.removeOnLayoutChangeListener(layoutListener)
        tipIcon = holder.findViewById(ResourceIds2.tipIcon) as ImageView
        tipIcon?.let { icon ->
            icon.setOnClickListener { v: View -> this.onTipIconClick(this, v) }
            icon.addOnLayoutChangeListener(layoutListener)
        }
    }
}
