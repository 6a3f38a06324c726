/*
 * Tracks one user-started Wi-Fi connection attempt and reports its outcome to registered
 * WlanListener instances: success, wrong password, not found or another failure.
 * notifyUserStartConnect stores a WifiEntrySnapshot in connectInfo and arms a 30-second timeout on
 * a shared background handler. init must run first, so that network state changes reach
 * checkConnectionResult. checkConnectionResult uses checkStatus to require an in-progress state
 * before it treats a CONNECTED or DISCONNECTED event as part of the attempt, and then posts one of
 * the outcome runnables. Those runnables notify listeners, or cache the result when none are
 * registered, and clear connectInfo; every public method returns early when
 * isConnectionErrCheckEnable is false.
 */
package wifi

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import wifi.DeviceCapability
import app.wifi.AlertInfo
import app.wifi.WifiConfigPair
import app.wifi.WifiEntrySnapshot
import app.wifi.WlanListener
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import java.lang.ref.WeakReference

/**
 * Process-wide singleton obtained through getInstance; all check state lives in instance fields.
 */
class WifiGlobalManager {
    companion object {
        private const val LOG_TAG = "WS_WLAN_WifiGlobalManager"
        /**
         * Appears only in the timeout log message.
         */
        private const val CONNECT_TIME_OUT = 30000L

        // fail reasons passed to the listeners
        private const val NOT_FOUND = 0
        /**
         * Reason codes passed to AlertInfo.create through onWifiConnectFail. TIPS_DIALOG_FOR_TOFU
         * is sent for other failures when trust-on-first-use is enabled, and unlike the other
         * codes it leaves the attempt in place.
         */
        private const val UNKNOWN_REASON = 1
        private const val WRONG_PASSWORD = 6
        private const val TIPS_DIALOG_FOR_TOFU = -1

        /**
         * Created on the first getInstance call; Kotlin's default lazy is synchronized, so
         * concurrent first calls share one instance.
         */
        private val lazyInstance by lazy { WifiGlobalManager() }

        fun getInstance(): WifiGlobalManager = lazyInstance

        /**
         * Adds the configuration to obtain a network id, then removes the network with that id;
         * used to discard a saved configuration after a failed attempt.
         */
        private fun removeNetworkConfig(config: WifiConfiguration) {
            val wm = DeviceCapability.getWifiManager(WirelessSettingsApp.getAppContext())
            wm.removeNetwork(wm.addNetwork(config))
        }
    }

    /**
     * Created lazily so that init registers the same listener object. Role 1 events are checked
     * against the primary connection info and role 2 events against the secondary connection; any
     * other role is dropped.
     */
    private val networkStateListener by lazy {
        WifiManager.WifiNetworkStateChangedListener { role, state ->
            // role 1: primary connection, role 2: secondary (sta2) connection
            val runnable = when (role) {
                1 -> {
                    Runnable {
                        checkConnectionResult(false, state)
                    }
                }
                2 -> {
                    Runnable {
                        checkConnectionResult(true, state)
                    }
                }
                else -> {
                    // not care, do nothing.
                    return@WifiNetworkStateChangedListener
                }
            }
            // Hands off to bgHandler, so state checks run in post order on the same handler as the
            // outcome runnables.
            bgHandler.post(runnable)
        }
    }

    /**
     * Shared handler for state checks, delayed analysis, outcome runnables and configuration
     * removal.
     */
    private val bgHandler by lazy {
        ThreadUtils.getThreadHandler()
    }
    /**
     * Snapshot of the attempt in progress; non-null means a check is running. Set by
     * notifyUserStartConnect and cleared by the outcome handlers or by removeCheckLogic.
     */
    private var connectInfo: WifiEntrySnapshot? = null

    /**
     * The runnables are kept in fields so removeCallbacks can cancel them by identity; a new
     * lambda would not match a pending post.
     */
    private val otherFailRunnable = Runnable {
        handleOtherFail()
    }
    private val wrongPswRunnable = Runnable {
        handleWrongPassword()
    }
    private val notFoundRunnable = Runnable {
        handleNotFound()
    }
    private val connectSuccessRunnable = Runnable {
        handleConnectSuccess()
    }
    private val connectTimeoutRunnable = Runnable {
        handleConnectTimeout()
    }
    private val filterDisconnectRunnable = Runnable {
        handleAnalyzeError()
    }

    /**
     * -1 means no in-progress state has been seen since the last reset. States 2 to 5 set it to 0,
     * and states 6 and 7 act only when it is 0, then reset it to -1. Example: a DISCONNECTED event
     * straight after IDLE is ignored, because IDLE left it at -1.
     */
    private var checkStatus: Int = -1
    /**
     * Guarded by synchronized(listeners) in add, remove and both notify methods.
     */
    private val listeners by lazy {
        ArrayList<WlanListener>()
    }

    /**
     * Latest result produced while no listener was registered. A later result overwrites it, and
     * the next added listener receives it once before it is cleared.
     */
    private var cachedErrInfo: AlertInfo? = null
    private var cachedSuccessInfo: WifiConfigPair? = null

    /**
     * A listener that is already registered is not added again. Cached results go only to the
     * listener being added, outside the lock.
     */
    fun addWifiConnectResultListener(listener: WlanListener) {
        if (!isConnectionErrCheckEnable()) return
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
        // if we cache info, we notify this listener.
        cachedErrInfo?.let {
            // A cached failure is delivered only if both its name and its configuration are
            // present; otherwise it stays cached.
            it.name ?: return@let
            it.configuration ?: return@let
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "addWifiConnectResultListener, mCacheErrInfo and callback."
            )
            listener.onConnectFail(it)
            // remove cache info
            cachedErrInfo = null
        }
        // The cached success is checked separately, so a new listener can receive both a cached
        // failure and a cached success.
        cachedSuccessInfo?.let {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "addWifiConnectResultListener, mCacheSuccessInfo and callback."
            )
            listener.onConnectSuccess(it)
            // remove cache info
            cachedSuccessInfo = null
        }
    }

    /**
     * Removing a listener leaves any cached results untouched.
     */
    fun removeWifiConnectResultListener(listener: WlanListener) {
        if (!isConnectionErrCheckEnable()) return
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Registers the network state changed listener.
     *
     * @param context
     */
    fun init(context: Context) {
        // Without this registration no state changes arrive, so an attempt can end only through
        // the timeout.
        if (!isConnectionErrCheckEnable()) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "init, isConnectionErrCheckEnable false")
            return
        }
        val wm = DeviceCapability.getWifiManager(context)
        wm.addWifiNetworkStateChangedListener(
            ThreadUtils.getThreadExecutor(),
            networkStateListener
        )
    }

    /**
     * Drops the snapshot but leaves posted runnables in place. A pending timeout or analysis then
     * runs with connectInfo null, and the notify methods return without calling listeners.
     */
    fun removeCheckLogic() {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "removeCheckLogicOnce")
        clearConnectInfo()
    }

    /**
     * 用户主动连接网络：
     * 1. 保存连接信息
     * 2. 30s倒计时
     */
    fun notifyUserStartConnect(
        entry: WifiEntry? = null, config: WifiConfiguration? = null, isSaved: Boolean = false,
        needAuth: Boolean? = false, rank: Int = -1
    ) {
        // The entry takes precedence over config: its configuration is used when present,
        // otherwise config is used. For a PasspointWifiEntry the stored name is
        // providerFriendlyName and the configuration SSID goes into bssid; for other networks the
        // name is the configuration SSID and bssid stays null.
        if (!isConnectionErrCheckEnable()) return
        var rc: String? = null
        var bssid: String? = null
        var connectConfig: WifiConfiguration? = null
        // step 1: get connect config
        if (entry != null) {
            connectConfig = entry.wifiConfiguration
            if (entry is PasspointWifiEntry) {
                bssid = connectConfig?.SSID
                rc = connectConfig?.providerFriendlyName
            } else if (connectConfig != null) {
                rc = connectConfig.SSID
            }
        }
        if (connectConfig == null) {
            connectConfig = config
            if (connectConfig != null) rc = connectConfig.SSID
        }
        // Without a configuration or a name no attempt is recorded, and any earlier snapshot and
        // timeout stay as they are.
        if (null == connectConfig) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "notifyUserStartConnect connectConfig null.")
            return
        }
        if (null == rc) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "notifyUserStartConnect name null.")
            return
        }

        val handler = bgHandler
        WirelessLogUtils.logDebugIfEnabled(
            LOG_TAG,
            "notifyUserStartConnect " + WirelessLogUtils.maskIfEnabled(rc)
        )
        // The entry is held through a WeakReference; it is null when only config was given.
        connectInfo = WifiEntrySnapshot(
            rc,
            connectConfig,
            isSaved,
            needAuth,
            bssid,
            WeakReference(entry),
            rank
        )
        // Each attempt starts with no in-progress state, so a CONNECTED or DISCONNECTED event is
        // acted on only after this attempt has reported progress.
        checkStatus = -1

        // step 2: remove all message which has not execute
        handler.removeCallbacks(otherFailRunnable)
        // Cancels every pending outcome of an earlier attempt, so none of them can report against
        // the new snapshot.
        handler.removeCallbacks(notFoundRunnable)
        handler.removeCallbacks(wrongPswRunnable)
        handler.removeCallbacks(connectSuccessRunnable)
        handler.removeCallbacks(filterDisconnectRunnable)
        handler.removeCallbacks(connectTimeoutRunnable)

        //step 3: add timeOut, postDelay over 30s.
        handler.postDelayed(connectTimeoutRunnable, 30_000L)
    }

    /**
     * Checked before CONNECTED and DISCONNECTED events are acted on.
     */
    fun isCheckRunning(): Boolean {
        if (!isConnectionErrCheckEnable()) return false
        return connectInfo != null
    }

    private fun clearConnectInfo() {
        connectInfo = null
    }

    /**
     * Names the numeric states for log text only; an unknown value prints as "not define" with the
     * number.
     */
    private fun stateName(state: Int): String {
        return when (state) {
            1 -> "IDLE"
            2 -> "SCANNING"
            3 -> "CONNECTING"
            4 -> "AUTHENTICATING"
            5 -> "OBTAINING_IPADDR"
            6 -> "CONNECTED"
            7 -> "DISCONNECTED"
            8 -> "FAILED"
            else -> "not define, $state"
        }
    }

    /**
     * Secondary connection info comes from a native call, and primary info comes through
     * WifiApiCaller cast to WifiInfo. A null result leaves currentSsid null, so it never matches
     * the attempt.
     */
    private fun getConnectionInfo(checkSta2: Boolean): WifiInfo? {
        if (checkSta2) return WifiManagerNative.getOplusSta2ConnectionInfo()
        return WifiApiCaller
            .callWifiApi(
                LOG_TAG,
                "checkConnectionResult",
                WifiApiCaller.WifiApiType.GET_CONNECTION_INFO,
                this@WifiGlobalManager
            ) as WifiInfo?
    }

    /**
     * Runs on bgHandler. The log text is built only when isQeAssertEnabled returns true; otherwise
     * sb stays null and nothing is logged.
     */
    private fun checkConnectionResult(isSta2: Boolean, state: Int) {
        if (!isConnectionErrCheckEnable()) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "checkConnectionResult, isConnectionErrCheckEnable false")
            return
        }
        var sb: StringBuilder? = null
        if (WirelessLogUtils.isQeAssertEnabled()) {
            sb = StringBuilder()
                .append("checkConnectionResult")
                .append(", ").append(stateName(state))
                .append(", ").append(isSta2)
                .append(", ").append(checkStatus)
        }
        when (state) {
            // In-progress states: if the current SSID matches the attempt, a pending delayed
            // disconnect analysis is cancelled because the attempt is still moving. The match key
            // is bssid when it is set (Passpoint) and ssid otherwise.
            2, 3, 4, 5 -> {
                val conn = getConnectionInfo(isSta2)

                var currentSsid: String? = null
                if (null != conn) currentSsid = conn.ssid
                val sameSsid: String? = connectInfo?.let {
                    it.bssid ?: it.ssid
                }
                if (null != currentSsid && currentSsid == sameSsid) {
                    sb?.apply {
                        this.append(", same connection ").append(WirelessLogUtils.maskIfEnabled(currentSsid))
                            .append(" update state, remove filterDisconnectRunnable")
                    }
                    bgHandler.removeCallbacks(filterDisconnectRunnable)
                } else {
                    sb?.apply {
                        this.append(", diff connection ").append(WirelessLogUtils.maskIfEnabled(currentSsid))
                            .append(" vs ").append(WirelessLogUtils.maskIfEnabled(sameSsid))
                            .append(" update state, ignore")
                    }
                }
                // Set whether or not the SSID matched, so a later CONNECTED or DISCONNECTED event
                // is evaluated.
                checkStatus = 0
                if (null != sb) WirelessLogUtils.logDebugIfEnabled(LOG_TAG, sb.toString())
            }
            7 -> {
                // DISCONNECTED is acted on only when checkStatus is 0, an attempt is running and
                // the isNeedAuth comparison with isSta2 holds; otherwise the event is logged and
                // checkStatus is reset.
                if (checkStatus != 0 || !isCheckRunning() || connectInfo?.isNeedAuth != isSta2) {
                    if (null != sb) WirelessLogUtils.logDebugIfEnabled(LOG_TAG, sb.toString())
                    checkStatus = -1
                    return
                }

                // rank 1 and 3 wait longer before analyzing the disconnection
                val delay = when (connectInfo?.rank) {
                    // Example: rank 1 or 3 waits 2000 ms before the analysis, and any other rank,
                    // including the default -1, waits 300 ms. An in-progress state for the same
                    // SSID during that window cancels the analysis.
                    1, 3 -> 2000L
                    else -> 300L
                }
                val hanlder = bgHandler
                // Removing before posting keeps at most one delayed analysis pending, and a
                // repeated disconnect restarts the delay.
                hanlder.removeCallbacks(filterDisconnectRunnable)
                hanlder.postDelayed(filterDisconnectRunnable, delay)
                sb?.apply {
                    this.append(", postDelayed $delay to filterDisconnectRunnable...")
                    WirelessLogUtils.logDebugIfEnabled(LOG_TAG, this.toString())
                }
                checkStatus = -1
            }
            // CONNECTED: if the connected SSID matches the attempt, the timeout is cancelled and
            // success is posted. If another network connected, only ranks 1 and 3 analyse the
            // failure at once; other ranks leave the outcome to the timeout.
            6 -> {
                if (checkStatus != 0 || !isCheckRunning()) {
                    if (null != sb) WirelessLogUtils.logDebugIfEnabled(LOG_TAG, sb.toString())
                    checkStatus = -1
                    return
                }

                val conn = getConnectionInfo(isSta2)
                var currentSsid: String? = null
                if (null != conn) currentSsid = conn.ssid
                val sameSsid: String? = connectInfo?.let {
                    it.bssid ?: it.ssid
                }
                val handler = bgHandler
                if (null != currentSsid && currentSsid == sameSsid) {
                    sb?.apply {
                        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, this
                            .append(", ${WirelessLogUtils.maskIfEnabled(currentSsid)} connected success").toString()
                        )
                    }

                    handler.removeCallbacks(connectTimeoutRunnable)
                    handler.post(connectSuccessRunnable)
                } else {
                    sb?.apply {
                        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, this
                            .append(", diff connected ").append(WirelessLogUtils.maskIfEnabled(currentSsid))
                            .append(" vs ").append(WirelessLogUtils.maskIfEnabled(sameSsid)).toString()
                        )
                    }
                    when (connectInfo?.rank) {
                        1, 3 -> {
                            handler.removeCallbacks(connectTimeoutRunnable)
                            // The analysis reads the attempt's saved configuration, so it can
                            // still report wrong password or not found while a different network
                            // is connected.
                            analyzeConnectError(connectInfo, bgHandler)
                        }
                    }
                }
                checkStatus = -1
            }
            else -> {
                // IDLE, FAILED and unknown states cancel any pending disconnect analysis and reset
                // checkStatus.
                bgHandler.removeCallbacks(filterDisconnectRunnable)
                checkStatus = -1
                if (null != sb) WirelessLogUtils.logDebugIfEnabled(LOG_TAG, sb.toString())
            }
        }
    }

    /**
     * Replaces the snapshot's configuration with the entry of matching key from the privileged
     * configured-network list, then classifies the attempt. A disable reason of 8 is treated as
     * wrong password, a recent failure reason of 1011 as not found, and anything else as another
     * failure. Each branch cancels the timeout and posts one outcome runnable.
     */
    private fun analyzeConnectError(connectInfo: WifiEntrySnapshot?, bgHandler: Handler) {
        val configuredNetworks: List<WifiConfiguration?>? = WifiApiCaller.callWifiApi(
            LOG_TAG,
            "wifiReceiver",
            WifiApiCaller.WifiApiType.GET_PRIVILEGED_CONFIGURED_NETWORKS,
            this@WifiGlobalManager
        ) as List<WifiConfiguration?>?
        var statusEntry: StringBuilder? = null
        if (configuredNetworks != null && connectInfo != null) {
            val config: WifiConfiguration? = connectInfo.wifiConfiguration
            if (config != null) {
                // refresh the config from the configured networks
                for (network in configuredNetworks) {
                    if (network?.key == config.key) {
                        // Mutates the shared snapshot, so later handlers and listeners see the
                        // refreshed configuration.
                        connectInfo.wifiConfiguration = network
                        break
                    }
                }
            }
        }

        connectInfo?.wifiConfiguration?.let {
            val logStr: String
            val status = it.getNetworkSelectionStatus()
            if (status != null) {
                val reason = status.getNetworkSelectionDisableReason()
                val disconnectReason = it.getRecentFailureReason()
                val statusEntryTmp = status.getNetworkSelectionStatus()
                if (WirelessLogUtils.isQeAssertEnabled()) {
                    statusEntry = StringBuilder().apply {
                        append("analysisErrCode: " + WirelessLogUtils.maskIfEnabled(it.SSID))
                        append(", getNetworkSelectionDisableReason " + reason)
                        append(", getRecentFailureReason " + disconnectReason)
                        append(", selectionStatus " + statusEntryTmp)
                    }
                }

                val statusStr: String
                // Wrong password is checked first, so a configuration carrying both codes is
                // reported as wrong password.
                if (reason == 8) {
                    statusStr = ", wrong psw"
                    bgHandler.removeCallbacks(connectTimeoutRunnable)
                    bgHandler.post(wrongPswRunnable)
                } else if (disconnectReason == 1011) {
                    statusStr = ", not found"
                    bgHandler.removeCallbacks(connectTimeoutRunnable)
                    bgHandler.post(notFoundRunnable)
                } else {
                    statusStr = ", other fail reason"
                    bgHandler.removeCallbacks(connectTimeoutRunnable)
                    bgHandler.post(otherFailRunnable)
                }
                // When statusEntry is null the method returns here, after the outcome runnable has
                // already been posted, so only the log line is skipped.
                logStr = statusEntry?.append(statusStr)?.toString() ?: return
            } else {
                // With no selection status only the timeout is cancelled and nothing is posted, so
                // the snapshot stays and listeners are not called for this attempt.
                bgHandler.removeCallbacks(connectTimeoutRunnable)
                logStr = "analysisErrCode, status null"
            }
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, logStr)
        }
    }

    /**
     * Only configurations that the snapshot marks as saved are removed. The removal is posted to
     * bgHandler, so it runs after the current runnable finishes.
     */
    private fun removeSavedConfig() {
        // 手动连接，异常后，优先清理掉异常连接。
        connectInfo?.also {
            it.wifiConfiguration?.let { config ->
                if (it.isSaved) {
                    WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "removeConfig: " + WirelessLogUtils.maskIfEnabled(config.SSID))
                    bgHandler.post {
                        removeNetworkConfig(config)
                    }
                }
            }
        }
    }


    /**
     * Runs 30 seconds after notifyUserStartConnect unless cancelled. It reports no separate
     * timeout reason and instead classifies the failure from the configuration.
     */
    private fun handleConnectTimeout() {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "connectTimeOut: $CONNECT_TIME_OUT")
        analyzeConnectError(connectInfo, bgHandler)
    }

    /**
     * Listeners are notified and the removal is posted before the snapshot is cleared;
     * removeSavedConfig reads connectInfo, so clearing must come last.
     */
    private fun handleNotFound() {
        onWifiConnectFail(connectInfo, NOT_FOUND)
        removeSavedConfig()
        clearConnectInfo()
    }

    private fun handleWrongPassword() {
        onWifiConnectFail(connectInfo, WRONG_PASSWORD)
        removeSavedConfig()
        clearConnectInfo()
    }

    private fun handleOtherFail() {
        // With trust-on-first-use enabled, listeners get TIPS_DIALOG_FOR_TOFU and the snapshot and
        // saved configuration are kept. Otherwise the usual failure path runs with UNKNOWN_REASON.
        if (connectInfo?.wifiConfiguration?.enterpriseConfig?.isTrustOnFirstUseEnabled() == true) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "tipsOtherErrRunnable is Trust On First Use Enabled is true")
            onWifiConnectFail(connectInfo, TIPS_DIALOG_FOR_TOFU)
        } else {
            onWifiConnectFail(connectInfo, UNKNOWN_REASON)
            removeSavedConfig()
            clearConnectInfo()
        }
    }

    /**
     * Success clears the snapshot but does not remove the configuration.
     */
    private fun handleConnectSuccess() {
        onWifiConnectSuccess(connectInfo)
        clearConnectInfo()
    }

    private fun handleAnalyzeError() {
        // do final analyze error, check from config again.
        analyzeConnectError(connectInfo, bgHandler)
    }

    /**
     * feature turn off if return false.
     */
    fun isConnectionErrCheckEnable(): Boolean =
        FeatureOption.isExpVersion()

    /**
     * callback for all listener.
     * @param wlanConnectInfo connect info
     * @param reason unknown ap, wrong pwd, other reason
     */
    private fun onWifiConnectFail(wlanConnectInfo: WifiEntrySnapshot?, reason: Int?) {
        // Requires a snapshot, a name, a configuration and a reason; if any is missing, nothing is
        // reported or cached.
        if (!isConnectionErrCheckEnable()) return
        val rc: String
        if (wlanConnectInfo == null) {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "onWifiConnectFail, wlanConnectInfo null, return."
            )
            return
        } else {
            rc = wlanConnectInfo.ssid ?: run {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectFail, name null, return."
                )
                return
            }
        }

        val config = wlanConnectInfo.wifiConfiguration ?: run {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "onWifiConnectFail, config null, return."
            )
            return
        }
        val r = reason ?: run {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "onWifiConnectFail, reason null, return."
            )
            return
        }

        synchronized(listeners) {
            // The alert is built inside the lock and either delivered to every listener or cached
            // when the list is empty, replacing any earlier cached failure.
            val alertInfo = AlertInfo.create(wlanConnectInfo, r)
            if (listeners.isEmpty()) {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectFail, isEmpty and cache."
                )
                this.cachedErrInfo = alertInfo
            } else {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectFail, execute call back."
                )
                // Listener callbacks run on the calling thread while the listeners lock is held.
                for (l in listeners) {
                    l.onConnectFail(alertInfo)
                }
            }
        }
    }

    /**
     * callback for all listener.
     * @param wlanConnectInfo connect success
     */
    private fun onWifiConnectSuccess(wlanConnectInfo: WifiEntrySnapshot?) {
        // Follows the same checks as onWifiConnectFail without a reason. The result is built with
        // WifiConfigPair.fromSnapshot and is cached in cachedSuccessInfo when no listener is
        // registered.
        if (!isConnectionErrCheckEnable()) return
        val rc: String
        if (wlanConnectInfo == null) {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "onWifiConnectSuccess, wlanConnectInfo null, return."
            )
            return
        } else {
            rc = wlanConnectInfo.ssid ?: run {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectSuccess, name null, return."
                )
                return
            }
        }

        val config = wlanConnectInfo.wifiConfiguration ?: run {
            WirelessLogUtils.logDebugIfEnabled(
                LOG_TAG,
                "onWifiConnectSuccess, config null, return."
            )
            return
        }

        synchronized(listeners) {
            val wlanConfigPair = WifiConfigPair.fromSnapshot(wlanConnectInfo)
            if (listeners.isEmpty()) {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectSuccess, isEmpty and cache."
                )
                this.cachedSuccessInfo = wlanConfigPair
            } else {
                WirelessLogUtils.logDebugIfEnabled(
                    LOG_TAG,
                    "onWifiConnectSuccess, execute call back."
                )
                // As with failures, each listener is called while the lock is held.
                for (l in listeners) {
                    l.onConnectSuccess(wlanConfigPair)
                }
            }
        }
    }
}
