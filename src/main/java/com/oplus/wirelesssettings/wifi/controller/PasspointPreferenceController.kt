/*
 * Backs a toggle preference with the passpoint flag that BackupUtils reads and writes, and shows
 * it only when the feature option reports passpoint support. On resume the switch is resynced to
 * the stored flag and may get a summary; setChecked writes the flag and then notifies the one
 * registered listener.
 */
package com.oplus.wirelesssettings.wifi.controller

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.SwitchPreference
import com.android.settings.core.TogglePreferenceController
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import app.valreria.settings.BackupUtils

class PasspointPreferenceController(context: Context) : TogglePreferenceController(context, KEY) {
    private var listener: StateChangeListener? = null

    interface StateChangeListener {
        fun onStateChanged()
    }

    override fun isAvailable(): Boolean {
        return FeatureOption.isSupportUstPasspoint()
    }

    override fun isChecked(): Boolean {
        return BackupUtils.isPasspointEnabled(mContext)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // When the bound preference is not a SwitchPreference, for example while it is still null,
        // both the check and the summary are skipped.
        var pref: SwitchPreference? = null
        if (mPreference is SwitchPreference) {
            pref = mPreference as SwitchPreference
        }
        pref?.isChecked = isChecked()

        if (FeatureOption.isSupportPasspointSummary() && pref != null) {
            pref.summary = mContext.getString(StringRes.passpointSummary)
        }
    }

    override fun setChecked(newState: Boolean): Boolean {
        BackupUtils.setPasspointEnabled(mContext, newState)
        if (listener != null) {
            listener!!.onStateChanged()
        }
        // Always reports success, whether or not a listener is set.
        return true
    }

    fun setStateChangeListener(listener: StateChangeListener?) {
        this.listener = listener
    }

    companion object {
        private const val KEY = "passpoint_switch"
    }
}
