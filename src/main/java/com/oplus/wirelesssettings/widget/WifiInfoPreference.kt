/*
 * Extends the base preference binding by recoloring the standard title TextView with an enabled or
 * disabled color chosen from isEnabled. Because this runs on each bind, a change in enabled state
 * shows up the next time the preference is bound.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.ColorIds

class WifiInfoPreference : COUIPreference {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    private fun updateTitleColor(holder: PreferenceViewHolder) {
        // The standard android.R.id.title view is looked up; layouts without it are left
        // unchanged.
        val title = holder.findViewById(android.R.id.title) as? TextView
        title?.let {
            val colorRes = if (isEnabled) ColorIds.title_enabled_color else ColorIds.title_disabled_color
            it.setTextColor(context.getColor(colorRes))
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        updateTitleColor(holder)
    }
}
