/*
 * Shows the header of a Wi-Fi detail page: signal icon, network title and a status summary that
 * may have a tooltip. onBindViewHolder looks up the views, hides the tooltip icon, then sets the
 * title and calls updateSignalIcon, refreshSummary and updateTooltip. The summary comes from one
 * of two paths, chosen by the entry's mIsCalviTo flag: getCalviToSummary maps that connection
 * state, and getWlanStateSummary combines the connected state with the view model's wlan state
 * code. The tooltip icon appears only under the new style when the summary is exactly the
 * not-secure text, and then a tap on the summary container shows the tip. displayMode, fixed in
 * init, chooses between the plain icon and icons per Wi-Fi standard.
 */
package com.oplus.wirelesssettings.wifi.detail

import android.content.Context
import android.net.wifi.ScanResult
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceViewHolder
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.LayoutRes
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.isNewStyleEnabled
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker.CalviToConnectionState
import wifi.DeviceCapability
import app.valreria.settings.WifiViewModel

// WiFiアイコンとWiFi名称と接続状態を表示するPreference
open class WifiSignalDetailPreference(
    private var mEntry: WifiEntry,
    private val mContext: Context,
    private val mFragment: Fragment,
    private val wlanStateProvider: WifiViewModel?
) : COUIPreference(mContext) {

    private var signalIcon: ImageView? = null
    private var titleView: TextView? = null
    private var summaryView: TextView? = null
    private var tooltipIcon: ImageView? = null
    private var tooltipContainer: LinearLayout? = null
    private var tooltips: COUIToolTips? = null
    /**
     * 0 selects the plain icon. It is replaced from settings only in init, and only on devices
     * reporting Wi-Fi 6 or Wi-Fi 7 support.
     */
    private var displayMode: Int = 0

    init {
        layoutResource = LayoutRes.wifi_signal_detail_preference
        if (DeviceCapability.isWifi6Supported(mContext) || DeviceCapability.isWifi7Supported(mContext)) {
            displayMode = SettingsUtils.getWifiTechnicalStandardIcons()
        }
    }

    /**
     * Public, so callers can refresh the text after the entry's state changes without a full
     * rebind.
     */
    fun refreshSummary(context: Context, wifiEntry: WifiEntry) {
        val summary: String = when (wifiEntry.mIsCalviTo) {
            true -> getCalviToSummary(context, wifiEntry)
            else -> getWlanStateSummary(context, wifiEntry)
        }

        Log.d(TAG, "refreshSummary:$summary")
        // A non-empty summary is shown and drives the tooltip. An empty one falls back to the
        // saved text if the entry is saved, and otherwise hides the view. Example: a connected
        // entry with wlan state 5 under the legacy style returns "", so a saved entry shows the
        // saved text.
        if (!TextUtils.isEmpty(summary)) {
            summaryView?.visibility = View.VISIBLE
            summaryView?.text = summary

            updateTooltipVisibility(summary)
        } else if (mEntry.isSaved) {
            summaryView?.visibility = View.VISIBLE
            summaryView?.text = mContext.getString(StringRes.wifi_saved)
        } else if (TextUtils.isEmpty(summary)) {
            summaryView?.visibility = View.GONE
        }
    }

    // ToolTipの表示/非表示更新
    private fun updateTooltipVisibility(summary: String) {
        // The tooltip icon is shown only under the new style and only when the text is exactly the
        // not-secure string; any other summary hides it.
        when (isNewStyleEnabled() && summary == mContext.getString(StringRes.wifi_not_secure)) {
            true -> {
                tooltipIcon?.visibility = View.VISIBLE
            }

            else -> {
                tooltipIcon?.visibility = View.GONE
            }
        }

        updateTooltip()
    }

    private fun updateTooltip() {
        // The legacy style never sets up a tooltip and leaves the container's click state as it
        // is.
        if (!isNewStyleEnabled()) {
            return
        }

        // Created on first use and reused, so a tip already on screen can be found again through
        // isShowing.
        if (null == tooltips) {
            tooltips = COUIToolTips(context, 1)
        }

        // The container is clickable only while the icon is visible, so a tap shows the tip only
        // when the not-secure state is displayed.
        when (tooltipIcon?.visibility) {
            View.VISIBLE -> {
                tooltipContainer?.isClickable = true
                tooltipContainer?.setOnClickListener {
                    showTooltip(this@WifiSignalDetailPreference, it)
                }
            }

            else -> tooltipContainer?.isClickable = false
        }
    }

    /**
     * Maps the entry's mCalviToConnectionState to text; any state not listed gives "", which
     * refreshSummary treats as no summary.
     */
    private fun getCalviToSummary(context: Context, wifiEntry: WifiEntry): String {
        WirelessLogUtils.d(TAG, "mCalviToConnectionState: ${wifiEntry.mCalviToConnectionState}")
        return when (wifiEntry.mCalviToConnectionState) {
            CalviToConnectionState.SUB_WIFI_CONNECTING,
            CalviToConnectionState.SUB_WIFI_CONNECTING_BY_USER -> {
                // Both connecting states use the entry at index 2 of the wifi_status string array.
                context.resources.getStringArray(ArrayRes.wifi_status)[2]
            }

            CalviToConnectionState.SUB_WIFI_CONNECTED -> {
                // Under the new style, an open network shows the not-secure text instead of the
                // connected text, which is what lets updateTooltipVisibility show the tooltip
                // icon.
                when (isNewStyleEnabled() && wifiEntry.security == WifiEntry.SECURITY_NONE) {
                    true -> {
                        context.resources.getString(StringRes.wifi_not_secure)
                    }

                    else -> {
                        context.resources.getString(StringRes.sub_wifi_connected)
                    }
                }
            }

            CalviToConnectionState.SUB_WIFI_INVALID -> {
                context.resources.getString(
                    when (isNewStyleEnabled()) {
                        true -> StringRes.wifi_invalid
                        else -> StringRes.wifi_invalid_legacy
                    }
                )
            }

            CalviToConnectionState.SUB_WIFI_NEED_AUTH -> {
                context.resources.getString(StringRes.wlan_assistant_need_auth)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Picks a string resource, with -1 meaning none, and turns it into text at the end.
     */
    fun getWlanStateSummary(context: Context, wifiEntry: WifiEntry): String {
        // Null when there is no provider; a connected entry then hits the else branch below and
        // gets no text.
        val wlanState = wlanStateProvider?.getWlanState(wifiEntry)
        Log.d(TAG, "wlanState:$wlanState")
        val stringRes: Int =
            when (wifiEntry.connectedState) {
                // Connecting text is chosen whatever the wlan state code is.
                WifiEntry.CONNECTED_STATE_CONNECTING -> {
                    StringRes.wifi_connecting
                }

                WifiEntry.CONNECTED_STATE_CONNECTED -> {
                    // Codes 0 to 5 map to connected, needs auth, invalid, poor, weak and not
                    // secure. The invalid and weak texts switch with the style, and code 5 gives
                    // text only under the new style. Any other code gives -1.
                    when (wlanState) {
                        0 -> StringRes.wifi_connected
                        1 -> StringRes.wlan_assistant_need_auth
                        2 -> {
                            when (isNewStyleEnabled()) {
                                true -> {
                                    StringRes.wifi_invalid
                                }

                                else -> {
                                    StringRes.wifi_invalid_legacy
                                }
                            }
                        }

                        3 -> StringRes.wifi_poor_quality
                        4 -> {
                            when (isNewStyleEnabled()) {
                                true -> {
                                    StringRes.wifi_weak_quality
                                }

                                else -> {
                                    StringRes.wifi_weak_quality_legacy
                                }
                            }
                        }

                        5 -> {
                            when (isNewStyleEnabled()) {
                                true -> {
                                    StringRes.wifi_not_secure
                                }

                                else -> {
                                    -1
                                }
                            }
                        }

                        else -> -1
                    }
                }

                else -> {
                    // Any state other than connecting or connected shows the saved text for a
                    // saved entry and nothing otherwise.
                    when (wifiEntry.isSaved) {
                        true -> StringRes.wifi_saved
                        else -> -1
                    }
                }
            }

        // -1 becomes "", which makes refreshSummary fall back to the saved text or hide the view.
        return when (stringRes != -1) {
            true -> {
                context.getString(stringRes)
            }

            else -> {
                ""
            }
        }
    }

    // WiFi APの状態から、WiFi機能アイコンリソースを更新
    private fun updateSignalIcon(wifiEntry: WifiEntry) {
        // Nothing runs before the icon is bound, since signalIcon is null until then.
        signalIcon?.run {
            when (wifiEntry) {
                is PasspointWifiEntry -> {
                    // When the Passpoint icon feature is on, a null configuration or
                    // isHomeProviderNetwork counts as roaming; otherwise one generic Passpoint
                    // icon is used.
                    if (FeatureOption.isSupportPasspointIcon()) {
                        when (wifiEntry.wifiConfiguration?.isHomeProviderNetwork == true) {
                            true -> setImageResource(DrawableRes.ic_passpoint_home)
                            else -> setImageResource(DrawableRes.ic_passpoint_roaming)
                        }
                    } else {
                        setImageResource(DrawableRes.ic_passpoint)
                    }
                }

                else -> {
                    when (displayMode) {
                        0 -> {
                            setImageResource(DrawableRes.ic_wifi_signal)
                        }

                        else -> {
                            // Each listed standard gets its own icon; an unlisted value falls back
                            // to the plain icon.
                            when (wifiEntry.wifiStandard) {
                                ScanResult.WIFI_STANDARD_11N -> setImageResource(DrawableRes.ic_wifi_signal_4)
                                ScanResult.WIFI_STANDARD_11AC -> setImageResource(DrawableRes.ic_wifi_signal_5)
                                ScanResult.WIFI_STANDARD_11AX -> setImageResource(DrawableRes.ic_wifi_signal_6)
                                7 -> setImageResource(DrawableRes.ic_wifi_signal_7)
                                else -> setImageResource(DrawableRes.ic_wifi_signal)
                            }
                        }
                    }
                }
            }

            // A negative level is clamped to 0 so the drawable never gets a negative level.
            // Example: -1 becomes 0 and 3 stays 3.
            setImageLevel(if (wifiEntry.level >= 0) wifiEntry.level else 0)
            // An open network gets the empty state set and a secured one gets state_secured, so a
            // state-aware drawable can draw the two differently.
            setImageState(
                if (WifiApiCaller.isOpenSecurity(wifiEntry)) uncheckedState else checkedState,
                true
            )
        }
    }

    private fun showTooltip(wifiSignalDetailPreference: WifiSignalDetailPreference, v: View?) {
        // Returns when tooltips is null (isShowing is then null, which is not false) or when the
        // tip is already showing; only an existing tip that is not showing goes on.
        if (wifiSignalDetailPreference.tooltips?.isShowing != false) {
            return
        }

        with(wifiSignalDetailPreference.tooltips) {
            this?.apply {
                // The tip closes on a touch outside it and is anchored to the clicked container.
                setDismissOnTouchOutside(true)
                setContent(wifiSignalDetailPreference.context.getString(StringRes.wifi_not_secure_tips))
                showWithDirection(v, 128)
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        signalIcon = holder.findViewById(ResourceIds2.signal_icon) as? ImageView
        titleView = holder.findViewById(ResourceIds2.signal_title) as? TextView
        summaryView = holder.findViewById(ResourceIds2.signal_summary) as? TextView
        tooltipIcon = holder.findViewById(ResourceIds2.tooltip_icon) as? ImageView
        tooltipContainer = holder.findViewById(ResourceIds2.summary_layout) as? LinearLayout

        // Reset to hidden on every bind, so the icon reappears only if refreshSummary finds the
        // not-secure text.
        tooltipIcon?.visibility = View.GONE

        titleView?.text = mEntry.title
        updateSignalIcon(mEntry)
        refreshSummary(mContext, mEntry)
        // Called again because refreshSummary reaches updateTooltip only for a non-empty summary;
        // this keeps the container's clickability in line with the icon otherwise.
        updateTooltip()
    }

    companion object {
        private const val TAG = "WS_WLAN_WifiSignalDetailPreference"
        /**
         * Shared by all instances and passed to setImageState on every icon update.
         */
        private val checkedState = intArrayOf(AttrIds.state_secured)
        private val uncheckedState = intArrayOf()
    }
}
