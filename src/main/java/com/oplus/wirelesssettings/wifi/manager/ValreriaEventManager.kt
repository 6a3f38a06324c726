/*
 * Tracks whether network, phone and SMS sharing with another device is active, and reports changes
 * to a state listener and a flag listener. A background handler thread exists only when the
 * virtual data service is installed. Between ON_START and ON_STOP that thread re-runs a refresh
 * every 2000 ms, and ON_DESTROY releases the binding, the telephony callback and the thread. State
 * comes from three places: a bound service that pushes a flag word and a peer name, a telephony
 * callback that caches the virtual communication state, and reflective capability queries on the
 * telephony manager. initConnection must be called for the binding and the callback to exist,
 * because the lifecycle methods only schedule refreshes.
 */
package com.oplus.wirelesssettings.wifi.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.telephony.OplusTelephonyManager
import android.telephony.TelephonyCallbackExt

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.oplus.virtualcomm.VirtualCommServiceState
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.ReflectHelper
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils

import virtualdata.IVirtualDataApi
import virtualdata.VirtualDataApiBinder

import wifi.ValreriaFlagChangeListener
import wifi.ValreriaStateListener

import java.lang.ref.WeakReference

/**
 * The manager observes the lifecycle only when the service exists. Otherwise handler stays null,
 * every handler-based method returns early, and the instance reacts only to direct calls.
 */
class ValreriaEventManager(lifecycle: Lifecycle, private val context: Context) : LifecycleObserver {
  /**
   * onDestroy reads this lazy too, so it constructs a telephony manager even if nothing had used
   * one before.
   */
  private val telephonyManager = lazy(TelephonyManagerProvider.instance)
  /**
   * Non-null exactly when the service existed at construction. Periodic refreshes and pushed flag
   * changes both run on its thread, in order.
   */
  private val handler: Handler?
  private val refreshTask = Runnable { runPeriodicRefresh(this) }
  private var handlerThread: HandlerThread? = null
  private var listener: ValreriaStateListener? = null
  private var flagChangeListener: ValreriaFlagChangeListener? = null
  private var peerName: String? = null
  private var telephonyCallback: VirtualTelephonyCallback? = null
  /**
   * -1 means no flag word has arrived yet. Because -1 has every bit set, hasFlagBit(-1, 0) is
   * true, so getPeer returns an empty string and updatePeerName does nothing until real flags come
   * in.
   */
  private var flags = -1
  private var connection: VirtualDataApiConnection? = null
  /**
   * Null means not yet computed, so the first computed value always differs and is delivered to
   * the listener.
   */
  private var networkShared: Boolean? = null
  private var phoneShared: Boolean? = null
  private var smsShared: Boolean? = null
  private var sameAccount: Boolean? = null
  /**
   * Once the telephony callback sets this, it takes precedence over querying the telephony manager
   * in isVirtualStateOn.
   */
  private var callbackVirtualState: Boolean? = null
  private var localSwitchesAllowed: Boolean? = null
  private var remoteSwitchesAllowed: Boolean? = null
  /**
   * refreshAllState uses this to force phone and SMS notifications whenever the virtual state
   * flips, even when the sharing value itself has not changed.
   */
  private var lastVirtualState: Boolean? = null
  /**
   * The check runs on first access and its result is kept for the life of the instance.
   */
  private val serviceExistsLazy = lazy {
    val intent = Intent()
    intent.setComponent(ComponentName("com.oplus.nas", "com.oplus.nas.data.virtualdata.VirtualDataApiService"))
    val isExist = CommonUtils.isServiceExist(this.context, intent)
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "mServiceComponentExist $isExist")
    isExist
  }

  init {
    if (hasVirtualDataService()) {
      lifecycle.addObserver(this)
      // The identity hash in the thread name tells each instance's worker thread apart.
      val thread = HandlerThread(
        "WS_ValreriaEventManager{" + "${Integer.toHexString(System.identityHashCode(this))}}",
        Process.THREAD_PRIORITY_BACKGROUND,
      )
      thread.start()
      handler = Handler(thread.looper)
      handlerThread = thread
    } else {
      handler = null
    }
  }

  /**
   * Removing before posting keeps at most one refresh queued if onStart runs again, and the
   * refresh then runs at once rather than after the interval.
   */
  private fun scheduleRefresh() {
    handler?.apply {
      removeCallbacks(refreshTask)
      post(refreshTask)
    }
  }

  private fun hasVirtualDataService(): Boolean = serviceExistsLazy.value

  private fun getTelephonyManager(): OplusTelephonyManager = telephonyManager.value

  /**
   * Called at the end of every refresh, so refreshes chain until onStop removes the pending task
   * or onDestroy clears the queue.
   */
  fun scheduleNextRefresh() {
    val worker = handler ?: return
    val REFRESH_INTERVAL_MS: Long = 2000L
    worker.postDelayed(refreshTask, REFRESH_INTERVAL_MS)
  }

  /**
   * Reads the flag reflectively from the virtual communication state. A non-Boolean result yields
   * null, and isPeerNotifiable then treats the peer as not notifiable.
   */
  private fun querySameAccountFlag(): Boolean? {
    val telephonyManager = getTelephonyManager()
    val currentFlag =
      ReflectHelper.invokePublicMethod(
        telephonyManager.getVirtualCommState(),
        "getSameAccountFlag",
        null,
        null,
      )
    val retValue = currentFlag as? Boolean
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "hasSameAccount: retValue = $retValue")
    return retValue
  }

  /**
   * Logs the flag word bit by bit, then fires the flag listener. That callback carries no data, so
   * current values must be read through getFlags and getPeer.
   */
  fun notifyFlagChange() {
    val currentFlags = flags
    val localSwitches = localSwitchesAllowed
    val remoteSwitches = remoteSwitchesAllowed
    val peer = WirelessLogUtils.maskIfEnabled(peerName)
    val logMessage =
      buildString {
        append("onFlagChange ")
        append(currentFlags)
        append(", mAllLocalSharedSwitch ")
        append(localSwitches)
        append(", mAllRemoteSharedSwitch ")
        append(remoteSwitches)
        append(", peer ")
        append(peer)
        append(", no channel: ")
        // While flags is -1, every bit printed here reads true.
        append(hasFlagBit(currentFlags, 0))
        append("\n airplane on: ")
        append(hasFlagBit(currentFlags, 1))
        append(", ")
        append(hasFlagBit(currentFlags, 11))
        append(" --- data disable: ")
        append(hasFlagBit(currentFlags, 2))
        append(", ")
        append(hasFlagBit(currentFlags, 12))
        append(" --- wifi ap on: ")
        append(hasFlagBit(currentFlags, 5))
        append(", ")
        append(hasFlagBit(currentFlags, 15))
        append("\n wifi off: ")
        append(hasFlagBit(currentFlags, 4))
        append(", ")
        append(hasFlagBit(currentFlags, 14))
        append(" --- wifi connected: ")
        append(hasFlagBit(currentFlags, 6))
        append(", ")
        append(hasFlagBit(currentFlags, 16))
      }
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", logMessage)
    flagChangeListener?.onFlagsChanged()
  }

  /**
   * Runs on the handler thread. It refreshes sharing state, notifies the flag listener when a
   * checked switch, remote-share or peer-name state changed, and then re-arms itself.
   */
  private fun runPeriodicRefresh(manager: ValreriaEventManager) {
    manager.refreshAllState()
    if (manager.updateSwitchState() ||
      manager.updateRemoteShareState() ||
      manager.updatePeerName()
    ) {
      manager.notifyFlagChange()
    }
    manager.scheduleNextRefresh()
  }

  /**
   * When the virtual state is off, phone and SMS sharing are forced to false without querying
   * capabilities. Example: the state goes from on to off while phoneShared is already false.
   * isPhoneShare stays false, but lastVirtualState differs, so onPhoneShareChanged(false, ...)
   * still fires.
   */
  fun refreshAllState() {
    val currentVirtualState = isVirtualStateOn()
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "refreshAllValreRiaState currentVirtualState = $currentVirtualState")
    refreshNetworkShareState()
    val isPhoneShare = if (currentVirtualState) isPhoneShareEnabled() else false
    if (isPhoneShare != phoneShared || lastVirtualState != currentVirtualState) {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "PhoneShareConnection $isPhoneShare")
      phoneShared = isPhoneShare
      listener?.onPhoneShareChanged(isPhoneShare, isPeerNotifiable())
    }
    val isSmsShare =
      if (currentVirtualState) {
        isSmsShareEnabled()
      } else {
        false
      }
    if (isSmsShare != smsShared || lastVirtualState != currentVirtualState) {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "SmsShareConnection $isSmsShare")
      smsShared = isSmsShare
      listener?.onSmsShareChanged(isSmsShare, isPeerNotifiable())
    }
    // This is updated last so that both comparisons above still see the previous state.
    if (lastVirtualState != currentVirtualState) {
      lastVirtualState = currentVirtualState
    }
  }

  /**
   * Network sharing needs capability (0, 3) plus a flag word in which neither bit of the pairs
   * 12/2, 15/5 and 14/4 is set. A flag word of -1 makes isDataEnable and isWifiEnable false, so
   * nothing counts as shared before flags arrive.
   */
  fun refreshNetworkShareState() {
    val isHotspotShare = hasCapability(0, 3)
    val flags = this.flags
    val isDataEnable = flags != -1 && !hasFlagBit(flags, 12) && !hasFlagBit(this.flags, 2)
    val flags2 = this.flags
    val isWifiApOff = flags2 == -1 || !(hasFlagBit(flags2, 15) || hasFlagBit(this.flags, 5))
    val flags3 = this.flags
    val isWifiEnable = flags3 != -1 && !hasFlagBit(flags3, 14) && !hasFlagBit(this.flags, 4)
    val isWifiConnected = if (this.flags != -1) {
      if (FeatureOption.isTabletDevice()) {
        hasFlagBit(this.flags, 6).not()
      } else {
        hasFlagBit(this.flags, 16).not()
      }
    } else {
      true
    }

    // Example: with flags = 0 and the capability present, the result is true. Setting bit 2 (flags
    // = 4) makes isDataEnable false, and the result becomes false.
    val isNetworkShared = isHotspotShare && isDataEnable && isWifiApOff && isWifiEnable

    if (isNetworkShared != networkShared) {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "refreshNetworkShareState, $isHotspotShare, $isDataEnable, $isWifiApOff, $isWifiConnected, $isWifiEnable")
      networkShared = isNetworkShared
      listener?.onNetworkShareChanged(isNetworkShared)
    }
  }

  /**
   * The service is asked only while bit 0 is clear. A null or unchanged name returns false and
   * keeps the stored name, so this method never clears a name.
   */
  fun updatePeerName(): Boolean {
    if (!hasFlagBit(flags, 0)) {
      val newPeerName = connection?.getPeerName()
      if (newPeerName != null && newPeerName != peerName) {
        peerName = newPeerName
        return true
      }
    }
    return false
  }

  /**
   * Replays values that are already known to the new listener so it need not wait for the next
   * change. Values that are still null are skipped.
   */
  fun attachListener(listener: ValreriaStateListener?) {
    this.listener = listener
    networkShared?.let { networkShare ->
      listener?.onNetworkShareChanged(networkShare)
      return@let networkShare
    }
    phoneShared?.let { phoneShare ->
      listener?.onPhoneShareChanged(phoneShare, isPeerNotifiable())
      return@let phoneShare
    }
    smsShared?.let { smsShare ->
      listener?.onSmsShareChanged(smsShare, isPeerNotifiable())
      return@let smsShare
    }
  }

  /**
   * Replays immediately only once a real flag word exists.
   */
  fun setFlagChangeListener(flagChangeListener: ValreriaFlagChangeListener?) {
    this.flagChangeListener = flagChangeListener
    if (flags != -1) {
      notifyFlagChange()
    }
  }

  fun getContext(): Context = this.context

  /**
   * Returns an empty string instead of the stored name while bit 0 is set, which includes the
   * initial -1 state.
   */
  fun getPeer(): String? = if (hasFlagBit(flags, 0)) {
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "getPeer but no channel")
    ""
  } else {
    peerName
  }

  fun getFlags(): Int = flags

  fun isPhoneShareEnabled(): Boolean = hasCapability(0, 1)

  /**
   * Handler cleanup comes last because the early return for a null handler would otherwise skip
   * releasing the connection and the callback. Unlike onStop, this also drops queued flag updates
   * that have not run yet.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "${hashCode()}" + " onDestroy")
    connection?.release()
    getTelephonyManager()
      .unregisterTelephonyCallbackExt(
        0,
        telephonyCallback,
      )
    val worker = handler ?: return
    worker.removeCallbacksAndMessages(null)
    handlerThread?.quit()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onStart() {
    if (!hasVirtualDataService()) {
      return
    }
    scheduleRefresh()
  }

  /**
   * Only the pending periodic refresh is cancelled. The binding and the telephony callback stay
   * registered while the owner is stopped.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onStop() {
    val worker = handler ?: return
    worker.removeCallbacks(refreshTask)
  }

  fun isSmsShareEnabled(): Boolean = hasCapability(0, 2)

  /**
   * Calls hasVirtualCommCapability by reflection with two int arguments. Any non-Boolean result,
   * including null, counts as not capable.
   */
  fun hasCapability(
    feature: Int,
    capability: Int,
  ): Boolean = when (val retValue = ReflectHelper.invokePublicMethod(getTelephonyManager(), "hasVirtualCommCapability", arrayOf(Int::class.java, Int::class.java), arrayOf(feature, capability))) {
    is Boolean -> retValue
    else -> false
  }

  /**
   * The value cached by the callback wins. Before the first callback, the manager is queried
   * directly, using the same rule that state 0 means on.
   */
  fun isVirtualStateOn(): Boolean {
    val callbackState = callbackVirtualState
    if (callbackState != null) {
      return callbackState
    }
    return getTelephonyManager().getVirtualCommState().getState() ==
      0
  }

  /**
   * A new service connection is built only when none exists or its binder is gone, and the
   * same-account flag is re-read with it. The telephony callback is re-registered on every call,
   * replacing the previous one.
   */
  fun initConnection() {
    WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "${hashCode()}" + " initConnection")
    if (hasVirtualDataService()) {
      val conn = connection
      if (conn == null || !conn.isConnected()) {
        conn?.release()
        connection = VirtualDataApiConnection(this)
        sameAccount = querySameAccountFlag()
      }
    }
    // Registration does not depend on the service check. The callback runs on the context's main
    // executor, while the handler thread reads the value it caches.
    telephonyCallback?.let { getTelephonyManager().unregisterTelephonyCallbackExt(0, it) }
    telephonyCallback = VirtualTelephonyCallback(this)
    getTelephonyManager().registerTelephonyCallbackExt(
      0,
      context.mainExecutor,
      telephonyCallback as TelephonyCallbackExt,
    )
  }

  /**
   * True only when none of the three settings equals 1.
   */
  fun isSharingSwitchesOff(): Boolean =
    SettingsUtils.getValreriaShareNetwork() != 1 &&
      SettingsUtils.getValreriaSharePhone() != 1 &&
      SettingsUtils.getValreriaShareSms() != 1

  /**
   * Returns true on the first call, while the field is still null, and whenever the value of
   * isSharingSwitchesOff flips. Otherwise it returns false and leaves the field as it is.
   */
  fun updateSwitchState(): Boolean {
    val isOff = isSharingSwitchesOff()
    val shouldUpdate = localSwitchesAllowed?.let { it != isOff } ?: true
    if (!shouldUpdate) {
      return false
    }
    localSwitchesAllowed = isOff
    return true
  }

  /**
   * True when feature 2 has none of capabilities 3, 1 and 2. Change detection works as in
   * updateSwitchState.
   */
  fun updateRemoteShareState(): Boolean {
    val isAllowed = hasCapability(
      2,
      3,
    ).not() && hasCapability(2, 1).not() && hasCapability(2, 2).not()

    val shouldUpdate = remoteSwitchesAllowed?.let { it != isAllowed } ?: true

    if (!shouldUpdate) {
      return false
    }
    remoteSwitchesAllowed = isAllowed
    return true
  }

  /**
   * Requires a confirmed false, so a null account flag never makes the peer notifiable.
   */
  fun isPeerNotifiable(): Boolean = sameAccount == false && isVirtualStateOn()

  fun isServiceAvailable(): Boolean = hasVirtualDataService()

  /**
   * A null state, or any state other than 0, caches false. Because the field is never reset to
   * null, isVirtualStateOn stops querying the telephony manager after the first callback.
   */
  class VirtualTelephonyCallback(private val manger: ValreriaEventManager) :
    TelephonyCallbackExt(),
    TelephonyCallbackExt.VirtualCommServiceStateListener {
    override fun onVirtualcommServiceStateChanged(state: VirtualCommServiceState?) {
      manger.callbackVirtualState = state?.state == 0
      WirelessLogUtils.logDebugIfEnabled(
        "WS_ValreriaEventManager", "onVirtualcommServiceStateChanged: " +
          "${manger.callbackVirtualState}",
      )
    }
  }

  companion object {
    // True when the given bit of the flag word is set.
    fun hasFlagBit(
      value: Int,
      bitOrdinal: Int,
    ): Boolean = (value shr bitOrdinal) and 1 == 1

    /**
     * Subtracting the bit's value clears it because the bit is known to be set. Example: value 12
     * with bit 3 gives 4, while value 4 with bit 3 is returned unchanged.
     */
    fun clearFlagBit(
      value: Int,
      bitOrdinal: Int,
    ): Int {
      if (!hasFlagBit(value, bitOrdinal)) {
        return value
      }
      val clearedValue = value - (1 shl bitOrdinal)
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "filterBitChange, filter $value -> $clearedValue")
      return clearedValue
    }
  }

  /**
   * Binds to the service as soon as it is constructed. It holds the manager only through a
   * WeakReference, so pending service callbacks do not keep a collected manager reachable.
   */
  class VirtualDataApiConnection(manager: ValreriaEventManager) :
    VirtualDataApiBinder.Stub(),
    ServiceConnection {
    private var remoteService: IVirtualDataApi? = null
    private var managerRef: WeakReference<ValreriaEventManager>? = null

    init {
      managerRef = WeakReference(manager)
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "init VirtualDataApiServiceConnection")

      try {
        if (remoteService == null) {
          synchronized(this) {
            val intent = Intent()
            intent.setComponent(ComponentName("com.oplus.nas", "com.oplus.nas.data.virtualdata.VirtualDataApiService"))
            val appContext = WirelessSettingsApp.getAppContext()
            // The binding is made on the application context and completes later in
            // onServiceConnected. Until then isConnected is false.
            appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)
            WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "bindService to VirtualDataApiServiceConnection")
          }
        }
      } catch (e: RemoteException) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "VirtualDataApiServiceConnection : RemoteException: $e")
      } catch (e2: Exception) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "VirtualDataApiServiceConnection : Exception : $e2")
      }
    }

    // Drops bits 3 and 13 from the raw flags reported by the service.
    private fun convertFlags(rawFlags: Int?): Int? {
      if (rawFlags == null) {
        return null
      }

      // Example: a raw word of -1 comes out as -9 after clearing bit 3, and then as -8201 after
      // clearing bit 13.
      var sanitizedFlags = rawFlags
      sanitizedFlags = clearFlagBit(sanitizedFlags, 3)
      return clearFlagBit(sanitizedFlags, 13)
    }

    /**
     * Arrives from the service and is posted to the manager's handler, so it runs in order with
     * the periodic refresh. Bit 17 is read from the raw word as the same-account flag before bits
     * 3 and 13 are cleared.
     */
    override fun onVirtualDataFlagsChanged(newFlags: Int) {
      val isSameAccount = hasFlagBit(newFlags, 17)
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "updateVirtualDataAllowFlag: $isSameAccount")
      managerRef?.get()?.apply {
        handler?.post {
          // A change here refreshes phone and SMS state, because isPeerNotifiable depends on
          // sameAccount.
          if (sameAccount != isSameAccount) {
            sameAccount = isSameAccount
            refreshAllState()
          }
          val sanitizedFlags = convertFlags(newFlags) ?: return@post
          if (flags != sanitizedFlags) {
            flags = sanitizedFlags
            notifyFlagChange()
            refreshNetworkShareState()
          }
        }
      }
    }

    /**
     * Returns null when no binder is held or the remote call throws, and updatePeerName treats
     * that as no change.
     */
    fun getPeerName(): String? = try {
      remoteService?.peerName()
    } catch (e: RemoteException) {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "getPeerName RemoteException: $e")
      null
    } catch (e: Exception) {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "getPeerName Exception: $e")
      null
    }

    fun isConnected(): Boolean = remoteService != null

    /**
     * Unregisters only if a binder was obtained, and always unbinds. remoteService is cleared in
     * every case, so isConnected returns false afterwards.
     */
    fun release() {
      WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "release")
      try {
        remoteService?.unregisterCallback(this)
      } catch (e: Exception) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "release Exception: $e")
      }
      try {
        WirelessSettingsApp.getAppContext().unbindService(this)
      } catch (e: RemoteException) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "release RemoteException: $e")
      } catch (e: Exception) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "release Exception: $e")
      }
      remoteService = null
    }

    /**
     * If the manager has already been collected, the binder is not stored and isConnected stays
     * false. Otherwise flags and the peer name are seeded directly, without the change checks used
     * elsewhere, and the flag listener is notified.
     */
    override fun onServiceConnected(
      name: ComponentName?,
      service: IBinder?,
    ) {
      try {
        managerRef?.get()?.run {
          remoteService = IVirtualDataApi.Stub.asInterface(service)
          remoteService?.registerCallback(this@VirtualDataApiConnection)
          val sanitizedFlags = convertFlags(remoteService?.virtualFlags) ?: -1
          flags = sanitizedFlags
          peerName = getPeerName()
          notifyFlagChange()
          refreshNetworkShareState()
        }
      } catch (e: RemoteException) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "onServiceConnected RemoteException: $e")
      } catch (e2: Exception) {
        WirelessLogUtils.logDebugIfEnabled("WS_ValreriaEventManager", "onServiceConnected Exception $e2")
      }
    }

    /**
     * Clearing the binder makes isConnected false, so the next initConnection builds a fresh
     * connection.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
      remoteService = null
    }
  }
}
