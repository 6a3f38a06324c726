/*
 * Makes a menu preference use a WirelessClickSelectMenu. On the first bind it builds the menu for
 * the row view, writes it into the superclass's private menu field by reflection, and then lets
 * the superclass bind. Each constructor also preselects the first entry value as the assignment.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUIMenuPreference
import com.oplus.wirelesssettings.utils.ReflectHelper

import app.ui.popupmenu.WirelessClickSelectMenu

class COUIMenuPreferenceExt: COUIMenuPreference {

    private var clickSelectMenu: WirelessClickSelectMenu? = null

    constructor(context: Context) : super(context) {
        // The assignment stays null when no entry values are set.
        assignment = entryValues?.get(0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        assignment = entryValues?.get(0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        assignment = entryValues?.get(0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(
                context,
                attrs,
                defStyleAttr,
                defStyleRes
            ) {
        assignment = entryValues?.get(0)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // Created only once, for the first bound row view. It is set before super.onBindViewHolder
        // runs, so the superclass field already holds it during the superclass bind.
        if (null == clickSelectMenu) {
            clickSelectMenu = WirelessClickSelectMenu(context, holder.itemView)
            ReflectHelper.setSuperField(
                this,
                "mCouiClickSelectMenu",
                clickSelectMenu
            )
        }
        super.onBindViewHolder(holder)
    }

}
