/*
 * Switch preference for one app entry that sorts itself among its siblings and forwards toggles.
 * compareTo orders by last-used time only when both preferences have been given the default rank
 * through setRank; otherwise it orders by label through the shared PinyinComparator.
 * onBindViewHolder registers the preference as its own change listener, so each toggle reaches
 * onPreferenceChange, which reports the package name and new state to the listener set through
 * setChangeListener.
 */
package com.oplus.wirelesssettings.wifi.sla

import android.content.Context

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUISwitchPreference

import satellite.applist.SlaAppInfo
import app.sort.PinyinComparator

class SlaSwitchPreference(
    context: Context,
    val entry: SlaAppInfo?,
    private val comparator: PinyinComparator
) : COUISwitchPreference(context), Preference.OnPreferenceChangeListener {
    private var changeListener: OnSwitchChangeListener? = null
    /**
     * Starts at 0, which differs from defaultSortState, so time-based ordering needs
     * setRank(defaultSortState) on both preferences being compared.
     */
    private var rank: Int = 0

    override fun compareTo(other: Preference): Int {
        if (other !is SlaSwitchPreference) {
            return super.compareTo(other)
        }
        // In the default sort state the most recently used apps come first, ties are ordered by label
        return if (rank == defaultSortState && other.rank == defaultSortState) {
            var lastUsedTime = entry?.lastUsedTime
            var otherLastUsedTime = other.entry?.lastUsedTime
            // If both times are null, the labels decide the order.
            if (lastUsedTime == null) {
                return if (otherLastUsedTime == null) comparator.compare(entry?.appLabel, other.entry?.appLabel) else -1
            }
            if (otherLastUsedTime == null) {
                return 1
            }
            // Example: times 200 and 100 give -1, so the newer app sorts first; times 100 and 200
            // fall through to the final 1.
            if (lastUsedTime > otherLastUsedTime) {
                return -1
            }
            lastUsedTime = entry?.lastUsedTime
            if (lastUsedTime == null) {
                return -1
            }
            otherLastUsedTime = other.entry?.lastUsedTime
            if (otherLastUsedTime == null) {
                return -1
            }
            if (lastUsedTime == otherLastUsedTime) {
                comparator.compare(entry?.appLabel, other.entry?.appLabel)
            } else {
                1
            }
        } else {
            comparator.compare(entry?.appLabel, other.entry?.appLabel)
        }
    }

    fun setChangeListener(changeListener: OnSwitchChangeListener) {
        this.changeListener = changeListener
    }

    fun setRank(rank: Int) {
        this.rank = rank
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Registered on every bind, after the base binding, so toggles made on the bound view
        // reach onPreferenceChange.
        onPreferenceChangeListener = this
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // A null entry or package name is reported as an empty string, and newValue is cast to
        // Boolean. Returning true lets the new checked state be kept.
        changeListener?.onSwitchChanged(entry?.packageName ?: "", newValue as Boolean)
        return true
    }

    interface OnSwitchChangeListener {
        fun onSwitchChanged(packageName: String?, checked: Boolean)
    }

    companion object {
        val defaultSortState: Int = 1
    }
}
