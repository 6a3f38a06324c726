/*
 * Lets callers override the title and summary text colors of a preference row. Each setter stores
 * a color and calls notifyChanged so the row rebinds. onBindViewHolder applies each stored color
 * after the superclass has styled the row, so the stored color replaces the default one.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUIPreference

open class COUIPreferenceExt : COUIPreference {

    /**
     * Null keeps the color the superclass sets; once a color is set, no member here resets it to
     * null.
     */
    private var mTitleColor:Int? = null
    private var mSummaryColor:Int? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(
                context,
                attrs,
                defStyleAttr,
                defStyleRes
            )

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        mTitleColor?.let { color ->
            val titleView = holder.itemView.findViewById<TextView>(android.R.id.title)
            titleView?.let {
                it.setTextColor(color)
            }
        }
        mSummaryColor?.let { color ->
            val summaryView = holder.itemView.findViewById<TextView>(android.R.id.summary)
            summaryView?.let {
                it.setTextColor(color)
            }
        }
    }

    fun setSummaryColor(rgb: Int) {
        this.mSummaryColor = rgb
        notifyChanged()
    }

    fun setTitleColor(rgb: Int) {
        this.mTitleColor = rgb
        notifyChanged()
    }
}
