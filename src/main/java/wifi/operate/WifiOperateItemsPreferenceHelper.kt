/*
 * Carries out the user actions of a Wi-Fi detail screen for one WifiEntry: connect, disconnect,
 * reconnect, forget and QR-code sharing. The public methods pick an action from the entry's
 * display type, connected state or saved flag, then call private helpers that start WifiEntry
 * operations with result callbacks. On success the callbacks send refresh broadcasts, dispatch the
 * entry's configuration through WifiManagerNative under a numeric code, or finish the hosting
 * activity. The forget dialog is kept in a field so a later call can close it, and the QR sharer
 * is built only on first use.
 */
package wifi.operate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.qrcode.QrCodeIntentHelper
import app.qrcode.QrCodeParseResult
import app.calvito.CalviToSettingsFragment
import app.valreria.settings.BackupUtils
import wifi.DeviceCapability
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.api.WifiManagerNative
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.setStatusBarAppearance
import com.oplus.wirelesssettings.wifi.WifiManagerService
import com.oplus.wirelesssettings.wifi.detail.WifiOperateItemView
import com.oplus.wirelesssettings.wifi.detail2.WifiOperatorItemsController
import com.oplus.wirelesssettings.wifi.detail2.WifiSignalPreferenceController
import wifi.WifiGlobalManager
import wifi.share.WifiQrCodeSharer

class WifiOperateItemsPreferenceHelper(
    private var entry: WifiEntry,
    private val context: Context,
    private val fragment: Fragment
) {
    /**
     * Holds the most recently shown forget dialog; showForgetDialog dismisses it before replacing
     * it, and dismissDialog closes it.
     */
    private var dialog: AlertDialog? = null
    /**
     * The sharer is built with context, fragment and 0 when showQrCode first reads it, then reused
     * for later calls.
     */
    private val helperLazy = lazy { WifiQrCodeSharer(context, fragment, 0) }

    /**
     * Disables the view and sets icon state 0 before connecting. On result 0 it sends the sub-WLAN
     * broadcast and finishes the activity only for an unsaved entry; any other result is only
     * logged.
     */
    private fun connectCalviTo(connectView: WifiOperateItemView?, isSaved: Boolean) {
        connectView?.isEnabled = false
        connectView?.setIconForState(0, false)
        WifiGlobalManager.getInstance().notifyUserStartConnect(entry, null, false)
        entry.connect {
            if (it == 0) {
                WirelessLogUtils.debug(TAG, "connect sub wifi success, isSaved:$isSaved")
                CalviToSettingsFragment.sendConnectSubWlanBroadcast(context, entry)
                if (!isSaved) {
                    finishActivity()
                }
            } else {
                WirelessLogUtils.debug(TAG, "connectCalviTo wifi fail:$it")
            }
        }
    }

    /**
     * Status 0 sends the finish broadcast for Passpoint entries only, dispatches the configuration
     * under code 2, then finishes the activity. Status 1 is only logged, and other codes match no
     * branch.
     */
    private fun forgetNetwork(entry: WifiEntry) {
        entry.forget {
            when (it) {
                0 -> {
                    if (entry is PasspointWifiEntry) {
                        WifiOperatorItemsController.sendFinishBroadcast(context)
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("config", entry.wifiConfiguration)
                    WifiManagerNative.settingsDispatchOplusWifi(2, bundle)
                    finishActivity()
                }
                1 -> WirelessLogUtils.debug(TAG, "deleteNetwork, FORGET_STATUS_FAILURE_UNKNOWN")
            }
        }
    }

    /**
     * Disables the view and sets icon state 2 first. Status 0 refreshes through the signal
     * controller and dispatches the configuration under code 1; status 1 refreshes through the
     * operator-items controller instead.
     */
    private fun disconnectWifi(connectView: WifiOperateItemView) {
        WirelessLogUtils.debug(TAG, "disconnectWifi begin")
        connectView.isEnabled = false
        connectView.setIconForState(2, false)
        entry.disconnect {
            when (it) {
                0 -> {
                    WirelessLogUtils.debug(TAG, "disconnectWifi success")
                    WifiSignalPreferenceController.sendRefreshBroadcast(context)
                    val bundle = Bundle()
                    bundle.putParcelable("config", entry.wifiConfiguration)
                    WifiManagerNative.settingsDispatchOplusWifi(1, bundle)
                }
                1 -> {
                    WirelessLogUtils.debug(TAG, "disconnectWifi fail:$it")
                    WifiOperatorItemsController.sendRefreshBroadcast(context)
                }
            }
        }
    }

    private fun getHelper(): WifiQrCodeSharer = helperLazy.value

    private fun reconnectNetwork() {
        Log.d("WS_WLAN_WifiOperateItemsPreferenceHelper", "reconnect network")
        // With a null configuration nothing runs past the log line. Otherwise WifiManagerService
        // receives the connect action with the network id and the full configuration, and
        // manualReconnect follows.
        entry.getWifiConfiguration()?.let { wifiConfig ->
            val intent = Intent("wireless_action_wifi_connect").apply {
                setClass(context, WifiManagerService::class.java)
                putExtra("networkID", wifiConfig.networkId)
                putExtra("config", wifiConfig)
            }
            CommonUtils.startServiceSafely(context, intent)
            WifiManagerNative.manualReconnect()
        }
    }

    /**
     * Display types other than 0, 1, 2 and 5 do nothing, and type 5 also does nothing when
     * connectView is null.
     */
    fun connectOrDisconnectCalviTo(connectView: WifiOperateItemView?) {
        WirelessLogUtils.debug(TAG, "connectOrDisconnectCalviTo:" + WifiEntryNavigator.getWifiEntryDisplayType(entry))
        // Display type: 0 needs configuring, 1 and 2 can connect, 5 can disconnect
        when (WifiEntryNavigator.getWifiEntryDisplayType(entry)) {
            0 -> WifiEntryNavigator.launchConfigure(context, entry)
            1, 2 -> {
                // The saved flag only decides whether a successful connect finishes the activity:
                // a saved entry keeps the screen open, an unsaved one closes it.
                val isSave = entry.isSaved
                if (isSave) {
                    connectCalviTo(connectView, true)
                } else {
                    connectCalviTo(connectView, false)
                }
            }
            5 -> {
                connectView?.let { disconnectWifi(it) }
            }
        }
    }

    fun connectOrDisconnectWifi(connectView: WifiOperateItemView) {
        WirelessLogUtils.debug(TAG, "connectOrDisconnectWifi begin")
        // In connected state 2 the button's current title chooses the action: if it equals the
        // reconnect string the network is reconnected, otherwise it is disconnected.
        if (entry.getConnectedState() == 2) {
            val titleText = connectView.getTitle()
            if (titleText == context.getString(StringRes.wifi_reconnect)) {
                reconnectNetwork()
            } else {
                disconnectWifi(connectView)
            }
        } else if (entry.isSaved()) {
            // Passes true, so this path never finishes the activity; an unsaved entry that is not
            // in state 2 gets no action.
            connectWifi(true, connectView)
        }
    }

    /**
     * Passpoint entries connect through BackupUtils with their configuration, and a missing
     * configuration returns before finishing. Other entries start an asynchronous connect, and the
     * finish check below runs right after the request, not after its callback. Example: isSaved
     * false on an open network finishes the activity; on a secured network it stays open.
     */
    fun connectWifi(isSaved: Boolean, connectView: WifiOperateItemView?) {
        if (entry is PasspointWifiEntry) {
            WifiGlobalManager.getInstance().notifyUserStartConnect(entry, null, false)
            val config = entry.getWifiConfiguration() ?: return
            BackupUtils.connectByConfig(context, config)
            if (isSaved) {
                return
            }
        } else {
            connectView?.isEnabled = false
            connectView?.setIconForState(0, false)
            WifiGlobalManager.getInstance().notifyUserStartConnect(entry, null, false)
            entry.connect {
                if (it == 0) {
                    WifiSignalPreferenceController.sendRefreshBroadcast(context)
                } else {
                    // Result 2 only warns, while other failure codes reopen the configure screen;
                    // both failure paths then send the refresh broadcast.
                    if (it == 2) {
                        WirelessLogUtils.warn(TAG, "connectWifi fail unknown reason!")
                    } else {
                        WirelessLogUtils.debug(TAG, "connect connectWifi fail:$it")
                        WifiEntryNavigator.launchConfigure(context, entry)
                    }
                    WifiOperatorItemsController.sendRefreshBroadcast(context)
                }
            }
            if (isSaved) {
                return
            }
            if (!WifiApiCaller.isOpenSecurity(entry)) {
                return
            }
        }
        finishActivity()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    fun finishActivity() {
        // Finishing is skipped when the fragment is not added, and getActivity may still return
        // null.
        if (fragment.isAdded()) {
            fragment.getActivity()?.finish()
        }
    }

    fun getContext(): Context = context

    fun getFragment(): Fragment = fragment

    fun showForgetDialog(wifiEntry: WifiEntry) {
        dialog?.dismiss()
        // Tablets use their own message string; both variants embed the entry title with its
        // quotes stripped.
        val dialogMessage = if (FeatureOption.isTabletDevice()) {
            context.getString(StringRes.forget_network_message_tablet, WifiApiCaller.stripQuotes(wifiEntry.getTitle()))
        } else {
            context.getString(StringRes.forget_network_message, WifiApiCaller.stripQuotes(wifiEntry.getTitle()))
        }

        // Outside RTL layouts the message is wrapped in a left-to-right embedding
        val formattedMessage = if (CommonUtils.isRtlLayout()) dialogMessage else "\u202a$dialogMessage\u202c"

        // Positive runs forgetNetwork on the entry passed in, not on the helper's own entry; in
        // wizard mode physical dimensions are forced.
        val dialog = COUIAlertDialogBuilder(context).apply {
            setMessage(formattedMessage)
            setTitle(StringRes.forget_network_title)
            setPositiveButton(StringRes.dialog_forget) { _, _ ->
                forgetNetwork(wifiEntry)
            }
            setNegativeButton(StringRes.dialog_cancel, null)
            if (FeatureOption.isWizardMode()) {
                setForcePhysicalDimensions(true)
            }
        }.show()?.apply {
            getWindow().setStatusBarAppearance()
        }

        this.dialog = dialog
    }

    /**
     * Wi-Fi details are written into a blank intent and parsed back; a null parse result is logged
     * and nothing is shown.
     */
    fun showQrCode(wifiEntry: WifiEntry) {
        val wifiManager = DeviceCapability.getWifiManager(context)
        val intent = Intent()
        QrCodeIntentHelper.putWifiInfo(intent, wifiManager, wifiEntry.getWifiConfiguration())

        val qrCodeParseResult = QrCodeParseResult.fromIntent(intent)
        if (qrCodeParseResult == null) {
            WirelessLogUtils.warn(TAG, "showQrCodeForWlan wifiConfig is null")
            return
        }

        val isExpVersion = FeatureOption.isExpVersion()
        val currentDialogHelper = getHelper()
        // Builds for which isExpVersion is true call showQrCode; others call showQrCodeWithoutAuth
        // with false.
        if (isExpVersion) {
            currentDialogHelper.showQrCode(qrCodeParseResult)
        } else {
            currentDialogHelper.showQrCodeWithoutAuth(qrCodeParseResult, false)
        }
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiOperateItemsPreferenceHelper"

        /**
         * Only forwards its arguments to the constructor; it adds no checks or caching.
         */
        fun create(entry: WifiEntry, context: Context, fragment: Fragment): WifiOperateItemsPreferenceHelper {
            return WifiOperateItemsPreferenceHelper(entry, context, fragment)
        }
    }
}
