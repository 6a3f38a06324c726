/*
 * Runs the Wi-Fi step of a setup wizard as a preference fragment. One category lists nearby
 * unsaved networks; a second group holds a connection-info row plus the saved networks. The
 * fragment also wires the footer's back, next, skip and scan-code controls. Entry lists arrive in
 * refreshWifiEntryImmediately, which fills the first category and then passes the connected entry
 * and the saved entries to onWifiEntriesUpdated. That method rebuilds the saved group, the
 * connection row and the skip/next state. Tapping a row records a pendingEntry, which a match, a
 * DISCONNECTED update, a failure alert or a 3-second timeout clears again. onCreate must run
 * before onActivityCreated, because it sets the activity, context, intent-driven controllers and
 * groups that the later setup, layout and click code read.
 */
package app.valreria.settings

import wifi.DeviceCapability

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.android.settings.SettingsActivity
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.rippleutil.COUIRippleDrawableUtil
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.os.OplusBuild
import com.oplus.settingslib.wifi.OplusConnectionInfoWifiEntryPreference
import com.oplus.settingslib.wifi.OplusSavedWifiEntryPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference.EntryClickListener
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.DimenRes
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.OplusWirelessSettingsApIds
import com.oplus.wirelesssettings.ListScroller
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.customize.wifi.WifiOperatorVdfController
import com.oplus.wirelesssettings.dependent.ProgressCategory
import com.oplus.wirelesssettings.dependent.ProgressCategoryBase
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.NavBarUtils
import com.oplus.wirelesssettings.utils.ScreenUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.isOplusOs30Plus
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.controller.WifiSetupOperatorController
import com.oplus.wirelesssettings.wifi.controller.WifiSetupWizardGovernmentEnterpriseController
import com.oplus.wirelesssettings.wifi.controller.WlanAssistantPreferenceController
import com.oplus.wirelesssettings.wifi.dpp.view.QrcodeActivity
import app.frp.FrpController
import wifi.config.QrCodeResultHandler
import app.wifi.AlertInfo
import wifi.preference.WifiPreferenceUtils
import java.util.ArrayList

/**
 * Registered as the click listener for the back, next, skip and scan-code views and as the
 * status-bar tap listener, so onClick dispatches on view id and onStatusBarClicked on window
 * focus.
 */
class WifiSetUpWizardSettings : BaseWifiListFragment, View.OnClickListener,
    COUIStatusBarResponseUtil.StatusBarClickListener {

    private var backButton: COUIButton? = null
    /**
     * Set when a tap opens a details screen, either from OnEntryClickListener or from a type-4
     * tap. The next network-info update resets it, and if that update reports DISCONNECTED the
     * pending connecting row is cleared first.
     */
    private var connectRequested = false

    private var footerLayout: ConstraintLayout? = null
    private var mContentLayout: ConstraintLayout? = null
    private var mWifiListScroller: ListScroller? = null
    private var mOperatorVdfController: WifiOperatorVdfController? = null
    private var nextButton: COUIButton? = null
    /**
     * Read from the launching intent's WizardRunFinish extra in onCreate. When true, skip and next
     * return RESULT_OK to the caller and finish instead of launching the boot wizard.
     */
    private var openFromOplusAccount = false
    /**
     * True only after initScanCodeButton registered the receiver. onDestroy unregisters only then,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private var receiverRegister = false
    /**
     * Counts skip presses while the wizard controller reports that a challenge is required;
     * onSkipClicked compares it against TIMES_BEFORE_SHOW_DIALOG.
     */
    private var skipClickCount = 0
    private var skipText: TextView? = null
    private var statusBarUtil: COUIStatusBarResponseUtil? = null
    /**
     * Loaded in onActivityCreated and read by index (third and sixth items); before the load every
     * ?.get yields null, so no summary text is set from it.
     */
    private var wifiSummaries: Array<String>? = null
    /**
     * Null until the first network-info update arrives, and isConnected reports false while it is
     * null.
     */
    private var mConnectedState: Boolean? = null

    /**
     * 最近一次选中项
     */
    private var mLastSelectedKey: String? = null

    /**
     * Used for row-level clicks on saved and connection-info rows; unsaved rows in the
     * all-networks category get the base class's entryClickListener instead.
     */
    private val mEntryClickListener: OnEntryClickListener = OnEntryClickListener()
    private val qrCodeScanReceiver = QrCodeScanReceiver()

    /**
     * Created in onCreate only when isExpVersion() is true; on other builds every call through it
     * is skipped by the ?. operator.
     */
    private var wizardController: FrpController? = null
    // 设置向导政企管控Controller
    private var governmentEnterpriseController: WifiSetupWizardGovernmentEnterpriseController? = null
    // 设置向导运营商Controller
    private var operatorController: WifiSetupOperatorController? = null
    /**
     * Built in onActivityCreated only when both the activity and the view model exist; the portal,
     * summary and failure-dialog paths do nothing while it is null.
     */
    private var wlanAssistantController: WlanAssistantController? = null

    /**
     * Set from getContext() in onCreate; the VDF controller, receiver registration and the
     * unsaved-row loop in refreshWifiEntryImmediately all require it to be non-null.
     */
    private var appContext: Context? = null
    /**
     * Null when the hosting activity is not a SettingsActivity; view lookups, results and
     * handleSkipMenuClick then do nothing beyond logging.
     */
    private var settingsActivity: SettingsActivity? = null

    override val progressCategory: ProgressCategoryBase?
        get() {
            // This is the group refreshWifiEntryImmediately fills with unsaved entries.
            return allWifiCategory
        }

    override val logTag: String
        get() {
            return "WS_WLAN_OplusWifiSetUpWizardSettings"
        }

    /**
     * Inflated screen kept so refreshPreferenceScreen can restore it after a restriction swapped
     * in an empty screen.
     */
    private var rootScreen: PreferenceScreen? = null

    // 展示所有wifi 可用连接的PreferenceCategory
    private var allWifiCategory: ProgressCategory? = null
    /**
     * Holds the key_connection row and the saved entries; onWifiEntriesUpdated rebuilds it and
     * updateGroupVisibility hides it when there is nothing to show.
     */
    private var savedWifiGroup: PreferenceGroup? = null
    /**
     * Null until a connected entry first arrives; after that the row is kept and only hidden while
     * no entry is connected.
     */
    private var connectionInfoPreference: OplusConnectionInfoWifiEntryPreference? = null
    /**
     * Entry the user last asked to connect to, set in onPreferenceTreeClick. clearConnectingEntry
     * resets it when the connection matches, fails or times out.
     */
    private var pendingEntry: WifiEntry? = null


    /**
     * Posted 3000 ms after a connecting row is shown; it works as a timeout that drops the pending
     * entry and re-derives the summary from the row's current entry.
     */
    private val refreshRunnable =
        Runnable { this.refreshConnectionInfo() }

    constructor() : super("no_config_wifi") {}

    /**
     * Only the assistant preference controller is registered for this page.
     */
    override fun createPreferenceControllers(context: Context): List<AbstractPreferenceController> {
        val preController: MutableList<AbstractPreferenceController> = mutableListOf()
        preController.add(WlanAssistantPreferenceController(context))
        return preController
    }

    /**
     * Applies both margins and a max width, but only to a view whose params are ConstraintLayout
     * params and only with a non-null activity. Reassigning layoutParams makes the view request a
     * new layout.
     */
    private fun applyConstraintMargins(
        act: Activity?,
        view: View?,
        startMargin: Int,
        endMargin: Int,
        maxWidth: Int
    ) {
        act?.run {
            (view?.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.matchConstraintMaxWidth = maxWidth
                it.marginStart = startMargin
                it.marginEnd = endMargin
                view?.layoutParams = it
            }
        }
    }

    private fun setConnected(connectState: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "setSkipAndContinueButtonState, connected: $connectState"
        )
        // Not connected shows skip and disables next; connected hides skip and enables next.
        updateSkipTextVisibility(!connectState)
        nextButton?.setEnabled(connectState)
    }

    private fun updateSkipTextVisibility(visible: Boolean) {
        // The feature flag overrides the caller: with it set, skip stays GONE even when visible is
        // true.
        val show = if (FeatureOption.isHideWlanSetupWizardSkip()) {
            // 不显示跳过的设备
            false
        } else {
            visible
        }
        skipText?.visibility = if (show) VISIBLE else GONE
    }

    /**
     * Changes only the width of a ConstraintLayout child; any other param type leaves the view as
     * it was.
     */
    private fun setViewWidth(activity: Activity?, mutiView: View?, width: Int) {
        activity?.run {
            val layoutParams: ViewGroup.LayoutParams? = mutiView?.getLayoutParams()
            if (layoutParams is ConstraintLayout.LayoutParams) {
                mutiView?.let {
                    val expr = layoutParams
                    expr.width = width
                    it.setLayoutParams(expr)
                    return
                }
            }
        }
    }

    /**
     * action is 2 for skip and 3 for next, both from onClick, and -1 would send RESULT_OK with no
     * data. The first matching path wins. An account launch finishes with a result. A build where
     * isExpVersion is false launches the boot wizard only when exitEnterpriseMode returns false.
     * Other builds let the operator controller take the click before falling back to
     * onSkipClicked.
     */
    private fun handleSkipMenuClick(action: Int) {
        if (this.settingsActivity != null) {
            if (this.openFromOplusAccount) {
                // Clears the config flag that onResume sets, before leaving the wizard.
                WirelessSettingsApp.setConfigFlag(false)
                var resultData: Intent? = null
                if (action != -1) {
                    resultData = Intent().apply {
                        WirelessLogUtils.logDebugIfEnabled(
                            "WS_WLAN_OplusWifiSetUpWizardSettings",
                            "skipMenuClick, $action"
                        )
                        // Example: skip sends WizardFinishReason 2 and next sends 3.
                        putExtra("WizardFinishReason", action)
                    }
                }
                settingsActivity?.setResult(Activity.RESULT_OK, resultData)
                settingsActivity?.finish()
            } else if (!FeatureOption.isExpVersion()) {
                // With no enterprise controller the comparison is false and nothing is launched.
                if (this.governmentEnterpriseController?.exitEnterpriseMode() == false) {
                    val intent = BootWizardIntentProvider().createBootWizardIntent()
                    intent.putExtra("extra_wizard_run", true)
                    // The flag is cleared before the boot wizard activity is started.
                    WirelessSettingsApp.setConfigFlag(false)
                    CommonUtils.startActivitySafely(context, intent)
                }
            } else if (this.operatorController?.hookSkipMenuClick(this.settingsActivity) == false) {
                onSkipClicked()
            }
        } else {
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_OplusWifiSetUpWizardSettings",
                "Context is null on menu click."
            )
        }
    }

    /**
     * 列表未完全显示时显示分隔线，否则隐藏并保留占位
     */
    private fun updateDividerVisibility() {
        val wifiListContainer = mListView
        var visibility = INVISIBLE
        if (wifiListContainer != null && allWifiCategory != null && mDividerLine != null) {
            val childCount = wifiListContainer.childCount
            val wifiCategory = allWifiCategory
            if (wifiCategory != null) {
                val preferenceCount = wifiCategory.preferenceCount
                // Example: 7 bound child views for 12 preferences makes the divider VISIBLE; 12 or
                // more views leave it INVISIBLE.
                if (childCount < preferenceCount) {
                    visibility = VISIBLE
                }
                mDividerLine.visibility = visibility
            }
        }
    }

    /**
     * Called from initOptionsMenu and on every configuration change; each value is recomputed from
     * current resources and widths rather than adjusted from the previous one.
     */
    private fun updateLayoutMargins() {
        if (!isAdded) {
            return
        }
        val listContainerView =
            this.settingsActivity?.findViewById<View>(android.R.id.list_container)
        val listContainer = listContainerView?.layoutParams as MarginLayoutParams
        listContainer.topMargin =
            getResources().getDimensionPixelSize(DimenRes.list_container_top_margin)
        listContainerView?.layoutParams = listContainer
        var bottomPadding = 0;
        // Bottom padding is added only while the navigation bar is hidden; otherwise it is reset
        // to 0.
        if (SettingsUtils.isNavigationBarHidden()) {
            bottomPadding = resources.getDimensionPixelSize(DimenRes.content_bottom_padding)
        }
        mContentLayout?.setPadding(0, 0, 0, bottomPadding)
        val screenWidth = ScreenUtils.getScreenWidth(WirelessSettingsApp.getAppContext())
        // Width measured through the fragment's context, falling back to the app-wide width when
        // it reports 0.
        var parentScreeWidth = ScreenUtils.getScreenWidth(appContext)

        if (parentScreeWidth == 0) {
            parentScreeWidth = screenWidth
        }
        val logTag = "WS_WLAN_OplusWifiSetUpWizardSettings"
        WirelessLogUtils.logDebugIfEnabled(
            logTag,
            "parentWidth $parentScreeWidth  width $screenWidth"
        )
        // When isExpVersion and the OS-version check both hold, back is hidden and only next is
        // sized by screenWidth. At least the large width gives side margins and the wide max
        // width. Below the medium width gives no margins and the narrow max width. Widths in
        // between give margins with button_width_wide as the max.
        if (FeatureOption.isExpVersion() && isOplusOs30Plus()) {
            mContentLayout?.findViewById<View>(ResourceIds2.btn_back)?.visibility = GONE
            if (screenWidth >= getResources().getDimensionPixelSize(DimenRes.screen_width_large)) {
                applyConstraintMargins(
                    activity,
                    mContentLayout?.findViewById<View>(ResourceIds2.btn_next),
                    resources.getDimensionPixelSize(DimenRes.button_horizontal_margin),
                    resources.getDimensionPixelSize(DimenRes.button_horizontal_margin),
                    resources.getDimensionPixelSize(DimenRes.button_max_width_wide)
                )
            } else if (screenWidth < this.resources.getDimensionPixelSize(DimenRes.screen_width_medium)) {
                applyConstraintMargins(
                    activity,
                    mContentLayout?.findViewById<View>(ResourceIds2.btn_next),
                    0,
                    0,
                    resources.getDimensionPixelSize(DimenRes.button_max_width_narrow)
                )
            } else {
                applyConstraintMargins(
                    activity,
                    mContentLayout?.findViewById<View>(ResourceIds2.btn_next),
                    resources.getDimensionPixelSize(DimenRes.button_horizontal_margin),
                    resources.getDimensionPixelSize(DimenRes.button_horizontal_margin),
                    getResources().getDimensionPixelSize(DimenRes.button_width_wide)
                )
            }
        } else if (parentScreeWidth >= getResources().getDimensionPixelSize(DimenRes.screen_width_large)) {
            val mutiView3 = mContentLayout?.findViewById<View>(ResourceIds2.btn_back)
            setViewWidth(
                activity,
                mutiView3,
                resources.getDimensionPixelSize(DimenRes.button_width_wide)
            )
            val mutiView4 = mContentLayout?.findViewById<View>(ResourceIds2.btn_next)
            setViewWidth(
                activity,
                mutiView4,
                resources.getDimensionPixelSize(DimenRes.button_width_wide)
            )
        } else if (parentScreeWidth >= getResources().getDimensionPixelSize(DimenRes.screen_width_medium)) {
            val mutiView5 = mContentLayout?.findViewById<View>(ResourceIds2.btn_back)
            setViewWidth(
                activity,
                mutiView5,
                resources.getDimensionPixelSize(DimenRes.button_width_medium)
            )
            val mutiView6 = mContentLayout?.findViewById<View>(ResourceIds2.btn_next)
            setViewWidth(
                activity,
                mutiView6,
                resources.getDimensionPixelSize(DimenRes.button_width_medium)
            )
        } else {
            val mutiView7 = mContentLayout?.findViewById<View>(ResourceIds2.btn_back)
            setViewWidth(
                activity,
                mutiView7,
                resources.getDimensionPixelSize(DimenRes.button_width_narrow)
            )
            val mutiView8 = mContentLayout?.findViewById<View>(ResourceIds2.btn_next)
            setViewWidth(
                activity,
                mutiView8,
                resources.getDimensionPixelSize(DimenRes.button_width_narrow)
            )
        }
        footerLayout?.run {
            val layoutParams = this.layoutParams as? MarginLayoutParams?
            layoutParams?.run {
                // Top margin keeps the footer below the status bar: status-bar height plus
                // footer_top_margin.
                topMargin = NavBarUtils.getStatusBarHeight(appContext) + resources.getDimensionPixelSize(
                    DimenRes.footer_top_margin
                )
                height = resources.getDimensionPixelSize(DimenRes.footer_height)
                // End margin switches at the same medium threshold, judged by screenWidth rather
                // than parentScreeWidth.
                marginEnd =
                    if (screenWidth >= resources.getDimensionPixelSize(DimenRes.screen_width_medium)) {
                        resources.getDimensionPixelSize(DimenRes.footer_margin_end_wide)
                    } else {
                        resources.getDimensionPixelSize(DimenRes.footer_margin_end_narrow)
                    }
                footerLayout?.layoutParams = this
            }
        }
    }

    private fun updateTextMargins() {
        // With the feature option set, the layout's own margins stay; otherwise both text views
        // get wifi_text_margin_start.
        if (FeatureOption.keepDefaultTextMargins()) {
            return
        }
        val textAddWifiSsid: TextView? =
            this.settingsActivity?.findViewById<TextView>(ResourceIds2.tv_wifi_name)
        val textAddWifiInput: TextView? =
            this.settingsActivity?.findViewById<TextView>(ResourceIds2.tv_wifi_password)
        val param = textAddWifiSsid?.getLayoutParams() as LinearLayout.LayoutParams
        val param1 = textAddWifiInput?.getLayoutParams() as? LinearLayout.LayoutParams
        param.marginStart = resources.getDimensionPixelSize(DimenRes.wifi_text_margin_start)
        param1?.marginStart = resources.getDimensionPixelSize(DimenRes.wifi_text_margin_start)
        textAddWifiSsid?.layoutParams = param
        if (param1 != null) {
            textAddWifiInput?.layoutParams = param1
        }
    }

    /**
     * Reuses the cached row for the key when it wraps the same WifiEntry, and updates it only when
     * isEntryChanged reports a difference. Otherwise any row under the key is removed and a new
     * saved-entry row is added to group.
     */
    private fun addOrUpdateSavedEntry(
        entry: WifiEntry,
        group: PreferenceGroup
    ) {
        val group2 = group
        val entry2 = entry
        val key: String = entry2.key
        val cached = getCachedPreference(key)
        // A cached row of another preference type counts as missing and gets replaced.
        val cachedPref = if (cached is OplusWifiEntryPreference) cached else null
        if (cachedPref != null && cachedPref.wifiEntry == entry2) {
            if (WifiPreferenceUtils.isEntryChanged(cachedPref, entry2)) {
                cachedPref.updateWithEntry(entry2)
                cachedPref.setClickListener(mEntryClickListener)
            }
        } else {
            removePreference(key)
            val plz = OplusSavedWifiEntryPreference(entry2, group2.context)
            plz.setClickListener(mEntryClickListener)
            plz.key = key
            group2.addPreference(plz)
        }
    }

    /**
     * Returns at once until initOptionsMenu has found the skip view. Outside enterprise mode it
     * mirrors the Wi-Fi state onto skip and next. In enterprise mode the next button is left
     * alone: skip is hidden when neither Wi-Fi nor mobile data is connected, and otherwise shown
     * with the finish label.
     */
    fun updateSkipTextState(connected: Boolean) {
        if (skipText == null) {
            return
        }
        if (governmentEnterpriseController?.isEnterpriseMode() != true) {
            setConnected(connected)
            return
        }
        if (!connected && !CommonUtils.isMobileConnected(LOG_TAG, activity)) {
            skipText?.visibility = GONE
            return
        }
        skipText?.setText(StringRes.enterprise_management_finish)
        skipText?.visibility = VISIBLE
    }

    /**
     * 填入或刷新底部连接信息
     *
     * @param wifiEntry
     * @param group
     */
    private fun updateConnectionPreference(wifiEntry: WifiEntry?, group: PreferenceGroup) {
        // Looked up in the cache by key_connection, so an existing row survives the rebuild in
        // onWifiEntriesUpdated instead of being recreated.
        val cachedPreference = getCachedPreference("key_connection")
        var connectionInfoPref =
            if (cachedPreference is OplusConnectionInfoWifiEntryPreference) cachedPreference else null
        if (wifiEntry != null) {
            if (connectionInfoPref == null) {
                connectionInfoPref =
                    OplusConnectionInfoWifiEntryPreference(wifiEntry, group.context).apply {
                        this.key = "key_connection"
                        setClickListener(mEntryClickListener)
                        group.addPreference(this)
                    }
            } else {
                connectionInfoPref.updateWithEntry(wifiEntry)
                connectionInfoPref.setClickListener(mEntryClickListener)
                connectionInfoPref.isVisible = true
            }
        } else if (connectionInfoPref != null) {
            // With no connected entry the row is hidden, not removed, so showConnectingEntry can
            // still use it.
            connectionInfoPref.isVisible = false
        }
        // Ends up null only when no row ever existed and wifiEntry is null.
        connectionInfoPreference = connectionInfoPref
    }

    /**
     * 确定选中项
     */
    private fun updateSelectedEntry() {
        // Only a visible connection row can be the selected entry; a hidden one yields a null key.
        val selectableEntry =
            if (connectionInfoPreference?.isVisible == true) connectionInfoPreference else null
        val lastSelectedKey = this.mLastSelectedKey
        val selectedKey = selectableEntry?.getCurrentEntry()?.key
        // Example: last key null and the row now shows A, so the list scrolls to the top. A later
        // update still showing A does not scroll. Once the row is hidden the key becomes null, so
        // A reappearing scrolls again.
        if (!TextUtils.isEmpty(selectedKey) && lastSelectedKey != selectedKey) {
            mListView?.scrollToPosition(0)
        }
        mLastSelectedKey = selectableEntry?.getCurrentEntry()?.key
    }

    /**
     * k.first is the connected entry and k.second the saved entries, already stripped of the
     * connected one by refreshWifiEntryImmediately. The saved group is rebuilt between
     * cacheRemoveAllPrefs and removeCachedPrefs, with rows picked back up by key through
     * getCachedPreference in between.
     */
    override fun onWifiEntriesUpdated(k: Pair<WifiEntry?, List<WifiEntry>?>) {
        // Only CONNECTED counts; a connecting or null first entry sends false to the skip state.
        if (k.first != null && k.first!!.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) {
            updateSkipTextState(true)
        } else {
            updateSkipTextState(false)
        }
        val group = savedWifiGroup
        if (group != null) {
            group.let {
                group.run {
                    cacheRemoveAllPrefs(group);
                    // Starts as the saved list. plus returns a new list, so adding the displaced
                    // entry below leaves the caller's list unchanged.
                    var needTrack = k.second
                    updateConnectionPreference(k.first, group)
                    val connectedWifiEntry = k.first;
                    val pendingWifiEntry = this@WifiSetUpWizardSettings.pendingEntry
                    // While a tap is pending, the pending entry occupies the connection row until
                    // the connected entry is CONNECTED with the same key. The entry it displaces,
                    // if any, is moved into the saved rows so it stays listed.
                    if (pendingWifiEntry != null) {
                        if (connectedWifiEntry?.connectedState != WifiEntry.CONNECTED_STATE_CONNECTED
                        ) {
                            showConnectingEntry(pendingWifiEntry)
                            if (connectedWifiEntry != null) {
                                needTrack = needTrack?.plus(connectedWifiEntry)
                            }
                        } else if (connectedWifiEntry?.key != pendingWifiEntry.key) {
                            showConnectingEntry(pendingWifiEntry)
                            if (connectedWifiEntry != null) {
                                needTrack = needTrack?.plus(connectedWifiEntry)
                            }
                        } else {
                            // The pending network is now the connected one, so the pending state
                            // and its timeout end here.
                            clearConnectingEntry()
                            updateConnectionSummary(connectedWifiEntry)
                        }
                    } else {
                        updateConnectionSummary(connectedWifiEntry)
                    }
                    // Runs after the connection row has its final entry and visibility, which is
                    // what it reads.
                    updateSelectedEntry()
                    if (needTrack != null && !needTrack.isEmpty()) {
                        val keySet = needTrack.iterator();
                        while (keySet.hasNext()) {
                            val entry = keySet.next()
                            val key = entry.key;
                            // Skipped only while a connection row exists, since the pending entry
                            // is shown there; without that row the pending entry is listed like
                            // any other saved entry.
                            if (key == this@WifiSetUpWizardSettings.pendingEntry?.key && connectionInfoPreference != null) {
                                // 正在连接的入口已在连接信息中显示，此处跳过
                                continue
                            }
                            addOrUpdateSavedEntry(entry, this)
                        }
                    }
                    removeCachedPrefs(group);
                }
            }
        }
        // updateGroupVisibility returns at once for a null group.
        updateGroupVisibility(savedWifiGroup)
        entryManager.refreshSavedGroup(savedWifiGroup)
    }

    /**
     * Entry point for a fresh entry list: k.first is the connected entry and k.second every entry,
     * sorted by entryManager first. Passpoint entries are skipped and saved ones are collected for
     * onWifiEntriesUpdated. Unsaved ones become rows in the all-networks category, reused by key
     * when the cached row wraps the same entry.
     */
    override fun refreshWifiEntryImmediately(k: Pair<WifiEntry?, List<WifiEntry>?>?) {
        val logTag = this.logTag
        WirelessLogUtils.logDebugIfEnabled(logTag, "refreshWifiEntryImmediately")
        val connectedWifiEntry = k?.first
        val wifiEntries = entryManager.sortEntries(k?.second)
        entryManager.bindAddNetworkPreference(addNetworkPreference)
        val savedWifiEntries: MutableList<WifiEntry> = ArrayList()
        onPrimaryEntry(connectedWifiEntry)
        val group = progressCategory
        if (group == null) {
            return
        }
        // The category's rows are cached here and picked back up by key in the loop below.
        cacheRemoveAllPrefs(group)
        var showEmptyView = true
        if (wifiEntries != null && !wifiEntries.isEmpty()) {
            var key: String
            val context = appContext ?: return
            for (wifiEntry: WifiEntry in wifiEntries) {
                if (wifiEntry !is PasspointWifiEntry) {
                    if (wifiEntry.isSaved) {
                        if (connectedWifiEntry != null && connectedWifiEntry.key == wifiEntry.key) {
                            // 已连接的入口在连接信息中显示，此处跳过
                            continue
                        }
                        savedWifiEntries.add(wifiEntry)
                    } else {
                        key = wifiEntry.key
                        val preference = getCachedPreference(key)
                        val wifiPreference =
                            if (preference is OplusWifiEntryPreference) preference else null
                        if (wifiPreference != null && wifiPreference.wifiEntry == wifiEntry) {
                            wifiPreference.updateWithEntry(wifiEntry)
                            wifiPreference.setClickListener(entryClickListener)
                        } else {
                            removePreference(key)
                            val pref = OplusWifiEntryPreference(
                                wifiEntry,
                                context
                            )
                            pref.setClickListener(entryClickListener)
                            pref.key = key
                            group.addPreference(pref)
                        }
                        // Any unsaved, non-Passpoint entry suppresses the empty-list row; saved
                        // entries alone leave it shown.
                        showEmptyView = false
                    }
                }
            }
        }
        if (showEmptyView) {
            val tempEmptyListPreference = emptyListPreference
            // The empty-list row is added only when getCachedPreference does not already return
            // it.
            if (tempEmptyListPreference != null && getCachedPreference("empty_list_preference") == null) {
                group.addPreference(tempEmptyListPreference)
            }
        }
        removeCachedPrefs(group)
        val addNetworkPreference = this.addNetworkPreference
        // The add-network row is appended only when the category does not already hold one keyed
        // add_network.
        if (addNetworkPreference != null) {
            if (group.findPreference<COUIPreference>("add_network") == null) {
                group.addPreference(addNetworkPreference)
            }
        }
        // Saved entries go to onListEntries and then, with the connected entry, to
        // onWifiEntriesUpdated; the divider check runs last so it sees the final preference count.
        onListEntries(savedWifiEntries)
        onWifiEntriesUpdated(Pair(connectedWifiEntry, savedWifiEntries as List<WifiEntry>?))
        updateDividerVisibility()
    }

    /**
     * Reached from handleSkipMenuClick when isExpVersion is true and the operator controller does
     * not take the click. With a challenge required, the threshold of 0 means the first press
     * (count 1 > 0) already shows the dialog. The wizard is started only when no challenge is
     * required.
     */
    fun onSkipClicked() {
        if (wizardController?.isChallengeRequired == true) {
            this.skipClickCount++
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_OplusWifiSetUpWizardSettings",
                "skipped button clicked times = $skipClickCount"
            )
            if (this.skipClickCount > TIMES_BEFORE_SHOW_DIALOG) {
                wizardController?.showDialog()
            }
            return
        }
        this.wizardController?.startWizard()
    }

    fun isConnected(): Boolean {
        return mConnectedState ?: false
    }

    /**
     * Runs after onCreate, which has already set appContext, settingsActivity and the intent-based
     * controllers that the observers and initOptionsMenu read.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        wifiSummaries = getResources().getStringArray(ArrayRes.wifi_connection_summaries)
        val activity = activity
        if (activity != null) {
            val viewModel = this.viewModel
            if (viewModel != null) {
                wlanAssistantController =
                    WlanAssistantController(activity, settingsLifecycle, viewModel)
                setConfigurationChangedListener(wlanAssistantController)
            }
            // The status-bar helper exists only with an activity; onResume and onPause forward to
            // it through ?..
            statusBarUtil = COUIStatusBarResponseUtil(activity)
            statusBarUtil!!.setStatusBarClickListener(this)
        }
        val viewModel = this.viewModel
        if (viewModel != null) {
            // Each assistant refresh signal re-runs the portal check.
            viewModel.getAssistantRefresh().observe(getViewLifecycleOwner()) {
                wlanAssistantController?.checkPortal()
            }
            viewModel.getFailingConnection().observe(getViewLifecycleOwner()) { item: AlertInfo? ->
                showFailingConnectionDialog(item)
            }
            // The summary is rewritten only when no connect is pending, so the connecting text set
            // by showConnectingEntry is not overwritten.
            viewModel.getConnectionRefreshed().observe(getViewLifecycleOwner()) {
                val listEntry = connectionInfoPreference
                if (listEntry != null && pendingEntry == null) {
                    updateConnectionSummary(
                        listEntry.getCurrentEntry()
                    )
                }
            }
            // mConnectedState follows every update. The pending row is cleared only when a details
            // screen was opened and the next state is DISCONNECTED.
            viewModel.getNetworkInfo().observe(getViewLifecycleOwner()) { item ->
                val detailedState = item?.first?.detailedState
                mConnectedState = detailedState == NetworkInfo.DetailedState.CONNECTED
                if (connectRequested && detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    // 连接失败
                    clearConnectingEntry()
                }
                connectRequested = false
            }
        }
        if (appContext != null) {
            val lifeCycle = lifecycle
            // appContext was checked just above, so the !! cannot fail here.
            mOperatorVdfController = WifiOperatorVdfController(appContext!!, lifeCycle)
        }
        // View lookups run here, searching the activity's views; updateTextMargins then adjusts
        // the two text fields.
        initOptionsMenu()
        updateTextMargins()
    }

    /**
     * Ignored while the UI is restricted. Skip and next each record their action first and then
     * share handleSkipMenuClick, differing only in reason code 2 or 3.
     */
    override fun onClick(pView: View?) {
        if (isUiRestricted) {
            return
        }
        val id = pView?.id
        if (id == ResourceIds2.btn_back) {
            finish()
        } else if (id == ResourceIds2.tv_skip) {
            recordSkipAction()
            handleSkipMenuClick(2)
        } else if (id == ResourceIds2.btn_next) {
            recordNextAction()
            handleSkipMenuClick(3)
        } else if (id == ResourceIds2.iv_scan_code) {
            recordScanCodeAction()
            // The scan screen is started with from_setup_wizard set to true, using the transition
            // types from SettingsUtils.
            val intent = Intent(settingsActivity, QrcodeActivity::class.java)
            intent.putExtra("from_setup_wizard", true)
            CommonUtils.startActivitySafely(settingsActivity, intent)
            settingsActivity?.overridePendingTransition(
                SettingsUtils.firstSettingType,
                SettingsUtils.fourthSettingType
            )
        }
    }

    /**
     * Layout and text margins depend on screen width and resources, so both are recomputed on
     * every configuration change.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutMargins()
        updateTextMargins()
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        addPreferencesFromResource(OplusWirelessSettingsApIds.pageSetupWizardSettings)

        // Kept after inflation so refreshPreferenceScreen can restore it.
        this.rootScreen = this.getPreferenceScreen()
        this.settingsActivity = getActivity() as? SettingsActivity
        appContext = getContext()
        val intent = settingsActivity?.intent
        // Without a launching intent, neither controller is created and the WizardRunFinish flag
        // stays false.
        if (intent != null) {
            governmentEnterpriseController = WifiSetupWizardGovernmentEnterpriseController(
                this,
                intent
            )
            operatorController = WifiSetupOperatorController(this, intent)
            openFromOplusAccount = IntentUtils.getBooleanExtra(
                intent,
                "WizardRunFinish",
                false
            )
        }
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "mOpenFromOplusAccount$openFromOplusAccount"
        )
        this.allWifiCategory =
            findPreference<ProgressCategory>("key_all_wifi_entry")
        this.savedWifiGroup =
            findPreference<PreferenceGroup>("key_saved_wifi_entry")
        // FrpController exists only on builds where isExpVersion is true and checks its status as
        // soon as it is made.
        if (FeatureOption.isExpVersion()) {
            wizardController = FrpController(appContext)
            wizardController?.checkFrpStatus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "onDestroy() send RESULT_CANCELED"
        )
        // Removes the queued timeout first, so refreshConnectionInfo does not run for a destroyed
        // fragment.
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
        this.settingsActivity?.setResult(Activity.RESULT_CANCELED, null)
        // Unregisters only what initScanCodeButton registered, then resets the flag.
        if (receiverRegister) {
            appContext?.unregisterReceiver(qrCodeScanReceiver)
            receiverRegister = false;
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_OplusWifiSetUpWizardSettings",
                "onDestroy: unregisterReceiver qrCodeScanResultReceiver"
            )
        }
    }

    override fun onPause() {
        super.onPause()
        statusBarUtil?.onPause()
    }

    /**
     * Handles every wifi-entry row itself and returns true for it, even when the view model is
     * missing; other preferences fall through to the base class.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference is OplusWifiEntryPreference) {
            val viewModel = this.viewModel
            if (viewModel != null) {
                val plmn = preference as OplusWifiEntryPreference
                val navigator = WifiEntryNavigator
                // The state value picks the action: 0 opens configuration, 1 or 2 connect
                // directly, 3 connects by stored configuration, 4 goes through the assistant, and
                // any other value does nothing.
                val type: Int = navigator.getWifiEntryState(plmn.getCurrentEntry())
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_WLAN_OplusWifiSetUpWizardSettings",
                    "onPreferenceClick, type: $type, title: ${WirelessLogUtils.mask(
                        plmn.getCurrentEntry().title
                    )}"
                )
                // The VDF warning is checked first; when it applies, its dialog replaces every
                // other action.
                if (mOperatorVdfController != null && mOperatorVdfController!!.shouldShowVdfWarning(plmn.getCurrentEntry())) {
                    mOperatorVdfController!!.showVdfDialog(preference)
                    return true
                } else if (type == 0) {
                    navigator.launchConfigure(context, plmn.getCurrentEntry())
                } else if (type == 1 || type == 2) {
                    // States 1 and 2 mark the entry as connecting with CONNECTED_STATE_CONNECTED,
                    // record it as pending and call connect without a callback.
                    viewModel.setConnectingEntry(plmn.getCurrentEntry(), WifiEntry.CONNECTED_STATE_CONNECTED)
                    pendingEntry = plmn.wifiEntry
                    plmn.getCurrentEntry().connect(null)
                } else if (type != 3) {
                    // State 4 opens details only when the view model has a state for the entry and
                    // the assistant does not handle it as a portal. connectRequested lets a
                    // following DISCONNECTED clear the pending row.
                    if (type == 4 && wlanAssistantController != null) {
                        val ssidInt: Int? = viewModel.getWlanState(plmn.getCurrentEntry())
                        if (ssidInt != null && wlanAssistantController?.handlePortal(ssidInt) == false) {
                            connectRequested = true
                            navigator.launchDetailsWithState(
                                preference.context,
                                plmn.getCurrentEntry(),
                                ssidInt
                            )
                        }
                    }
                } else {
                    // State 3 marks the entry as connecting and pending, then connects through its
                    // stored WifiConfiguration when one exists.
                    viewModel.setConnectingEntry(plmn.getCurrentEntry())
                    pendingEntry = plmn.wifiEntry
                    val wifiConfiguration: WifiConfiguration? =
                        plmn.getCurrentEntry().wifiConfiguration
                    if (wifiConfiguration != null) {
                        BackupUtils.connectByConfig(plmn.context, wifiConfiguration)
                    }
                }
            }
            return true
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Rechecks the restriction on every resume and sets the config flag back to true, which the
     * skip paths clear.
     */
    override fun onResume() {
        super.onResume()
        statusBarUtil?.onResume()
        refreshPreferenceScreen()
        WirelessSettingsApp.setConfigFlag(true)
        DeviceCapability.setWifiEnabled(true)
    }

    /**
     * Scrolls the list only when the activity has window focus; the scroller is built once and not
     * restarted while it is still running.
     */
    override fun onStatusBarClicked() {
        activity?.run {
            if (this.hasWindowFocus()) {
                if (mWifiListScroller == null) {
                    mWifiListScroller = ListScroller(mListView, 10, 600)
                }
                if (mWifiListScroller != null && !mWifiListScroller!!.isRunning()) {
                    mWifiListScroller!!.startScroll()
                }
            }
        }
    }

    /**
     * Restricted users get a fresh empty screen. Admin-only restriction calls
     * resetViewWhenRestricted and hides the empty view; other restrictions show the restricted
     * image and text. Unrestricted users get rootScreen back.
     */
    private fun refreshPreferenceScreen() {
        val activity = this.activity ?: return
        if (isRestricted) {
            preferenceScreen = preferenceManager.createPreferenceScreen(activity)
            if (isUiRestrictedByOnlyAdmin) {
                resetViewWhenRestricted()
                mEmptyView.visibility = GONE
            } else {
                mEmptyImage.setBackground(
                    getActivity()?.getDrawable(
                        DrawableRes.restricted_empty_image
                    )
                )
                mEmptyText.setText(StringRes.restricted_empty_text)
                mEmptyView.visibility = VISIBLE
            }
        } else {
            mEmptyView.visibility = GONE
            preferenceScreen = rootScreen
        }
    }

    /**
     * Returns before any lookup when the UI is restricted, leaving skipText and the buttons null.
     * updateSkipTextState and setConnected then do nothing.
     */
    private fun initOptionsMenu() {
        if (this.isUiRestricted) {
            return
        }
        this.backButton =
            this.settingsActivity?.findViewById<COUIButton>(ResourceIds2.btn_back)
        backButton?.setOnClickListener(this)
        this.nextButton =
            this.settingsActivity?.findViewById<COUIButton>(ResourceIds2.btn_next)
        nextButton?.setOnClickListener(this)
        this.nextButton?.let {
            // The operator controller may change the next button's visibility.
            operatorController?.applyDeviceLockVisibility(it)
        }
        this.skipText =
            this.settingsActivity?.findViewById<TextView>(ResourceIds2.tv_skip)
        skipText?.setOnClickListener(this)
        COUITextViewCompatUtil.setPressRippleDrawable(skipText)
        // Assigned here, so updateDividerVisibility only acts after this has run.
        this.mDividerLine =
            this.settingsActivity?.findViewById(ResourceIds2.divider_line)
        this.mContentLayout =
            this.settingsActivity?.findViewById<ConstraintLayout>(ResourceIds2.layout_content)
        this.mContentLayout?.let {
            this.governmentEnterpriseController?.hideLayoutInEnterpriseMode(it)
        }
        this.footerLayout =
            this.settingsActivity?.findViewById<ConstraintLayout>(ResourceIds2.layout_footer)
        initScanCodeButton()
        // Runs after mContentLayout and footerLayout are found, since it sizes views inside them.
        updateLayoutMargins()
    }

    /**
     * An empty group is hidden. With one preference and an existing connection row, the group
     * takes that row's visibility; two or more preferences make it visible. Example: a group
     * holding only the hidden connection row is hidden.
     */
    private fun updateGroupVisibility(group: PreferenceGroup?) {
        if (group == null) {
            return
        }
        if (group.preferenceCount <= 1) {
            if (group.preferenceCount != 1) {
                group.isVisible = false;
                return
            }
            val connInfoPref: Preference? = this.connectionInfoPreference
            if (connInfoPref != null) {
                group.isVisible = connInfoPref.isVisible()
                return;
            }
        }
        group.isVisible = true
    }

    /**
     * The scan button is shown and the result receiver registered only when the OS version is at
     * least 33 and the layout has the scan view; registration also needs appContext.
     */
    private fun initScanCodeButton() {
        val oplusVersion =
            OplusBuild.getOplusOSVERSION()
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "initOptionsMenu: oplusVersion: $oplusVersion"
        )
        if (oplusVersion >= 33) {
            val scan =
                this.settingsActivity?.findViewById<ImageView>(ResourceIds2.iv_scan_code)
            if (scan != null) {
                WirelessLogUtils.logDebugIfEnabled(
                    "WS_WLAN_OplusWifiSetUpWizardSettings",
                    "initScanCode: scan code function enable."
                )
                scan.visibility = VISIBLE
                scan.setOnClickListener(this)
                COUIRippleDrawableUtil.setPressRippleDrawable(scan, 45)
                if (appContext != null) {
                    WirelessLogUtils.logDebugIfEnabled(
                        "WS_WLAN_OplusWifiSetUpWizardSettings",
                        "initScanCode: register qrCodeScanResultReceiver."
                    )
                    val filterScanResult = IntentFilter("action.result.qr.code.scan")
                    // Passing a broadcast permission means only senders holding that permission
                    // can deliver the result action to this receiver.
                    appContext?.registerReceiver(
                        qrCodeScanReceiver,
                        filterScanResult,
                        "oplus.permission.OPLUS_COMPONENT_SAFE",
                        null
                    )
                    receiverRegister = true
                }
            }
        }
    }

    /**
     * Each record method stores a persistent boolean through SettingsUtils before its action runs;
     * next, skip and scan each use their own key.
     */
    private fun recordNextAction() {
        SettingsUtils.putPreferenceBoolean(
            WirelessSettingsApp.getAppContext(),
            "is_record_wlan_next",
            true
        )
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "recordNextAction: record next action"
        )
    }

    private fun recordScanCodeAction() {
        SettingsUtils.putPreferenceBoolean(
            WirelessSettingsApp.getAppContext(),
            "is_record_scan_code",
            true
        )
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "recordScanCodeAction: record scan code action"
        )
    }

    private fun recordSkipAction() {
        SettingsUtils.putPreferenceBoolean(
            WirelessSettingsApp.getAppContext(),
            "is_record_wlan_skip",
            true
        )
        WirelessLogUtils.logDebugIfEnabled(
            "WS_WLAN_OplusWifiSetUpWizardSettings",
            "recordSkipAction: record skip action"
        )
    }

    /**
     * 更新连接信息
     */
    private fun updateConnectionSummary(entry: WifiEntry?) {
        // A null entry leaves the row and entryManager untouched.
        if (entry != null) {
            connectionInfoPreference?.apply {
                setRank(entry.connectedState)
                when (entry.connectedState) {
                    // Connecting shows the third item of the summaries array.
                    WifiEntry.CONNECTED_STATE_CONNECTING -> {
                        setSummary(wifiSummaries?.get(2))
                    }

                    WifiEntry.CONNECTED_STATE_CONNECTED -> {
                        // Nothing changes when the view model has no state for the entry or the
                        // assistant is missing. The assistant may set the summary itself; if it
                        // returns false, the sixth item is used, followed by the config summary
                        // when that is non-empty. Example: state 5 with an empty config summary
                        // shows wlan_login_human_check_failed.
                        viewModel?.getWlanState(entry)?.let {
                            // 类型转换
                            val ssid = it.toInt()
                            val wlanAssistantController: WlanAssistantController? =
                                wlanAssistantController
                            if (wlanAssistantController == null) {
                                return@let
                            }
                            if (!wlanAssistantController.updateSummary(this, ssid)) {
                                val summaryWifiSummary: String? = wifiSummaries?.get(5)
                                if (summaryWifiSummary != null) {
                                    val context = context
                                    val wifiSummary: String? =
                                        SettingsUtils.getWifiConfigSummary(
                                            context,
                                            entry.wifiConfiguration,
                                            true
                                        )
                                    if (!TextUtils.isEmpty(wifiSummary)) {
                                        val wifiInfo: String =
                                            summaryWifiSummary + wifiSummary
                                        setTintedSummary(wifiInfo)
                                    } else if (ssid != 5) {
                                        setTintedSummary(summaryWifiSummary)
                                    } else {
                                        setSummary(getString(StringRes.wlan_login_human_check_failed))
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // Any other state clears the summary.
                        setSummary("")
                    }
                }
            }
            // entryManager is told about the row after every non-null update.
            entryManager.refreshConnectionPreference(connectionInfoPreference)
        }
    }

    /**
     * Does nothing without an entry or an existing connection row. Otherwise it shows the entry
     * with the connecting text and restarts the 3-second timeout; removing the callback first
     * keeps only one timeout queued.
     */
    private fun showConnectingEntry(entry: WifiEntry?) {
        if (entry == null) {
            return
        }
        val connectionEntryPref: OplusConnectionInfoWifiEntryPreference =
            connectionInfoPreference ?: return
        connectionEntryPref.updateWithEntry(entry)
        connectionEntryPref.setClickListener(mEntryClickListener)
        connectionEntryPref.setConnectionInfo(wifiSummaries?.get(2))
        connectionEntryPref.isVisible = true
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
        ThreadUtils.getUiThreadHandler().postDelayed(refreshRunnable, 3000)
    }

    /**
     * Ends the pending-connect state. It is called on a match, on DISCONNECTED after a requested
     * connect, on a failure alert and on timeout.
     */
    private fun clearConnectingEntry() {
        connectionInfoPreference?.setConnectionInfo("")
        pendingEntry = null
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
    }

    /**
     * Timeout body, checking isAdded since it runs from the UI handler. After clearing the pending
     * state it rewrites the summary unless the row's entry is disconnected, then re-checks the
     * selection.
     */
    private fun refreshConnectionInfo() {
        if (!isAdded) {
            return
        }
        clearConnectingEntry()
        val connectPreference = connectionInfoPreference
        if (connectPreference != null &&
            connectPreference.getCurrentEntry().connectedState != WifiEntry.CONNECTED_STATE_DISCONNECTED
        ) {
            updateConnectionSummary(connectPreference.getCurrentEntry())
        }
        updateSelectedEntry()
    }

    private fun showFailingConnectionDialog(info: AlertInfo?) {
        WirelessLogUtils.logDebugIfEnabled(
            LOG_TAG,
            "popupFailingConnectionDialog"
        )
        // A null alert returns before the pending state is cleared.
        if (info == null) {
            return
        }
        clearConnectingEntry()
        val viewModel = this.viewModel
        if (viewModel != null) {
            val controller = this.wlanAssistantController
            if (controller != null) {
                var entry: WifiEntry? = null
                // The entry is looked up by network id among the view model's current connected
                // and listed entries, falling back to the alert's own entry.
                val defaultEntry = viewModel.getWifiEntries().getValue()
                if (defaultEntry != null) {
                    val wifiEntry: MutableList<WifiEntry> = ArrayList()
                    if (defaultEntry.first != null) {
                        wifiEntry.add(defaultEntry.first!!)
                    }
                    if (defaultEntry.second != null) {
                        wifiEntry.addAll(defaultEntry.second!!)
                    }
                    entry = WlanAssistantController.findEntryByNetworkId(wifiEntry, info.networkId)
                }
                if (entry == null) {
                    entry = info.entry
                }
                controller.showConnectFailDialog(
                    info,
                    entry,
                    DialogInterface.OnClickListener { di: DialogInterface?, i: Int ->
                        val ssidInt: Int? = viewModel.getWlanState(entry)
                        WifiEntryNavigator.launchResetPassword(
                            context,
                            entry,
                            ssidInt
                        )
                        viewModel.resetSelection()
                    }
                )
            }
        }
    }

    /**
     * Row-level clicks on saved and connection rows open the details screen. connectRequested lets
     * a later DISCONNECTED clear the pending row.
     */
    private inner class OnEntryClickListener : EntryClickListener {
        override fun onEntryClicked(entryPref: OplusWifiEntryPreference?) {
            entryPref ?: return
            connectRequested = true
            WifiEntryNavigator.launchDetails(
                context,
                entryPref.wifiEntry
            )
        }
    }

    private inner class QrCodeScanReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action or a null intent is ignored.
            if (intent == null || intent.getAction() != "action.result.qr.code.scan") {
                return
            }
            WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_OplusWifiSetUpWizardSettings",
                "qrCodeScanResultReceiver onReceive."
            )
            // The scan result goes to QrCodeResultHandler together with the hosting
            // SettingsActivity.
            QrCodeResultHandler(settingsActivity).handle(intent)
        }
    }

    companion object {
        private const val LOG_TAG = "WS_WLAN_OplusWifiSetUpWizardSettings"
        /**
         * onSkipClicked shows the dialog once the count exceeds this, so with 0 the first
         * challenged press does.
         */
        private const val TIMES_BEFORE_SHOW_DIALOG = 0
    }
}
