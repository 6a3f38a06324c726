/*
 * Wraps a PaymentBackend and republishes its events through LiveData. The first initialize call
 * builds the backend, registers this object as its callback and as a satellite-state listener, and
 * resumes the backend. Both events are pushed with postValue, so they may arrive from any thread.
 * The getters and setters only delegate, and yield null or do nothing until initialize has run.
 * onCleared pauses the backend and removes the listener, but only if initialize ran.
 */
package com.oplus.wirelesssettings.nfc

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.settings.nfc.PaymentBackend
import com.oplus.wirelesssettings.utils.SatelliteManager

class NfcPaymentViewModel(application: Application) : AndroidViewModel(application),
    PaymentBackend.Callback, SatelliteManager.SatelliteStateChangeListener {

    /**
     * Set once by the first initialize call, then used for its content resolver in both the
     * onResume and onPause calls to the backend.
     */
    @SuppressLint("StaticFieldLeak")
    private var appContext: Context? = null

    val paymentAppInfosLiveData: MutableLiveData<List<PaymentBackend.PaymentAppInfo>> = MutableLiveData()

    val satelliteStateLiveData: MutableLiveData<Boolean> = MutableLiveData()

    private var paymentBackend: PaymentBackend? = null

    /**
     * Makes setup happen once per ViewModel instance, and lets onCleared skip teardown when setup
     * never happened.
     */
    private var initialized = false

    var foregroundEnabled = false

    override fun onCleared() {
        super.onCleared()

        if (initialized) {
            // Pairs with the onResume call in initialize and uses the same stored context's
            // resolver.
            paymentBackend?.onPause(appContext?.contentResolver)
            SatelliteManager.removeListener(this)
        }
    }

    val defaultAppName: String?
        get() = paymentBackend?.defaultAppName

    val defaultPaymentApp: PaymentBackend.PaymentInfo?
        get() = paymentBackend?.defaultPaymentApp

    val paymentAppInfo: PaymentBackend.PaymentAppInfo?
        get() = paymentBackend?.paymentAppInfo

    val securityMode: String?
        get() = paymentBackend?.securityMode

    val isForegroundMode: Boolean?
        get() = paymentBackend?.isForegroundMode

    override fun onPaymentAppsChanged() {
        // Publishes the backend's current list rather than any argument, so observers always see
        // the backend's latest state.
        paymentAppInfosLiveData.postValue(paymentBackend?.paymentAppInfos)
    }

    override fun onUsingSatelliteNetworkChange(isUsingSatelliteNetwork: Boolean) {
        satelliteStateLiveData.postValue(isUsingSatelliteNetwork)
    }

    /**
     * On the first call the passed context is stored and the backend is built, but the listener is
     * registered with the Application. On later calls the context argument is ignored: the backend
     * is refreshed when refreshIfExisting is true, and nothing happens otherwise.
     */
    fun initialize(context: Context, refreshIfExisting: Boolean) {
        if (!initialized) {
            initialized = true

            appContext = context

            paymentBackend = PaymentBackend(context).also {
                it.registerCallback(this)
                it.onResume(appContext?.contentResolver)
            }

            SatelliteManager.addListener(getApplication<Application>(), this)
        } else if (refreshIfExisting) {
            refresh()
        }
    }

    fun isNeedSetCheckStatus(type: String): Boolean? {
        return paymentBackend?.isNeedSetCheckStatus(type)
    }

    fun refresh() {
        paymentBackend?.refresh()
    }

    fun setDefaultPaymentApp(name: ComponentName?) {
        paymentBackend?.setDefaultPaymentApp(name)
    }

    /**
     * Calls the backend's overload that takes an explicit user id, unlike setDefaultPaymentApp,
     * which passes only the component.
     */
    fun setDefaultPaymentAppForUser(app: ComponentName, userId: Int) {
        paymentBackend?.setDefaultPaymentApp(app, userId)
    }

    fun setForegroundMode(foregroundMode: Boolean) {
        paymentBackend?.setForegroundMode(foregroundMode)
    }

    fun setSecurityMode(mode: String) {
        // Forwards to the backend's setSecurityModeDelay, not to an immediate setter.
        paymentBackend?.setSecurityModeDelay(mode)
    }
}
