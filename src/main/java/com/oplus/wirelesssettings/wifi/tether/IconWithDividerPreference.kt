/*
 * A preference row with a clickable icon container, an error icon and a divider area, each wired
 * to its own listener whenever the row's view is bound. Visibility requested through
 * setContainerVisible and setErrorIconVisible is stored in fields. It is applied at once if the
 * views exist, and again on every bind, so calls made before the view exists or after it is
 * recycled still take effect. Tapping the error icon builds a tooltip anchored to it, which
 * requires the preference's context to be an Activity.
 */
package com.oplus.wirelesssettings.wifi.tether

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.VerifyDeviceNameHelper

class IconWithDividerPreference : COUIPreference {

    /**
     * View references from the most recent bind. They are null before the first bind, or if the
     * layout has no view with that id.
     */
    private var container: LinearLayout? = null
    private var errorIcon: ImageView? = null

    private var iconClickListener: OnIconClickListener? = null
    private var dividerClickListener: OnDividerClickListener? = null

    private var containerVisible = false
    /**
     * Starts at -2, which hides the error icon on the first bind, since only -1 shows it.
     */
    private var errorIconVisibility = -2
    /**
     * Replaced with a new tooltip on every tap of the error icon.
     */
    private var toolTips: COUIToolTips? = null

    interface OnIconClickListener {
        fun onClick()
    }

    interface OnDividerClickListener {
        fun onClick()
    }

    constructor(context: Context) : super(context) {
        // Every constructor sets the same layout, which supplies the ids looked up in
        // onBindViewHolder.
        layoutResource = LayoutRes.iconWithDividerPreference
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = LayoutRes.iconWithDividerPreference
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutResource = LayoutRes.iconWithDividerPreference
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        layoutResource = LayoutRes.iconWithDividerPreference
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Views are looked up again on each bind, because the holder's item view can be reused.
        container = holder.itemView.findViewById(ResourceIds2.iconContainer) as LinearLayout?
        errorIcon = holder.itemView.findViewById(ResourceIds2.errorIcon) as ImageView?
        container?.visibility = if (containerVisible) View.VISIBLE else View.GONE
        container?.setOnClickListener(View.OnClickListener { view: View? ->
            iconClickListener?.onClick()
        })
        errorIcon?.setOnClickListener(View.OnClickListener { view: View ->
            this.showErrorTooltip(
                view,
                -1
            )
        })
        // Reapplies the stored error icon value to the new view. This goes through the device name
        // verification check again.
        setErrorIconVisible(errorIconVisibility)
        val selectableLayout = holder.itemView.findViewById(ResourceIds2.selectableLayout) as LinearLayout?
        selectableLayout?.isClickable = isSelectable
        (holder.itemView.findViewById(ResourceIds2.dividerLayout) as LinearLayout?)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dividerClickListener?.onClick()
                }
            })
    }

    private fun showErrorTooltip(anchor: View, visibility: Int) {
        // The cast requires the context to be an Activity, because the tooltip is built from its
        // window.
        val window = (context as Activity).window
        toolTips = COUIToolTips(window, 1).also { it.setDismissOnTouchOutside(true) }
        toolTips?.setContent(context.resources.getString(StringRes.errorIconTooltipContent))
        val currentToolTips = toolTips
        if (currentToolTips != null && !currentToolTips.isShowing) {
            currentToolTips.show(anchor)
        }
    }

    fun setIconClickListener(listener: OnIconClickListener) {
        iconClickListener = listener
    }

    fun setDividerClickListener(listener: OnDividerClickListener) {
        dividerClickListener = listener
    }

    fun setContainerVisible(visible: Boolean) {
        containerVisible = visible
        // Also applied directly, so a row that is already bound updates without a rebind.
        container?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the error icon for -1, hides it for any other value. */
    fun setErrorIconVisible(visible: Int) {
        Log.d(TAG, "setErrorIconVisible: $visible")
        // When device name verification is off, the value is neither stored nor applied, so the
        // icon keeps whatever visibility it already had.
        if (!VerifyDeviceNameHelper.shouldVerifyDeviceName()) {
            return
        }
        errorIconVisibility = visible
        if (errorIcon != null) {
            errorIcon?.visibility = if (visible == -1) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val TAG = "WS_jdoe"
    }
}
