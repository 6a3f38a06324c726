/*
 * Connect row for a sub Wi-Fi entry whose button state follows the CalviTo connection state.
 * onClick maps each item to an operate-controller action. refreshConnectItem redraws the connect
 * item only when that state changes, and uses pressed to keep the item disabled while a tap from
 * the user is still waiting for a new state.
 */
package com.oplus.wirelesssettings.wifi.sub

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

import com.android.wifitrackerlib.WifiEntry
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.wifi.detail.WifiOperateItemView
import com.oplus.wirelesssettings.wifi.detail.WifiOperateItemsPreference

import app.valreria.settings.WifiViewModel

/**
 * Operate items for a sub Wi-Fi entry. Connect and disconnect go through
 * connectOrDisconnectCalviTo instead of the primary path.
 */
class CalviToOperateItemsPreference(
    entry: WifiEntry,
    context: Context,
    fragment: Fragment,
    viewModel: WifiViewModel?
) : WifiOperateItemsPreference(entry, context, fragment, viewModel) {

    /**
     * Last state drawn. It is only updated while connectItem exists, so without that item every
     * refresh redraws.
     */
    private var lastConnectionState: CalviToTracker.CalviToConnectionState? = null
    private var pressed = false

    override fun onClick(view: View?) {
        if (view != null) {
            if (view == connectItem) {
                // Set only for the connect item, not for the standalone connect button.
                pressed = true
                operateController?.connectOrDisconnectCalviTo(view as WifiOperateItemView?)
            } else if (view == connectButton) {
                operateController?.connectOrDisconnectCalviTo(null)
            } else if (view == saveItem) {
                operateController?.showForgetDialog(mEntry)
            } else if (view == shareItem) {
                operateController?.showQrCode(mEntry)
            }
        }
    }

    override fun refreshConnectItem(wifiEntry: WifiEntry) {
        val subConState = wifiEntry.mCalviToConnectionState
        if (connectItem != null) {
            // Example: two refreshes that both report SUB_WIFI_CONNECTING return early at the
            // second one, and disable the item again only if pressed is set.
            val connectionState2 = lastConnectionState
            // Unchanged state: only keep the item disabled while a user-triggered operation is pending
            if (connectionState2 != null && subConState == connectionState2) {
                if (pressed) {
                    connectItem?.isEnabled = false
                }
                return
            }
            lastConnectionState = subConState
        }
        when (subConState) {
            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTED,
            CalviToTracker.CalviToConnectionState.SUB_WIFI_NEED_AUTH,
            CalviToTracker.CalviToConnectionState.SUB_WIFI_INVALID -> {
                // Connected-like states offer disconnect and hide the separate connect button.
                connectButton?.setVisibility(View.GONE)
                connectItem?.isEnabled = true
                connectItem?.setIconForState(2, true)
                connectItem?.setTitle(StringRes.disconnect)
            }

            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTING,
            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTING_BY_USER -> {
                connectButton?.setVisibility(View.GONE)
                // The item stays disabled during either connecting state.
                connectItem?.isEnabled = false
                connectItem?.setIconForState(1, false)
                connectItem?.setTitle(StringRes.connect)
            }

            else -> {
                connectItem?.isEnabled = true
                connectItem?.setIconForState(0, true)
                connectItem?.setTitle(StringRes.connect)
                // The standalone connect button appears only for entries that are not saved.
                connectButton?.setVisibility(
                    if (!wifiEntry.isSaved()) View.VISIBLE else View.GONE
                )
            }
        }
        // Cleared after any redraw, so a later unchanged state no longer forces the item disabled.
        pressed = false
    }
}
