/*
 * Builds the action row on a Wi-Fi entry's detail screen: a standalone connect button plus
 * connect, forget and share items. onBindViewHolder looks up the views, routes every click to this
 * object's onClick and calls refreshItems. refreshItems either shows only the connect button or
 * sets up all three items through refreshConnectItem, refreshShareItem and refreshSaveItem, using
 * the entry's state. Clicks go to the helper created in init, which also owns any dialog that
 * release dismisses. The view fields stay null until the first bind, so refresh calls made before
 * that change nothing.
 */
package com.oplus.wirelesssettings.wifi.detail

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceViewHolder
import com.android.wifitrackerlib.StandardWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import wifi.operate.WifiOperateItemsPreferenceHelper
import app.qrcode.QrCodeIntentHelper
import app.valreria.settings.WifiViewModel

// 支持状態updateする操作Preference
open class WifiOperateItemsPreference(
    var mEntry: WifiEntry,
    private val mContext: Context,
    private val mFragment: Fragment,
    private val wlanStateProvider: WifiViewModel?
) : COUIPreference(mContext), View.OnClickListener {

    /**
     * Created once in init from the entry, context and fragment; every click handler and release
     * goes through it.
     */
    protected var operateController: WifiOperateItemsPreferenceHelper? = null

    // 保存済みネットワークか
    private var saved = false

    // 管理者ユーザー判定
    private var adminUser = true

    /**
     * Filled on each bind through as? casts, so a layout without one of these ids leaves that
     * field null and every ?. call on it is skipped.
     */
    protected var connectButton: COUIButton? = null
    protected var connectItem: WifiOperateItemView? = null
    protected var saveItem: WifiOperateItemView? = null
    protected var shareItem: WifiOperateItemView? = null

    /**
     * Saved state and admin status are read only here, once per instance, so later changes reach
     * refreshItems and refreshSaveItem only when a new preference is built. A multi-system user
     * also counts as admin.
     */
    init {
        layoutResource = LayoutRes.wifi_operate_items_preference
        operateController = WifiOperateItemsPreferenceHelper.create(mEntry, mContext, mFragment)
        saved = mEntry.isSaved

        // 管理者ユーザー判定
        adminUser = CommonUtils.isAdminUser(mContext) || CommonUtils.isMultiSystemUser()
    }

    @SuppressLint("VisibleForTests")
    private fun refreshItems() {
        // An unsaved entry with no configuration gets only the connect button; the three items are
        // hidden and no other refresh runs.
        if (!saved && mEntry.wifiConfiguration == null) {
            // Connectボタンだけ表示
            connectItem?.visibility = View.GONE
            saveItem?.visibility = View.GONE
            shareItem?.visibility = View.GONE
            connectButton?.visibility = View.VISIBLE
            return
        }

        // These two titles are fixed; the connect item's title depends on state and is set by
        // refreshConnectItem.
        saveItem?.setTitle(StringRes.forget)
        shareItem?.setTitle(StringRes.share)
        refreshConnectItem(mEntry)
        refreshShareItem(mContext, mEntry)

        refreshSaveItem()

        // Runs after refreshShareItem and hides the share item outright, whatever enabled state
        // that method chose.
        if (mEntry is StandardWifiEntry && (mEntry as StandardWifiEntry).isDisallowSharingAdminConfiguredWifi) {
            shareItem?.visibility = View.GONE
        }
    }

    // 管理者ユーザーかによって、保存リンクの状態更新
    private fun refreshSaveItem() {
        WirelessLogUtils.d(TAG, "refreshSaveItem mIsAdminUser: $adminUser")

        // An admin gets an enabled forget item with the enabled icon; any other user gets it
        // disabled with the disabled icon.
        saveItem?.let {
            it.isEnabled = adminUser
            it.setIcon(
                when (adminUser) {
                    true -> DrawableRes.ic_forget_enabled
                    false -> DrawableRes.ic_forget_disabled
                }
            )
        }
    }

    /**
     * Call when the owning screen goes away, so a dialog opened through the helper does not stay
     * on screen.
     */
    fun release() {
        operateController?.dismissDialog()
    }

    open fun refreshConnectItem(wifiEntry: WifiEntry) {
        WirelessLogUtils.d(TAG, "refreshConnectItem state:${wifiEntry.connectedState}, saved:${wifiEntry.isSaved}")

        when (wifiEntry.connectedState) {
            WifiEntry.CONNECTED_STATE_CONNECTED -> {
                connectButton?.visibility = View.GONE
                connectItem?.isEnabled = true

                // Only codes 3 and 4 give the poor-quality title with icon state 0; every other
                // value, including null when there is no provider, shows connected with icon state
                // 2. Example: 4 gives poor quality, null gives connected.
                val wlanState = wlanStateProvider?.getWlanState(mEntry)
                WirelessLogUtils.d(TAG, "refreshConnectItem wlanState: $wlanState")
                if (wlanState != 4 && wlanState != 3) {
                    connectItem?.setIconForState(2, true)
                    connectItem?.setTitle(StringRes.connect_item_connected)
                } else {
                    connectItem?.setIconForState(0, true)
                    connectItem?.setTitle(StringRes.connect_item_poor_quality)
                }
            }

            WifiEntry.CONNECTED_STATE_CONNECTING -> {
                connectButton?.visibility = View.GONE
                // Disabled while connecting so the item cannot be tapped again until the state
                // changes.
                connectItem?.isEnabled = false
                connectItem?.setIconForState(1, false)
                connectItem?.setTitle(StringRes.connect)
            }

            else -> {
                // A saved entry that is neither connected nor connecting gets an enabled connect
                // item. An unsaved one is left as it is, connect button included.
                if (wifiEntry.isSaved) {
                    connectItem?.isEnabled = true
                    connectItem?.setIconForState(0, true)
                    connectItem?.setTitle(StringRes.connect)
                    connectButton?.visibility = View.GONE
                }
            }
        }
    }

    open fun refreshShareItem(context: Context, wifiEntry: WifiEntry) {
        val wifiConfiguration = wifiEntry.wifiConfiguration
        // Share is enabled only when a configuration exists with a networkId other than -1,
        // canShare is true and the QR feature is not disabled; every other path disables it.
        // Example: networkId -1 disables it without calling canShare.
        when (wifiConfiguration == null || wifiConfiguration.networkId == -1) {
            true -> {
                shareItem?.isEnabled = false
                shareItem?.setIcon(DrawableRes.ic_share_disabled)
            }

            else -> {
                when (QrCodeIntentHelper.canShare(context, wifiEntry)) {
                    true -> {
                        if (FeatureOption.disableWifiQrCode()) {
                            shareItem?.isEnabled = false
                            shareItem?.setIcon(DrawableRes.ic_share_disabled)
                        } else {
                            shareItem?.isEnabled = true
                            shareItem?.setIcon(DrawableRes.ic_share_enabled)
                        }
                    }

                    else -> {
                        shareItem?.isEnabled = false
                        shareItem?.setIcon(DrawableRes.ic_share_disabled)
                    }
                }

            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Looked up again on every bind, because the holder passed in can differ from the previous
        // one.
        connectButton = holder.findViewById(ResourceIds2.connect_button) as? COUIButton
        connectItem = holder.findViewById(ResourceIds2.connect_item) as? WifiOperateItemView
        saveItem = holder.findViewById(ResourceIds2.save_item) as? WifiOperateItemView
        shareItem = holder.findViewById(ResourceIds2.share_item) as? WifiOperateItemView

        // All four controls share this one listener, and onClick tells them apart by comparing
        // against these fields.
        connectButton?.setOnClickListener(this)
        connectItem?.setOnClickListener(this)
        saveItem?.setOnClickListener(this)
        shareItem?.setOnClickListener(this)

        // Runs after the lookups so the state is applied to the views just bound.
        refreshItems()
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // Matches only the views held from the latest bind; a click from any other view does
            // nothing.
            when (v) {
                connectButton -> {
                    operateController?.connectWifi(false, null)
                }

                connectItem -> {
                    // The tapped item is passed on, so the helper receives the view as well as the
                    // action.
                    operateController?.connectOrDisconnectWifi(v as WifiOperateItemView)
                }

                saveItem -> {
                    operateController?.showForgetDialog(mEntry)
                }

                shareItem -> {
                    operateController?.showQrCode(mEntry)
                }
            }
        }
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiOperateItemsPreference"
    }
}
