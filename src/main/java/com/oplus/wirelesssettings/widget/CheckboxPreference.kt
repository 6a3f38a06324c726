/*
 * A preference row with a checkbox whose click listener is kept across rebinds.
 * setCheckClickListener stores the listener and attaches it to the current checkbox.
 * onBindViewHolder finds the checkbox in each new row and replays the stored listener, so a
 * listener set before the first bind still reaches the view.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.ResourceIds2

class CheckboxPreference : COUIPreference {

    /**
     * Holds the checkbox from the latest bind; it is null before any bind or when the layout has
     * no checkbox.
     */
    private var checkBox: COUICheckBox? = null

    private var clickListener: View.OnClickListener? = null


    constructor(context: Context) : super(context) {
        layoutResource = LayoutRes.checkboxPreference
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = LayoutRes.checkboxPreference
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutResource = LayoutRes.checkboxPreference
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource = LayoutRes.checkboxPreference
    }

    fun setCheckClickListener(l: View.OnClickListener?) {
        clickListener = l
        // A null listener is stored but not pushed to the checkbox, so any listener already
        // attached stays on it.
        clickListener?.let {
            checkBox?.setOnClickListener(it)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        checkBox = holder.itemView?.findViewById(ResourceIds2.checkbox)
        setCheckClickListener(this.clickListener)
    }
}
