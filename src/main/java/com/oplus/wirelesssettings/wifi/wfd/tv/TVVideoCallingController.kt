/*
 * Backs the tv_video_calling switch with the Settings.Global integer
 * "com.oplusos.tv.video.calling", where 1 means on and an unset value reads as 0. The companion's
 * static getter and setter let other code read or change the setting without an instance. The
 * controller itself reads through that getter. On resume it copies the stored value back into the
 * switch, so a change made elsewhere shows up when the screen returns.
 */
package com.oplus.wirelesssettings.wifi.wfd.tv

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.oplus.wirelesssettings.FeatureOption
import com.android.settings.core.TogglePreferenceController
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.WirelessLogUtils

class TVVideoCallingController(context: Context) : TogglePreferenceController(context, "tv_video_calling") {
    /**
     * Every read queries Settings.Global again, so the value is never cached.
     */
    private val currentVideoCallingState: Int
        get() = videoCallingState

    override fun isAvailable(): Boolean {
        return FeatureOption.isSupportVideoCall()
    }

    override fun isChecked(): Boolean {
        // Only exactly 1 counts as checked; a stored 2, for example, shows as off.
        return currentVideoCallingState == 1
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onResume")
        // Before the screen is bound there is nothing to update, so the method returns early.
        if (preferenceScreen == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "screen null!!")
            return
        }
        val preference = preferenceScreen.findPreference<COUISwitchPreference>(preferenceKey)
        // If no switch has this key, the safe call does nothing.
        preference?.isChecked = 1 == currentVideoCallingState
    }

    override fun setChecked(isChecked: Boolean): Boolean {
        // Returns whether Settings.Global accepted the write, so a failed write is reported to the
        // toggle.
        return setVideoCallingState(isChecked)
    }

    companion object {
        private const val TAG = "WS_WFD_TVVideoCallingController"

        @JvmStatic
        val videoCallingState: Int
            get() = Settings.Global.getInt(WirelessSettingsApp.getAppContext().contentResolver,
                    "com.oplusos.tv.video.calling", 0)

        @JvmStatic
        fun setVideoCallingState(status: Boolean): Boolean {
            // Writes 1 for on and 0 for off, the two values that isChecked interprets.
            return Settings.Global.putInt(WirelessSettingsApp.getAppContext().contentResolver,
                    "com.oplusos.tv.video.calling", if (status) 1 else 0)
        }
    }
}
