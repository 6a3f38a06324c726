/*
 * Tracks whether the device is using satellite networking and notifies registered listeners when
 * that changes, doing nothing unless the satellite modem feature option is enabled. State comes
 * from two sources. A ContentObserver on the satellite_mode_enabled global setting caches the
 * value in isUsingSatelliteNet and notifies only on a flip. An EvolutionConnector connection has a
 * ready callback that posts a re-read of the state to the main thread. addListener stores the
 * application context, registers the observer and connects, then reports the current state to the
 * new listener; removeListener unregisters the observer once the list is empty.
 */
package com.oplus.wirelesssettings.utils

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.SatelliteProxy
import com.oplus.evolution.SatelliteReadyCallback
import com.oplus.evolution.SatelliteReadyInfo
import com.oplus.wirelesssettings.FeatureOption

object SatelliteManager {
    private const val TAG = "SatelliteManager"

    private const val KEY_SATELLITE_CONNECT_STATE = "satellite_mode_enabled"
    private const val SATELLITE_ENABLED = 1
    private const val SATELLITE_DISABLED = 0
    /**
     * SATELLITE_UN_DEFINE equals SATELLITE_DISABLED, so a missing setting or a null context reads
     * as not in use.
     */
    private const val SATELLITE_UN_DEFINE = 0
    /**
     * While this is true, isSatelliteUsing returns the cached isUsingSatelliteNet instead of
     * reading the setting.
     */
    private var isObserverRegister = false
    private var isUsingSatelliteNet = false
    private var applicationContext: Context? = null
    private val observer by lazy {
        val mHandler = Handler(Looper.getMainLooper())
        object : ContentObserver(mHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val context: Context = applicationContext ?: return
                val value: Int = getCurrentState(context)
                val currNeedNotifyState: Boolean = (value == SATELLITE_ENABLED)
                // Notifies only when the setting's enabled state differs from the cached flag:
                // with the cache false, a read of 1 flips it to true and notifies once, and a
                // later change that still reads 1 notifies nothing.
                if (currNeedNotifyState != isUsingSatelliteNet) {
                    isUsingSatelliteNet = !isUsingSatelliteNet
                    Log.d(TAG, "observer, isUsingSatelliteNet: $isUsingSatelliteNet, state: $value")
                    notifyListenersChange(isUsingSatelliteNet)
                }
            }
        }
    }
    private val listeners by lazy {
        ArrayList<SatelliteStateChangeListener>()
    }

    private var connector: EvolutionConnector? = null
    /**
     * Set when connect() returns without throwing and cleared on connect failure or disconnect, so
     * the next addListener tries to connect again.
     */
    private var satelliteServerConnectFlag = false

    private val satelliteConnectCallback by lazy {
        object : EvolutionConnector.ISatelliteConnectCallback {
            override fun onSatelliteConnectFail() {
                super.onSatelliteConnectFail()
                Log.d(TAG, "onSatelliteConnectFail")
                satelliteServerConnectFlag = false
            }

            override fun onSatelliteConnected(mSatelliteProxy: SatelliteProxy?) {
                super.onSatelliteDisConnected()
                Log.d(TAG, "onSatelliteConnected")
                mSatelliteProxy?.setSatelliteReadyCallback(satelliteReadyCallBack)
            }

            override fun onSatelliteDisConnected() {
                super.onSatelliteDisConnected()
                Log.d(TAG, "onSatelliteDisConnected")
                satelliteServerConnectFlag = false
            }
        }
    }

    private val satelliteReadyCallBack: SatelliteReadyCallback by lazy {
        object : SatelliteReadyCallback() {

            override fun onSatelliteReady(stateCode: Int, info: SatelliteReadyInfo?) {
                Log.d(TAG, "onSatelliteReady, stateCode: $stateCode")
                // Removing any pending runnable before posting collapses a burst of ready
                // callbacks into one main-thread notification.
                mainHandler.removeCallbacks(notifyRunnable)
                mainHandler.post(notifyRunnable)
            }
        }
    }

    private val notifyRunnable by lazy {
        Runnable {
            // While the observer is registered, this reports the cached observer value rather than
            // a fresh read of the setting.
            notifyListenersChange(isSatelliteUsing(applicationContext))
        }
    }

    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    internal fun getCurrentState(context: Context?): Int {
        if (context == null) return SATELLITE_UN_DEFINE
        return Settings.Global.getInt(context.contentResolver, KEY_SATELLITE_CONNECT_STATE, SATELLITE_UN_DEFINE)
    }

    internal fun notifyListenersChange(isUsing: Boolean) {
        // Listeners are called while the list lock is held.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onUsingSatelliteNetworkChange(isUsing)
            }
        }
    }

    private fun registerObserver() {
        val context: Context = applicationContext ?: return
        if (!isObserverRegister) {
            // The cache is seeded before registering, so the first onChange compares against the
            // state at registration time.
            isUsingSatelliteNet = getCurrentState(context) == SATELLITE_ENABLED
            val contentResolver: ContentResolver? = context.contentResolver
            contentResolver?.registerContentObserver(
                Settings.Global.getUriFor(KEY_SATELLITE_CONNECT_STATE), true, observer
            )
            isObserverRegister = true
        }
    }

    private fun registerSatelliteCallback(context: Context) {
        // One connector is kept for the object's lifetime, built from the application context.
        if (connector == null)
            connector = EvolutionConnector(context.applicationContext)
        if (satelliteServerConnectFlag)
            return
        // If connect throws, the flag stays false and a later addListener retries.
        runCatching {
            Log.d(TAG, "registerSatelliteCallback")
            connector?.connect(satelliteConnectCallback)
            satelliteServerConnectFlag = true
        }.onFailure { err ->
            Log.d(TAG, "registerSatelliteCallback, err: ${err.message}")
        }
    }

    private fun unRegisterObserver() {
        val context: Context = applicationContext ?: return
        if (isObserverRegister) {
            val contentResolver: ContentResolver? = context.contentResolver
            contentResolver?.unregisterContentObserver(observer)
            isObserverRegister = false
        }
    }

    fun addListener(context: Context?, listener: SatelliteStateChangeListener?) {
        if (!FeatureOption.isSatelliteModemEnable()) {
            return
        }
        if (null == context) {
            return
        }
        if (null == listener) {
            return
        }
        // Each call replaces the stored context with the latest caller's application context.
        applicationContext = context.applicationContext
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
            val size = listeners.size
            if (size > 0) {
                registerObserver()
                registerSatelliteCallback(context)
            }
        }
        // The listener gets the current state right away, outside the lock, even if it was already
        // registered.
        listener.onUsingSatelliteNetworkChange(isSatelliteUsing(context))
    }

    fun isSatelliteUsing(context: Context?): Boolean {
        if (!FeatureOption.isSatelliteModemEnable()) {
            return false
        }
        if (context == null) {
            return false
        }
        if (isObserverRegister) {
            return isUsingSatelliteNet
        }
        return (getCurrentState(context) == SATELLITE_ENABLED)
    }

    fun removeListener(listener: SatelliteStateChangeListener?) {
        if (!FeatureOption.isSatelliteModemEnable())
            return
        if (listener == null) {
            return
        }
        synchronized(listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
            val size = listeners.size
            // Only the observer is unregistered when the last listener leaves; the satellite
            // connection and its flag stay as they are.
            if (size <= 0) {
                unRegisterObserver()
            }
        }
    }

    interface SatelliteStateChangeListener {
        fun onUsingSatelliteNetworkChange(isUsing: Boolean)
    }
}
