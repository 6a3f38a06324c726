package com.oplus.wirelesssettings.utils

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Unregisters an activity result launcher when the observed lifecycle reaches ON_DESTROY; launcher
 * must be assigned before that event, or the lateinit access throws.
 */
class WifiPageLauncherHelperRegisterObserver : LifecycleEventObserver {
    lateinit var launcher: ActivityResultLauncher<Any>

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            launcher.unregister()
        }
    }
}
