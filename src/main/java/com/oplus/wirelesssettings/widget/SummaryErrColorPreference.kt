/*
 * Shows a preference whose summary text is drawn in the summary error color on every bind. The
 * color is applied after the superclass has styled the row, so it replaces the default color.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.ColorIds

class SummaryErrColorPreference : COUIPreference {

    public constructor(context: Context) : super(context)

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    public constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Rows without a summary view are left unchanged.
        val textView = holder?.itemView?.findViewById<TextView>(android.R.id.summary)
        textView?.setTextColor(context.resources.getColor(ColorIds.summaryError))
    }
}
