/*
 * Runs a settings screen that manages a secondary Wi-Fi connection alongside the primary one. A
 * switch turns the feature on, one category shows the primary access point, and another lists
 * candidate secondary networks. A view model obtained in onAttach publishes several kinds of data
 * through LiveData: enabled state, entry lists, connection changes, scan progress and connection
 * failures. Each observer feeds an update method that rebuilds or relabels preferences, and these
 * observers deliver only once the fragment is started, after onCreate has bound the preferences or
 * finished the screen. Secondary-list updates that arrive while the list scrolls are deferred
 * through a main-thread Handler. A flag set by a local broadcast or a user connect scrolls the
 * list to the top once a connected secondary entry appears first.
 */
package app.calvito

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.text.LineBreaker
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.recyclerview.widget.RecyclerView
import wifi.DeviceCapability
import app.wifi.AlertInfo
import com.android.settings.SettingsPreferenceFragment
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.PreferenceXmlResources
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.dependent.ProgressCategory
import com.oplus.wirelesssettings.dependent.ViewModelFactory
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.TelephonyUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.isOplusOs30Plus
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.sub.CalviToAppListFragment
import com.oplus.wirelesssettings.wifi.sub.CalviToEntryPreference
import com.oplus.wirelesssettings.wifi.sub.CalviToPortalController
import com.oplus.wirelesssettings.wifi.sub.CalviToTracker
import wifi.connect.WifiConnectViewModel
import wifi.connect.WifiMeteredText

/**
 * @description 子网络管理页
 */
class CalviToSettingsFragment : SettingsPreferenceFragment(), Preference.OnPreferenceChangeListener,
    OplusWifiEntryPreference.EntryClickListener, WlanAssistantController.ResetConnectFailInfo {

    /**
     * Holds the primary access point row or, when no entry exists, the empty placeholder. It is
     * set in bindPreferences and stays null when the screen is unsupported.
     */
    private var mainCategory: COUIPreferenceCategory? = null
    /**
     * Secondary network list. Its loading indicator follows the scan state, and its retry button
     * follows the entry type chosen in updateSubApList.
     */
    private var subCategory: ProgressCategory? = null

    // true while the list is being dragged or settling
    private var mainApPaused: Boolean = false
    /**
     * Set when a connect starts here or is announced by the local broadcast. It is cleared only in
     * rebuildSubApEntries once the first secondary row reports a connection, so each request
     * scrolls at most once.
     */
    private var pendingConnectScroll: Boolean = false
    /**
     * Created in onCreate with this fragment as its reset callback. It handles portal clicks on
     * the main row and gets the first chance to set that row's connected summary.
     */
    private var wlanAssistantController: WlanAssistantController? = null

    /**
     * Runs on the main looper, so deferred secondary-list updates and the scroll happen on the UI
     * thread. onDestroy clears all its messages so none run afterwards.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The generic cast is unchecked. A payload that is not a Pair becomes null, which
                // updateSubApList treats as hiding the list.
                MSG_UPDATE_SUB_WIFI_AP -> updateSubApList(msg.obj as? Pair<Int, List<WifiEntry>?>)
                MSG_SCROLL_TO_TOP -> listView?.scrollToPosition(0)
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
     * only receives in-process broadcasts such as the one from sendConnectSubWlanBroadcast.
     */
    private val calviToReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a connect event carrying an entry key counts. The key's value is never read,
            // only its presence.
            if (ACTION_CONNECT_SUB_WIFI == intent.action && intent.getStringExtra(EXTRA_ENTRY_KEY) != null) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive, another page connect")
                pendingConnectScroll = true
            }
        }
    }

    /**
     * Called from onActivityCreated. Dragging hides the loading indicator, and dragging or
     * settling pauses secondary-list updates. Idle resumes them, but a queued update still waits
     * for its delayed message to fire.
     */
    private fun attachScrollListener() {
        mListView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> mainApPaused = false
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        hideSubCategoryProgress()
                        mainApPaused = true
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> mainApPaused = true
                }
            }
        })
    }

    private var calviToSwitch: COUISwitchPreference? = null
    /**
     * Finds the switch and both categories by key in the inflated XML, so it must run after
     * addPreferencesFromResource. A key absent from the XML leaves its field null, and the updates
     * for that field are skipped.
     */
    private fun bindPreferences() {
        calviToSwitch = findPreference<COUISwitchPreference>(KEY_SUB_WIFI_SWITCH)
        calviToSwitch?.onPreferenceChangeListener = this
        mainCategory =
            findPreference<COUIPreferenceCategory>(KEY_SUB_WIFI_MAIN_CATEGORY)
        subCategory =
            findPreference<ProgressCategory>(KEY_SUB_WIFI_SUB_CATEGORY)
        // The category's checked control stops any running scan in the view model. Both callback
        // arguments are ignored.
        subCategory?.setOnCheckedListener { _, _ -> viewModel?.stopScanning() }
    }

    /**
     * 检查子网络连接态
     */
    private fun handleNeedAuth(wifiEntry: WifiEntry): Boolean {
        // Returns true only for the need-auth state, after asking the portal controller to show
        // the portal. The caller then skips opening the details page.
        var needPopUpPortal = false
        if (wifiEntry.mCalviToConnectionState == CalviToTracker.CalviToConnectionState.SUB_WIFI_NEED_AUTH) { // 子网络已连接，但为无外网态,需要强制弹窗
            portalController?.popUpPortal()
            needPopUpPortal = true
        }
        return needPopUpPortal
    }

    /**
     * At most one failure dialog is kept. Its dismiss listener sets this field back to null, which
     * lets the next failure build a new dialog.
     */
    private var connectFailDialog: AlertDialog? = null
    /**
     * Name of the network the current dialog was built for, with quotes stripped. It is compared
     * with the next failure's name to decide whether to replace the dialog.
     */
    private var lastConnectFailName: String? = null


    /**
     * 进行连接重试刷新
     */
    override fun reset() {
        // Both failure dialog buttons call this after their own action, asking the view model to
        // clear the failure entry.
        viewModel?.clearEntryLiveData()
    }

    private var portalController: CalviToPortalController? = null

    override fun getTitle(): String? = getString(StringRes.dual_wlan_title)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Attached here because the list view belongs to the fragment's view, which exists by this
        // point.
        attachScrollListener()
    }

    private var viewModel: CalviToViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the activity or application is null, viewModel stays null, and every later call
        // through it is skipped.
        activity?.application?.let {
            viewModel = ViewModelProvider(
                this, ViewModelFactory.getInstance(it)
            ).get(
                CalviToViewModel::class.java
            )
        }
        viewModel?.let { vm ->
            vm.init(settingsLifecycle, context)
            // Observers are bound to the fragment lifecycle, so the preferences these handlers
            // touch were already bound in onCreate when delivery starts.
            vm.getWifiEnabledLiveData().observe(this) { setSwitchChecked(it) }
            vm.getEntriesPairLiveData().observe(this) { updateSubApList(it) }
            vm.getEntriesLiveData().observe(this) { updateMainApList(it) }
            // A connection change only refreshes the main row's summary. The row itself is
            // replaced by the entries observer.
            vm.getConnectedLiveData().observe(this) { updateMainApSummary() }
            vm.getEntryLiveData().observe(this) {
                val entry = it?.first
                val info = it?.second
                // The dialog is shown only when both the entry and the failure info are present. A
                // null pair or a half-filled pair is ignored.
                if (entry != null && info != null) {
                    showConnectFailDialog(entry, info)
                }
            }
            // True shows the loading indicator unless scrolling has paused updates; false always
            // hides it.
            vm.getScanningLiveData().observe(this) {
                if (it) showSubCategoryProgress()
                else hideSubCategoryProgress()
            }
            vm.getSatelliteLiveData().observe(this) {
                // A true value closes the screen.
                if (it) finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs only when the capability check passes. Otherwise, or with no activity, the
        // screen finishes and no preferences, receiver or controllers are created.
        activity?.takeIf { DeviceCapability.isCalviToSupported(it) }?.let { activity ->
            addPreferencesFromResource(PreferenceXmlResources.sub_wifi_settings)
            bindPreferences()
            LocalBroadcastManager.getInstance(activity)
                .registerReceiver(calviToReceiver, IntentFilter(ACTION_CONNECT_SUB_WIFI))
            portalController = CalviToPortalController(TAG, activity).also {
                // Added as a lifecycle observer so the portal controller receives this fragment's
                // lifecycle events.
                lifecycle.addObserver(it)
            }
            wlanAssistantController =
                WlanAssistantController(activity, settingsLifecycle, this).also {
                    // Also registered as the configuration-change listener, and given this
                    // fragment as its reset callback.
                    setConfigurationChangedListener(it)
                }
        } ?: finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops pending deferred updates and scroll requests so none touch preferences after
        // destruction.
        mainHandler.removeCallbacksAndMessages(null)
        // A showing dialog is dismissed here. Its dismiss listener then clears the field.
        connectFailDialog?.takeIf { it.isShowing }?.dismiss()
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(calviToReceiver)
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (preference.key == KEY_SUB_WIFI_SWITCH) {
            // The cast smart-casts newValue to Boolean for the branch below.
            newValue as Boolean
            // Turning the feature on first stops any running scan; turning it off only passes
            // false on.
            if (newValue) {
                viewModel?.stopScanning()
            }
            viewModel?.setCalviToEnabled(newValue)
        }
        // Always returns true, so the switch keeps the new value whatever the view model does.
        return true
    }

    /**
     * The KEY_MAIN_WIFI_AP branch must stay before the generic one. The main AP row is also a
     * CalviToEntryPreference, so it would otherwise be handled as a sub entry.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key
        when {
            key == KEY_SUB_WIFI_ALLOWED_APP_LIST -> {
                SettingsUtils.openSettingsFragment(context, CalviToAppListFragment::class.java.canonicalName)
                return true
            }

            key == KEY_MAIN_WIFI_AP -> {
                val calviToEntryPreference = preference as? OplusWifiEntryPreference
                val vm = viewModel
                if (vm != null && calviToEntryPreference != null) {
                    // Resolves the main row's entry state and lets the assistant controller handle
                    // the portal. The click is consumed even when the view model or the row cast
                    // is null.
                    val wifiEntryState = vm.getWifiEntryState(calviToEntryPreference.getCurrentEntry())
                    wlanAssistantController?.handlePortal(wifiEntryState)
                }
                return true
            }

            preference is OplusWifiEntryPreference -> {
                val wifiEntry = preference.getCurrentEntry()
                viewModel?.let { vM ->
                    wifiEntry?.let { wifiEntry ->
                        val wifiEntryDisplayType =
                            WifiEntryNavigator.getWifiEntryDisplayType(wifiEntry)
                        WirelessLogUtils.logDebugIfEnabled(
                            TAG, "click sub: ${WirelessLogUtils.maskIfEnabled(wifiEntry.getTitle())}, wifi type: $wifiEntryDisplayType"
                        )
                        // The display type chooses the action. Type 0 opens configuration, types 1
                        // and 2 connect, type 5 opens details unless the portal pops up, and any
                        // other type does nothing.
                        when (wifiEntryDisplayType) {
                            0 -> {
                                WifiEntryNavigator.launchConfigure(
                                    context, preference.getCurrentEntry()
                                )
                            }

                            1, 2 -> {
                                // Set before connecting, so the rebuild that shows the new
                                // connection first can scroll it into view.
                                pendingConnectScroll = true
                                vM.connectWifi(wifiEntry)
                            }

                            5 -> {
                                val wifiEntryState =
                                    vM.getWifiEntryState(wifiEntry)
                                // Details open with a flag that is true only for entry state 3 or
                                // 4. For example, state 4 passes true and state 1 passes false.
                                if (!handleNeedAuth(wifiEntry)) {
                                    WifiEntryNavigator.launchDetails(
                                        context,
                                        preference.getCurrentEntry(),
                                        wifiEntryState == 4 || wifiEntryState == 3
                                    )
                                }
                            }

                            else -> {
                            }
                        }
                    }
                }
                // Any Wi-Fi entry row is consumed here, even if the view model or its entry is
                // null.
                return true
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to the foreground, so the lists catch up on changes made while
        // away.
        viewModel?.refresh()
    }

    /**
     * 显示子分类列表进度
     */
    private fun showSubCategoryProgress() {
        // A scan that starts during a drag or fling leaves the indicator hidden until the next
        // true scanning value arrives.
        if (!mainApPaused) {
            subCategory?.setLoading(true)
        }
    }

    /**
     * 隐藏子分类列表进度
     */
    private fun hideSubCategoryProgress() {
        subCategory?.setLoading(false)
    }

    /**
     * 设置主网卡摘要
     */
    private fun setMainApSummary(preference: OplusWifiEntryPreference, state: Int, normalStr: String) {
        // With the OS version check passing and state 5, a fixed alternate summary is used. Every
        // other case, for example state 1, gets the tinted normalStr.
        if (isOplusOs30Plus() && state == 5) {
            preference.setSummary(getString(StringRes.wifi_connected_alt_summary))
            return
        }

        preference.setTintedSummary(normalStr)
    }

    private var emptyPlaceholder: COUIPreference? = null

    private fun setEmptyPlaceholder(category: PreferenceCategory, needShow: Boolean) {
        // The placeholder is created once and reused, so add and remove act on the same instance.
        // Its title is fixed at creation.
        var inflate = emptyPlaceholder
        if (inflate == null) {
            inflate = COUIPreference(context)
            inflate.setEnabled(false)
            inflate.setTitle(getString(StringRes.main_wifi_empty))
            inflate.setVisible(true)
            emptyPlaceholder = inflate
        }
        if (needShow) {
            category.addPreference(inflate)
        } else {
            category.removePreference(inflate)
        }
    }

    private var subEmptyPlaceholder: COUIPreference? = null
    private fun setSubEmptyPlaceholder(
        category: PreferenceCategory, needShow: Boolean, contentType: Int?
    ) {
        // Reused like the main placeholder, but the title is replaced whenever contentType is
        // non-null. A null contentType keeps the previous title.
        var inflate = subEmptyPlaceholder
        if (inflate == null) {
            inflate = COUIPreference(context)
            inflate.setEnabled(false)
            inflate.setVisible(true)
            subEmptyPlaceholder = inflate
        }
        if (contentType != null) {
            inflate.setTitle(getString(contentType))
        }
        if (needShow) {
            category.addPreference(inflate)
        } else {
            category.removePreference(inflate)
        }
    }

    private fun setSwitchChecked(checked: Boolean) {
        calviToSwitch?.setChecked(checked)
    }

    private fun rebuildSubApEntries(group: PreferenceCategory, entries: List<WifiEntry>) {
        // The whole group, placeholder included, is cleared and rebuilt from entries on every
        // call, so row order follows list order.
        group.removeAll()
        // Without a context nothing is added, and the group stays empty.
        context?.let { context ->
            for (entry in entries) {
                val wifiEntryPreference = CalviToEntryPreference(entry, context)
                wifiEntryPreference.setClickListener(this)
                updateSubApSummary(entry, wifiEntryPreference)
                group.addPreference(wifiEntryPreference)
            }
            // Only the first row is checked. If it lacks a secondary connection, the flag stays
            // set for a later rebuild.
            if (pendingConnectScroll && group.preferenceCount > 0) {
                val preference = group.getPreference(0)
                // The cast holds because only entry rows were just added to the group.
                if ((preference as OplusWifiEntryPreference).getCurrentEntry().hasCalviToConnection()) {
                    pendingConnectScroll = false
                    mainHandler.removeMessages(MSG_SCROLL_TO_TOP)
                    // Any earlier pending scroll is dropped, and one new scroll is posted to run
                    // 300 ms later.
                    mainHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_TOP, 300)
                }
            }
        }
    }

    /**
     * @description 更新子热点状态
     */
    private fun updateSubApSummary(entry: WifiEntry, preference: OplusWifiEntryPreference) {
        // Maps the secondary connection state to the row summary. The connected branch may return
        // early after setting a tinted summary instead of the plain one.
        val summary = when (entry.mCalviToConnectionState) {
            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTED -> {
                var str = getString(StringRes.sub_wifi_connected)
                // When the check passes and the entry has a configuration, the metered summary
                // text is appended to the connected text.
                if (SettingsUtils.isOpsEnabled()) {
                    entry.wifiConfiguration?.let {
                        str += activity?.let { it1 ->
                            WifiMeteredText.getMeteredSummary(
                                it1, it, true
                            )
                        }
                    }
                }
                // Open networks that pass the OS version check show the alternate connected
                // summary, and the metered text is dropped. All other networks get the tinted
                // combined string and return before the plain summary is set.
                if (isOplusOs30Plus() && entry.getSecurity() == WifiEntry.SECURITY_NONE) {
                    resources.getString(StringRes.wifi_connected_alt_summary)
                } else {
                    preference.setTintedSummary(str)
                    return
                }
            }

            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTING -> {
                // Both connecting states use status array index 2, the same string the main row
                // shows while connecting.
                resources.getStringArray(ArrayRes.wifi_status)[2]
            }

            CalviToTracker.CalviToConnectionState.SUB_WIFI_CONNECTING_BY_USER -> {
                resources.getStringArray(ArrayRes.wifi_status)[2]
            }

            CalviToTracker.CalviToConnectionState.SUB_WIFI_NEED_AUTH -> { // 子网络需要登录
                // While the view model's connected flag is set, no portal is popped; otherwise the
                // controller decides. Without a view model neither happens, but the need-auth text
                // is still shown.
                viewModel?.let {
                    if (it.isConnected) { // 主网络与子网络都是需要登录
                        // 不弹窗
                        WirelessLogUtils.logDebugIfEnabled(TAG, "updateSubApSummary, main ap and sub ap need auth, and don't popup portal")
                    } else {
                        portalController?.popUpIfNeeded()
                    }
                }
                getString(StringRes.sub_wifi_need_auth)
            }

            CalviToTracker.CalviToConnectionState.SUB_WIFI_INVALID ->                 getString(if (isOplusOs30Plus()) StringRes.sub_wifi_invalid_alt else StringRes.sub_wifi_invalid)

            else -> ""
        }
        // States not matched above set an empty summary, which clears any earlier text.
        preference.setSummary(summary)
    }

    private fun updateMainApList(entries: List<WifiEntry>?) {
        // A null list or a missing category falls to the branch below, which hides the category
        // and removes its rows. An empty list keeps the category visible with only the
        // placeholder.
        mainCategory?.takeIf { entries != null }?.run {
            val category = this
            entries?.run {
                if (isEmpty()) {
                    category.setVisible(true)
                    category.removeAll()
                    setEmptyPlaceholder(category, true)
                } else {
                    // Only the first entry becomes the main row; any further entries are ignored.
                    val preference = get(0)
                    category.setVisible(true)
                    setEmptyPlaceholder(category, false)
                    // An existing main row is updated in place. Only when none exists is the
                    // category cleared and a new row added under KEY_MAIN_WIFI_AP, which
                    // onPreferenceTreeClick relies on.
                    category.findPreference<OplusWifiEntryPreference>(KEY_MAIN_WIFI_AP)?.let { mainPreference ->
                        mainPreference.updateWithEntry(preference)
                        mainPreference.setShowButton(false)
                    } ?: run {
                        category.removeAll()
                        this@CalviToSettingsFragment.context?.let {
                            val newWifiEntryPreference = CalviToEntryPreference(preference, it)
                            newWifiEntryPreference.key = KEY_MAIN_WIFI_AP
                            newWifiEntryPreference.setShowButton(false)
                            category.addPreference(newWifiEntryPreference)
                        }
                    }
                    // Runs after binding. If the context was null and no row was added, it finds
                    // nothing to update.
                    updateMainApSummary()
                }
            }
        } ?: run {
            mainCategory?.run {
                setVisible(false)
                removeAll()
                setEmptyPlaceholder(this, false)
            }
        }
    }

    private fun updateMainApSummary() {
        // Needs the main row, the view model and the assistant controller. If any of them is
        // missing, the summary stays as it was.
        mainCategory?.findPreference<OplusWifiEntryPreference>(KEY_MAIN_WIFI_AP)?.let { preference ->
            viewModel?.let { vm ->
                wlanAssistantController?.let { assistant ->

                    val wifiEntryState = vm.getWifiEntryState(preference.getCurrentEntry())
                    val summarys = resources.getStringArray(ArrayRes.wifi_status)
                    // The background animation runs only while the entry state is 1.
                    preference.setBackgroundAnimationEnabled(wifiEntryState == 1)

                    when (preference.getCurrentEntry().connectedState) {
                        WifiEntry.CONNECTED_STATE_CONNECTED -> {
                            // The assistant controller tries first. When it returns false,
                            // setMainApSummary applies the local rule using status string 5.
                            if (!assistant.updateSummary(preference, wifiEntryState)) {
                                setMainApSummary(
                                    preference, wifiEntryState, summarys[5]
                                )
                            }
                        }

                        WifiEntry.CONNECTED_STATE_CONNECTING -> {
                            preference.setSummary(summarys[2])
                        }

                        else -> {
                            preference.setSummary("")
                        }

                    }
                }
            }
        }
    }

    private fun showConnectFailDialog(wifiEntry: WifiEntry, message: AlertInfo) {
        val activity = activity ?: return
        // A failure with no matching message resource shows no dialog and is not reported.
        val titleId = WifiConnectViewModel.failureMessageFor(message.name, message.reason) ?: return
        val apName = WifiApiCaller.stripQuotes(message.name)
        val content = activity.getString(titleId, apName).let {
            // In left-to-right layouts the text is wrapped in Unicode left-to-right embedding and
            // pop marks; right-to-left layouts use the string unchanged.
            if (!CommonUtils.isRtlLayout()) "\u202a$it\u202c" else it
        }
        // Reported before the name check, so a repeat failure for the same network is still
        // counted.
        WifiReporter.INSTANCE.reportConnectFailure(message.reason)
        // A dialog is built only when none is held or the name differs. For example, a second
        // failure for "Home" while its dialog is held shows nothing, but a failure for "Office"
        // replaces it.
        if (connectFailDialog == null || lastConnectFailName != apName) {
            lastConnectFailName = apName
            // The old dialog's dismiss listener is cleared before dismiss(). That listener would
            // set connectFailDialog to null after the new dialog is stored.
            connectFailDialog?.apply {
                setOnDismissListener(null)
                dismiss()
            }
            val alertDialog = COUIAlertDialogBuilder(activity).create().apply {
                setMessage(content)
                setTitle(StringRes.connect_fail_dialog_title)
                setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.connect_fail_dialog_positive)) { _, _ ->
                    reset()
                }
                // The negative button, which opens the password-reset flow, is added only when
                // saving is allowed, the network is not open, and the connect state is 2.
                if (message.canSave && !WifiApiCaller.isOpenSecurity(wifiEntry) && message.connectState == 2) {
                    setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringRes.connect_fail_dialog_negative)) { _, _ ->
                        WirelessLogUtils.logDebugIfEnabled(TAG, "ConnectFailInfoDialog click")
                        WifiEntryNavigator.launchResetPassword(
                            this@CalviToSettingsFragment.context,
                            wifiEntry,
                            viewModel?.getWifiEntryState(wifiEntry)
                        )
                        reset()
                    }
                }
                setOnDismissListener { connectFailDialog = null }
                setCanceledOnTouchOutside(false)
                // Back dismisses the dialog and consumes the key; all other keys fall through.
                setOnKeyListener { dialog, keyCode, _ ->
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            dialog.dismiss();true
                        }

                        else -> false
                    }
                }
            }
            // Stored before the finishing check, so the field refers to this dialog whether or not
            // it was shown.
            connectFailDialog = alertDialog
            if (!activity.isFinishing) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "showConnectFailInfoDialog")
                alertDialog.show()
                // The break strategy is set after show(), when the message view can be found.
                alertDialog.findViewById<TextView>(android.R.id.message)?.apply {
                    breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
                }
            }
        }
    }

    private fun updateSubApList(entriesPair: Pair<Int, List<WifiEntry>?>?) {
        // Any earlier deferred update is dropped first, so only the newest pair is ever applied.
        mainHandler.removeMessages(MSG_UPDATE_SUB_WIFI_AP)
        if (mainApPaused) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "updateCalviToApList, delay")
            val message = Message.obtain().apply {
                what = MSG_UPDATE_SUB_WIFI_AP
                obj = entriesPair
            }
            // While scrolling, the pair is reposted one second later. It keeps being deferred, one
            // second at a time, until the list is idle when the message fires.
            mainHandler.sendMessageDelayed(message, 1_000)
        } else {
            subCategory?.run {
                val entries = entriesPair?.second
                // A missing pair or list hides the category and clears its rows.
                if (entriesPair == null || entries == null) {
                    setVisible(false)
                    removeAll()
                    return
                }
                val entryType = entriesPair.first
                // While the view model's connected flag is set, type 4 replaces the reported type.
                // For example, a type 0 pair with entries shows only the type 4 message.
                val finalEntryType = if (viewModel?.isConnected == true) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "updateCalviToApList, isMainApNeedAuth")
                    4
                } else entryType
                when (finalEntryType) {
                    // Type 0 shows the real rows and the retry button. Types 1 to 4 clear the
                    // rows, show the placeholder with a type-specific message and hide retry. Any
                    // other type leaves the category unchanged.
                    0 -> {
                        setVisible(true)
                        rebuildSubApEntries(this, entries)
                        setSubEmptyPlaceholder(this, false, null)
                        subCategory?.setRetryButtonVisible(true)
                    }

                    1 -> {
                        setVisible(true)
                        removeAll()
                        // Type 1 chooses its message based on whether the device supports
                        // telephony.
                        setSubEmptyPlaceholder(
                            this, true, if (TelephonyUtils.isSupportTelephony()) StringRes.sub_wifi_none else StringRes.sub_wifi_none_no_telephony
                        )
                        subCategory?.setRetryButtonVisible(false)
                    }

                    2 -> {
                        setVisible(true)
                        removeAll()
                        setSubEmptyPlaceholder(this, true, StringRes.sub_wifi_none_user_enabled)
                        subCategory?.setRetryButtonVisible(false)
                    }

                    3 -> {
                        setVisible(true)
                        removeAll()
                        setSubEmptyPlaceholder(this, true, StringRes.sub_wifi_none_app_disabled)
                        subCategory?.setRetryButtonVisible(false)
                    }

                    4 -> {
                        setVisible(true)
                        removeAll()
                        setSubEmptyPlaceholder(this, true, StringRes.sub_wifi_main_need_auth)
                        subCategory?.setRetryButtonVisible(false)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    override fun onEntryClicked(preference: OplusWifiEntryPreference?) {
        // Button clicks on a row always open details, without the need-auth portal check done in
        // onPreferenceTreeClick.
        WifiEntryNavigator.launchDetails(context, preference?.getCurrentEntry())
    }

    companion object {

        /**
         * 子网络绑定连接, 拉起关联子网络连接流程广播
         */
        fun sendConnectSubWlanBroadcast(context: Context?, entry: WifiEntry?) {
            // Nothing is sent without a context, without an entry, or for an entry whose
            // mIsCalviTo flag is false.
            if (context == null) return
            if (entry == null) return
            if (!entry.mIsCalviTo) return
            // Only the entry key travels in the intent, and the receiver checks only that it is
            // present.
            val intent = Intent(ACTION_CONNECT_SUB_WIFI).putExtra(EXTRA_ENTRY_KEY, entry.getKey())
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
        }

        private const val TAG: String = "WS_WLAN_CalviToTracker"

        private const val KEY_SUB_WIFI_SWITCH: String = "key_wireless_sub_wifi_switch"
        private const val KEY_SUB_WIFI_MAIN_CATEGORY: String = "key_wireless_sub_wifi_main_category"
        private const val KEY_SUB_WIFI_SUB_CATEGORY: String = "key_wireless_sub_wifi_sub_category"
        private const val KEY_SUB_WIFI_ALLOWED_APP_LIST: String = "key_wireless_sub_wifi_allowed_app_list"
        private const val KEY_MAIN_WIFI_AP: String = "key_wireless_main_wifi_ap"

        private const val ACTION_CONNECT_SUB_WIFI: String = "event_connect_sub_wlan"
        private const val EXTRA_ENTRY_KEY: String = "key_connect_sub_wlan_entry_key"

        /**
         * Message codes for mainHandler. Each code's pending message is removed before it is
         * reposted, so at most one of each is queued.
         */
        private const val MSG_UPDATE_SUB_WIFI_AP: Int = 1000
        private const val MSG_SCROLL_TO_TOP: Int = 1001
    }

}
