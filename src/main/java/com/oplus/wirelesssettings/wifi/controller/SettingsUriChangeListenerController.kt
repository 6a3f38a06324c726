/*
 * Passes changes to a list of global settings keys on to one listener. It adds itself to the
 * lifecycle at construction and registers as a content observer only between ON_START and ON_STOP.
 * Change callbacks run on the given handler and do not say which key changed.
 */
package com.oplus.wirelesssettings.wifi.controller

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class SettingsUriChangeListenerController(
    private val context: Context,
    private val lifecycle: Lifecycle,
    private val handler: Handler,
    private val settingUris: Array<String>?,
    private val callback: UriChangeListener?
) : ContentObserver(handler), LifecycleObserver {

    init {
        lifecycle.addObserver(this)
    }

    override fun onChange(selfChange: Boolean) {
        callback?.onChange()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // A null or empty key array registers nothing, so the listener is never called.
        if (!settingUris.isNullOrEmpty()) {
            settingUris.forEach { uri ->
                context.contentResolver.registerContentObserver(
                    Settings.Global.getUriFor(uri),
                    false,
                    this
                )
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        context.contentResolver.unregisterContentObserver(this)
    }

    interface UriChangeListener {
        fun onChange()
    }
}
