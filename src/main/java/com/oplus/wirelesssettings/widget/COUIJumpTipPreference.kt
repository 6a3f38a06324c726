/*
 * Adds a tip icon to a jump preference row, and tapping the icon opens a tooltip with the input
 * tip text over the hosting activity's window. setTipMode stores a mode and shows the icon only
 * for -1. onBindViewHolder finds the icon in each new row, wires its click and replays the stored
 * mode, so a mode set before or between binds still reaches the view.
 */
package com.oplus.wirelesssettings.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper

class COUIJumpTipPreference : COUIJumpPreference {

    private var tipIcon: ImageView? = null
    private var toolTips:COUIToolTips?=null
    /**
     * Starts at -2, so a newly bound row hides the icon until setTipMode(-1) is called.
     */
    private var tipMode = -2

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = LayoutRes.jumpTipPreference
    }

    private fun onIconClick(view: View) {
        showTip(view, -1)
    }

    private fun showTip(view: View, index: Int){
        // The context must be an Activity because the tooltip needs its window; any other context
        // makes this cast throw.
        val toolTip = COUIToolTips(((context) as Activity).window, 1)
        toolTips=toolTip
        toolTip.isDismissOnTouchOutside=true
        toolTip.setContent(context.resources.getString(StringRes.inputTip))
        toolTip.apply {
            if (!isShowing) {
                toolTip.show(view)
            }
        }
    }

    public fun setTipMode(mode: Int) {
        // When device names need no verification the call does nothing: the mode is not stored and
        // the icon is left as it is.
        if (!VerifyDeviceNameHelper.shouldVerifyDeviceName()) {
            return
        }
        tipMode = mode
        // Before the first bind there is no icon yet, so the stored mode waits for
        // onBindViewHolder to apply it.
        val targetView = tipIcon ?: return
        // Only mode -1 shows the tip icon
        targetView.visibility = when (mode) {
            -1 -> View.VISIBLE
            else -> View.GONE
        }
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        tipIcon = holder.findViewById(ResourceIds2.tipIcon) as? ImageView
        tipIcon?.setOnClickListener(View.OnClickListener { view: View -> onIconClick(view) })
        setTipMode(tipMode)
    }
}
