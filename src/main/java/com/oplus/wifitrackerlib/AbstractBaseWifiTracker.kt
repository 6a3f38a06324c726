/*
 * Keeps two lists of listeners, one for network state and one for Wi-Fi state, and passes each
 * change that a subclass reports to every listener in the matching list. Subclasses call
 * onNetworkStateChanged or onWifiStateChanged, and outside callers add or remove listeners. Each
 * list is also the lock for its own reads and writes, so adding, removing, clearing and notifying
 * on one list never overlap.
 */
package com.oplus.wifitrackerlib

import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import androidx.lifecycle.LifecycleObserver
import java.util.ArrayList

abstract class AbstractBaseWifiTracker : LifecycleObserver, WifiTrackerRegistry {
    /**
     * Created on first access, and then used both as the list and as the monitor that guards it.
     */
    protected val mNetworkStateChangeListeners: ArrayList<NetworkStateListener> by lazy { ArrayList() }

    protected val mWifiStateListeners: ArrayList<WifiStateListener> by lazy { ArrayList() }

    /**
     * Gives a Runnable a value slot that is filled in before it runs; data stays null until
     * something sets it.
     */
    abstract class DataRunnable<T : Any?> : Runnable {
        var data: T? = null
    }

    /**
     * Adding a listener that is already in the list changes nothing, so each listener is notified
     * at most once for each event.
     */
    override fun addNetworkStateChangedListener(listener: NetworkStateListener) {
        val networkStateListener = mNetworkStateChangeListeners
        synchronized(networkStateListener) {
            if (!mNetworkStateChangeListeners.contains(listener)) {
                mNetworkStateChangeListeners.add(listener)
            }
        }
    }

    override fun addWifiStateListener(wifiStateListener: WifiStateListener) {
        val wifiStateListeners = mWifiStateListeners
        synchronized(wifiStateListeners) {
            if (!mWifiStateListeners.contains(wifiStateListener)) {
                mWifiStateListeners.add(wifiStateListener)
            }
        }
    }

    /**
     * Clears each list under its own lock, one after the other, so the two lists are never locked
     * together.
     */
    fun cleanAllLister() {
        val wifiStateListeners = mWifiStateListeners
        synchronized(wifiStateListeners) {
            mWifiStateListeners.clear()
        }
        val networkStateChangeListeners = mNetworkStateChangeListeners
        synchronized(networkStateChangeListeners) {
            mNetworkStateChangeListeners.clear()
        }
    }

    protected fun onNetworkStateChanged(networkInfo: NetworkInfo?, wifiInfo: WifiInfo?) {
        val networkStateChangeListeners = mNetworkStateChangeListeners
        synchronized(networkStateChangeListeners) {
            // The loop runs over a copy, so a listener that adds or removes listeners during its
            // callback changes the live list without breaking the loop; the JVM monitor is
            // reentrant, so such a call on the same thread does not block.
            ArrayList(mNetworkStateChangeListeners).forEach { stateListener ->
                stateListener.onNetworkStateChanged(networkInfo, wifiInfo)
            }
        }
    }

    protected fun onWifiStateChanged(wifiState: Int) {
        val wifiStateListeners = mWifiStateListeners
        synchronized(wifiStateListeners) {
            // Same copy-then-iterate pattern as the network notification, for the same reason.
            ArrayList(mWifiStateListeners).forEach { stateListener ->
                stateListener.onWifiStateChanged(wifiState)
            }
        }
    }

    /**
     * Removing a listener that is not in the list leaves the list unchanged.
     */
    fun removeNetworkStateChangedListener(networkStateListener: NetworkStateListener) {
        val networkStateChangeListeners = mNetworkStateChangeListeners
        synchronized(networkStateChangeListeners) {
            mNetworkStateChangeListeners.remove(networkStateListener)
        }
    }

    fun removeWifiStateListener(wifiStateListener: WifiStateListener) {
        val wifiStateListeners = mWifiStateListeners
        synchronized(wifiStateListeners) {
            mWifiStateListeners.remove(wifiStateListener)
        }
    }
}
