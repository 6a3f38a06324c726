/*
 * Shows the Wi-Fi list that answers another app's network request. It registers a
 * NetworkRequestMatchCallback with WifiManager, keeps the scan results the framework reports as
 * matching, and narrows the connected and saved entries to those results before the base list
 * fragment draws them. When the framework has registered a user-selection callback, tapping an
 * entry hands the chosen WifiConfiguration back through select. Otherwise the tap falls through to
 * the normal connect, details or assistant flow, and the picked entry is pinned as "connecting"
 * until the connected entry's key matches it or a three-second refresh clears it. The activity
 * finishes on connect success, and onDestroy rejects the request if no selection completed.
 */
package app.wireless.mobiledata

import app.wifi.AlertInfo
import android.app.Activity
import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerExecutor
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil
import com.oplus.settingslib.wifi.OplusConnectionInfoWifiEntryPreference
import com.oplus.settingslib.wifi.OplusSavedWifiEntryPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.ArrayRes
import com.oplus.wirelesssettings.DrawableRes
import com.oplus.wirelesssettings.ListScroller
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.customize.wifi.WifiOperatorVdfController
import com.oplus.wirelesssettings.dependent.ProgressCategory
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.WifiEnabler
import com.oplus.wirelesssettings.wifi.WlanToolbarMenuManager
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.controller.WlanAssistantPreferenceController
import wifi.preference.WifiPreferenceUtils
import java.lang.ref.WeakReference
import app.valreria.settings.BackupUtils
import app.valreria.settings.BaseWifiListFragment
import wifi.DeviceCapability

class NetworkRequestDialogFragment : BaseWifiListFragment(NO_CONFIG_WIFI), COUIStatusBarResponseUtil.StatusBarClickListener {

    /**
     * Used by the base class as its progress category, and shown or hidden with the Wi-Fi switch
     * in refreshWhenWifiSwitchChanged.
     */
    private var allWifiCategory: ProgressCategory? = null
    private var assistantController: WlanAssistantController? = null
    /**
     * Set just before a configure or details screen is launched. The next network-info update
     * clears the pick if the state is DISCONNECTED, and then resets this flag whatever the state
     * is.
     */
    private var connectPending = false
    /**
     * Pinned preference under the key "key_connection" that shows the connected entry or the
     * user's pick. It is reassigned on each onWifiEntriesUpdated and can be non-null while hidden.
     */
    private var connectionPreference: OplusConnectionInfoWifiEntryPreference? = null
    private var matchCallback: WifiMatchCallback? = null
    /**
     * Kept so that updatePreferenceScreen can restore the real screen after an empty one was
     * swapped in while restricted.
     */
    private var mainPreferenceScreen: PreferenceScreen? = null
    /**
     * Replaced on every onMatch. While this is null or empty, refreshWifiEntry passes the entries
     * through unfiltered.
     */
    private var scanResults: List<ScanResult>? = null
    private var savedEntryGroup: PreferenceGroup? = null
    private var scrollHelper: ListScroller? = null
    /**
     * When true and specifiedConfig is set, filtering keeps only the first entry whose SSID equals
     * the requested one.
     */
    private var singleNetworkRequest = false
    /**
     * Built from the first matching scan result in single-network mode. It takes priority over the
     * tapped entry's own configuration when a selection is sent.
     */
    private var specifiedConfig: WifiConfiguration? = null
    private var statusBarUtil: COUIStatusBarResponseUtil? = null
    private var summaries: Array<String>? = null
    /**
     * Delivered by onUserSelectionCallbackRegistration. It is used to select a network on tap, or
     * to reject in onDestroy.
     */
    private var userSelectionCallback: WifiManager.NetworkRequestUserSelectionCallback? = null
    /**
     * Set on connect success so that onDestroy does not reject a request that was already
     * answered.
     */
    private var userSelectionDone = false
    private var vdfController: WifiOperatorVdfController? = null
    private var wifiEnabler: WifiEnabler? = null
    private var wifiManager: WifiManager? = null
    /**
     * Entry the user tapped to connect. While it is non-null, the connection preference shows it
     * as connecting instead of the real connected entry.
     */
    private var selectedEntry: WifiEntry? = null

    /**
     * Key of the entry shown in the visible connection preference at the last update. A change to
     * a new non-empty key scrolls the list to the top.
     */
    private var selectedKey: String? = null

    private var wifiSwitchPreference: COUISwitchPreference? = null

    private var openWlanTitleGroup: PreferenceGroup? = null

    private var openWlanPreference: Preference? = null

    private var toolbarMenuManager: WlanToolbarMenuManager? = null

    /**
     * Handles the action on an entry preference: it sets connectPending and opens the configure
     * screen, so a later DISCONNECTED report clears the pick.
     */
    private val requestEntryClickListener = object : OplusWifiEntryPreference.EntryClickListener {

        override fun onEntryClicked(preference: OplusWifiEntryPreference?) {
            preference ?: return
            connectPending = true
            WifiEntryNavigator.launchConfigure(context, preference.wifiEntry)
        }
    }

    /**
     * Posted three seconds after showConnectingEntry. It drops the pick, re-renders the summary
     * when the shown entry is not disconnected, and recomputes selectedKey. The isAdded check
     * skips this work once the fragment is detached.
     */
    private val refreshRunnable = Runnable {
        if (!isAdded) {
            return@Runnable
        }
        clearSelectedEntry()
        connectionPreference
            ?.takeIf { it.getCurrentEntry().connectedState != WifiEntry.CONNECTED_STATE_DISCONNECTED }
            ?.also { updateConnectionSummary(it.getCurrentEntry()) }
        updateSelectedKey()
    }

    override val logTag: String
        get() = TAG

    override fun getTitle(): String = getString(StringRes.wifi_settings_title)

    override val progressCategory: ProgressCategory?
        get() = allWifiCategory

    override fun shouldShowAddNetwork(): Boolean {
        return false
    }

    override fun createPreferenceControllers(context: Context): List<AbstractPreferenceController> {
        val controllers: MutableList<AbstractPreferenceController> = ArrayList()
        controllers.add(WlanAssistantPreferenceController(context))
        return controllers
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Indexed with COUI_CONNECTING_INDEX (2) and COUI_CONNECTED_INDEX (5), so the array must
        // hold at least six strings.
        summaries = resources.getStringArray(ArrayRes.wifi_status)
        activity?.run {
            viewModel?.let {
                // Create WlanAssistantController.
                WlanAssistantController(this, settingsLifecycle, it).also { controller ->
                    setConfigurationChangedListener(controller)
                    assistantController = controller
                }
            }
            // Create WlanToolBarMenuManager
            if (mToolbar != null && (!isUiRestricted || isUiRestrictedByOnlyAdmin)) {
                WlanToolbarMenuManager(
                    this,
                    mToolbar,
                    isUiRestricted,
                    this@NetworkRequestDialogFragment
                ).also {
                    it.inflateDefaultMenu()
                    it.setupToolbar()
                    toolbarMenuManager = it
                }
            }
            // Create WifiEnabler.
            wifiEnabler = WifiEnabler(this, wifiSwitchPreference, settingsLifecycle).apply {
                setStateListener { isWifiEnabled ->
                    refreshWhenWifiSwitchChanged(isWifiEnabled)
                }
            }
            statusBarUtil = COUIStatusBarResponseUtil(this).apply {
                setStatusBarClickListener(this@NetworkRequestDialogFragment)
            }
        }
        viewModel?.run {
            getToolbarMenuState().observe(viewLifecycleOwner) { visible ->
                toolbarMenuManager?.setScanEntryVisible(visible)
            }
            getFailingConnection().observe(viewLifecycleOwner) { info ->
                showFailingConnectionDialog(info)
            }
            getAssistantRefresh().observe(viewLifecycleOwner) {
                assistantController?.checkPortal()
            }
            // Re-renders the summary only when no pick is pending, so this refresh does not
            // overwrite the "connecting" text set by showConnectingEntry.
            getConnectionRefreshed().observe(viewLifecycleOwner) {
                connectionPreference
                    ?.takeIf { selectedEntry == null }
                    ?.also { updateConnectionSummary(it.getCurrentEntry()) }
            }
            // Only the first network-info update after a launch counts. DISCONNECTED clears the
            // pick, and any state resets connectPending.
            getNetworkInfo().observe(viewLifecycleOwner) {
                val detailedState = it?.first?.detailedState
                if (connectPending && detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    clearSelectedEntry()
                }
                connectPending = false
            }
            getWifiSwitchDisabled().observe(viewLifecycleOwner) { isUsing ->
                wifiEnabler?.let { enabler ->
                    enabler.setRestricted(isUsing)
                }
                // The Kotlin elvis operator binds tighter than &&, so this reads (isChecked ?:
                // false) && !isUsing. The preference is enabled only when Wi-Fi is on and the view
                // model does not disable the switch.
                openWlanPreference?.let { switch ->
                    switch.isEnabled = wifiEnabler?.isChecked ?: false && !isUsing
                }
            }
        }
        // The callback holds this fragment only weakly. Its executor runs on the main looper, so
        // onMatch and the other callbacks touch fragment state on the UI thread.
        matchCallback = WifiMatchCallback(this)
        wifiManager = DeviceCapability.getWifiManager(context)
        wifiManager?.registerNetworkRequestMatchCallback(HandlerExecutor(Handler(Looper.getMainLooper())), matchCallback!!)
        context?.let {
            WifiOperatorVdfController(it, lifecycle).also { controller ->
                vdfController = controller
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved group starts hidden and becomes visible only through updateGroupVisibility.
        addPreferencesFromResource(ApPreferenceRes.network_request_settings)
        mainPreferenceScreen = preferenceScreen
        wifiSwitchPreference = findPreference(KEY_OPEN_WLAN)
        openWlanTitleGroup = findPreference(KEY_OPEN_WLAN_TITLE)
        findPreference<PreferenceGroup>(KEY_SAVED_WIFI_ENTRY).also {
            it?.isVisible = false
            savedEntryGroup = it
        }
        allWifiCategory = findPreference(KEY_ALL_WIFI_ENTRY)
        // A missing activity or a missing extra both give false.
        singleNetworkRequest = activity?.intent?.getBooleanExtra(
            EXTRA_NETWORK_REQUEST_SINGLE_NETWORK_REQUEST,
            false
        ) ?: false
    }

    override fun onDestroy() {
        super.onDestroy()
        // If no selection was completed, the requester is rejected before unregistering. An
        // IllegalArgumentException from unregistering is logged, and the pending refresh is
        // cancelled so it cannot run after destruction.
        if (!userSelectionDone) {
            userSelectionCallback?.reject()
        }
        try {
            matchCallback?.let { wifiManager?.unregisterNetworkRequestMatchCallback(it) }
        } catch (e: IllegalArgumentException) {
            WirelessLogUtils.d(TAG, "onDestroy Exception: $e")
        }
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
    }

    override fun onPause() {
        super.onPause()
        statusBarUtil?.onPause()
    }

    /**
     * Keeps the entry the user picked on top until the connected entry matches it.
     */
    override fun onWifiEntriesUpdated(wifiPair: Pair<WifiEntry?, List<WifiEntry>?>) {
        val group = savedEntryGroup
        if (group != null && wifiEnabler != null) {
            // Pairs with removeCachedPrefs at the end of this block: preferences are taken back
            // through getCachedPreference as entries are re-added.
            cacheRemoveAllPrefs(group)
            val connectedEntry: WifiEntry? = wifiPair.first
            var savedEntries: List<WifiEntry>? = wifiPair.second
            updateConnectionPreference(connectedEntry, group)
            // Example: the user taps A while connected to B. The keys differ, so A is shown as
            // connecting and B is appended to the saved list so it still appears. Once the
            // connected key equals A, the pick is cleared and the real summary is drawn.
            if (selectedEntry != null) {
                if (connectedEntry != null && connectedEntry.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) {
                    if (connectedEntry.key == selectedEntry!!.key) {
                        clearSelectedEntry()
                        updateConnectionSummary(connectedEntry)
                    } else {
                        showConnectingEntry(selectedEntry)
                        connectedEntry.let {
                            savedEntries = savedEntries?.plus(it)
                        }
                    }
                } else {
                    showConnectingEntry(selectedEntry)
                    connectedEntry?.let {
                        savedEntries = savedEntries?.plus(it)
                    }
                }
            } else {
                updateConnectionSummary(connectedEntry)
            }
            updateSelectedKey()
            if (!savedEntries.isNullOrEmpty()) {
                savedEntries?.forEach { entry ->
                    val key = entry.key
                    // The picked entry is skipped because the connection preference already shows
                    // it. It is still listed when no connection preference exists.
                    if (key != selectedEntry?.key || connectionPreference == null) {
                        updateSavedEntry(entry, group)
                    }
                }
            }
            removeCachedPrefs(group)
        }
        // These calls run outside the null check, so visibility and the group refresh happen even
        // when the block above is skipped.
        updateGroupVisibility(savedEntryGroup)
        entryManager.refreshSavedGroup(savedEntryGroup)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference is OplusWifiEntryPreference) {
            viewModel?.let { model ->
                val type = WifiEntryNavigator.getWifiEntryState(preference.getCurrentEntry())
                WirelessLogUtils.d(TAG, "onPreferenceClick, type: " + type + ", title: " + WirelessLogUtils.getMaskLog(preference.getCurrentEntry().title))
                // Answering the request takes priority. The config is specifiedConfig, else the
                // entry's saved config, else one built from the entry. A null config falls through
                // to the normal flow below.
                userSelectionCallback?.run {
                    var config = specifiedConfig
                    if (config == null) {
                        config = preference.getCurrentEntry().wifiConfiguration
                            ?: DeviceCapability.createWifiConfiguration(preference.getCurrentEntry(), null)
                    }
                    WirelessLogUtils.d(TAG, "select wifiConfig = " + config?.networkId + ", " + WirelessLogUtils.getMaskLog(config?.SSID) + ", " + WirelessLogUtils.getMaskLog(config?.BSSID) + ", " + config?.allowedKeyManagement)
                    if (config != null) {
                        select(config)
                        return true
                    }
                }
                // The VDF warning dialog takes the tap instead of a connection when the controller
                // asks for it.
                vdfController?.run {
                    if (shouldShowVdfWarning(preference.getCurrentEntry())) {
                        showVdfDialog(preference)
                        return true
                    }
                }
                // Both CONNECTABLE and SAVED/OPEN set selectedEntry, so that onWifiEntriesUpdated
                // pins the tapped entry as connecting. CONNECTABLE connects through its stored
                // configuration, while SAVED/OPEN call connect(null) after marking the entry
                // CONNECTING in the view model.
                when (type) {
                    DETAILS -> WifiEntryNavigator.launchDetails(context, preference.getCurrentEntry())
                    CONNECTABLE -> {
                        model.setConnectingEntry(preference.getCurrentEntry())
                        selectedEntry = preference.wifiEntry
                        preference.getCurrentEntry().wifiConfiguration?.let { config ->
                            BackupUtils.connectByConfig(preference.context, config)
                        }
                    }
                    SAVED, OPEN -> {
                        model.setConnectingEntry(preference.getCurrentEntry(), CONNECTING)
                        selectedEntry = preference.wifiEntry
                        preference.getCurrentEntry().connect(null)
                    }
                    // When the assistant controller does not handle a portal for this state, the
                    // details screen opens with the state, and connectPending is set.
                    ASSISTANT -> assistantController?.let { controller ->
                        model.getWlanState(preference.getCurrentEntry()).let { state ->
                            if (!controller.handlePortal(state)) {
                                connectPending = true
                                WifiEntryNavigator.launchDetailsWithState(preference.context, preference.getCurrentEntry(), state)
                            }
                        }
                    }
                    else -> { }
                }
            }
            // The tap counts as handled for every Wi-Fi entry preference, even when viewModel is
            // null and nothing happened.
            return true
        } else {
            return super.onPreferenceTreeClick(preference)
        }
    }

    override fun onResume() {
        super.onResume()
        WifiReporter.INSTANCE.reportApCount(context, viewModel?.apCount, connectionPreference, wifiEnabler)
        statusBarUtil?.onResume()
        updatePreferenceScreen()
    }

    override fun onStatusBarClicked() {
        // A status-bar tap scrolls the list only while the activity has window focus. The scroller
        // is created lazily and is not restarted while it is running.
        activity?.takeIf(Activity::hasWindowFocus)?.also {
            if (scrollHelper == null) {
                scrollHelper = ListScroller(mListView, UPDATE_DELAY, SCROLL_DISTANCE)
            }
            scrollHelper?.takeUnless(ListScroller::isRunning)?.startScroll()
        }
    }

    /**
     * Only keeps the entries that match the scan results of the requesting app.
     */
    override fun refreshWifiEntry(entriesPair: Pair<WifiEntry?, List<WifiEntry>?>?) {
        // Example: the results contain "Cafe" with WPA2. A connected "Cafe"/WPA2 entry becomes the
        // pair's first value, an open "Cafe" entry is dropped because its security differs, and
        // "Home" is dropped.
        val results: List<ScanResult>? = scanResults
        var pair: Pair<WifiEntry?, List<WifiEntry>?>? = entriesPair
        if (results != null && results.isNotEmpty()) {
            var matchedEntry: WifiEntry? = null
            val connectedEntry: WifiEntry? = entriesPair?.first
            val connectedKey = connectedEntry?.key
            val savedEntries: List<WifiEntry>? = entriesPair?.second
            val tempEntries: MutableList<WifiEntry> = mutableListOf()
            // The connected entry goes first, so in single-network mode it is checked first. A
            // match lands in the list rather than in matchedEntry, which leaves the pair's first
            // value null.
            if (connectedEntry != null) {
                tempEntries.add(connectedEntry)
            }
            // Filtering runs only when the saved list is non-empty. Otherwise the pair passes
            // through unchanged, including an unmatched connected entry.
            if (!savedEntries.isNullOrEmpty()) {
                savedEntries?.also { entries ->
                    tempEntries.addAll(entries)
                }
                val entries = ArrayList<WifiEntry>()
                val specifiedConfig = specifiedConfig
                for (entry in tempEntries) {
                    if (singleNetworkRequest && specifiedConfig != null) {
                        // WifiConfiguration stores the SSID in quoted form, so the quotes are
                        // stripped before comparing with the entry's plain SSID.
                        if (entry.ssid == WifiApiCaller.stripQuotes(specifiedConfig.SSID)) {
                            entries.add(entry)
                            break
                        }
                        continue
                    }
                    for (result in results) {
                        // Both the SSID and the security type must match. The first matching
                        // result decides, and the connected entry's key routes it to the pair's
                        // first slot.
                        if (TextUtils.equals(entry.ssid, result.SSID) && entry.security == DeviceCapability.getSecurityType(result)) {
                            if (entry.key == connectedKey) {
                                matchedEntry = entry
                            } else {
                                entries.add(entry)
                            }
                            break
                        }
                    }
                }
                pair = Pair(matchedEntry, entries)
            }
        }
        super.refreshWifiEntry(pair)
    }

    override fun resetViewWhenRestricted() {
        activity?.also {
            // Adds a lone switch preference that copies the enabler's checked state at the time it
            // is created.
            preferenceScreen.addPreference(
                COUISwitchPreference(it).apply {
                    setTitle(StringRes.wifi_switch_title)
                    wifiEnabler?.also { enabler ->
                        isChecked = enabler.isChecked
                    }
                }
            )
        }
    }

    private fun clearSelectedEntry() {
        // Clears the connecting text, drops the pick and cancels any pending refresh, so the
        // runnable cannot later undo newer state.
        connectionPreference?.setConnectionInfo("")
        selectedEntry = null
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
    }

    private fun updateConnectionPreference(connectedEntry: WifiEntry?, group: PreferenceGroup) {
        val cacheKey = CONNECTION_PREFERENCE
        // The preference is reused from the cache when present. With no connected entry it is
        // hidden rather than removed, and stays null only if nothing was cached.
        var preference = getCachedPreference(cacheKey) as? OplusConnectionInfoWifiEntryPreference
        if (connectedEntry != null) {
            if (preference == null) {
                preference = OplusConnectionInfoWifiEntryPreference(connectedEntry, group.context).also {
                    it.key = CONNECTION_PREFERENCE
                    it.setClickListener(requestEntryClickListener)
                }
                group.addPreference(preference)
            } else {
                preference.updateWithEntry(connectedEntry)
                preference.setClickListener(requestEntryClickListener)
                preference.isVisible = true
            }
        } else {
            if (preference != null) {
                preference.isVisible = false
            }
        }
        connectionPreference = preference
    }

    private fun updatePreferenceScreen() {
        activity?.also {
            // A restricted UI swaps in an empty screen. Admin-only restriction shows the lone
            // switch, and any other restriction shows the empty image and text. An unrestricted UI
            // restores the screen saved in onCreate.
            if (isRestricted) {
                preferenceScreen = preferenceManager.createPreferenceScreen(it)
                if (isUiRestrictedByOnlyAdmin) {
                    resetViewWhenRestricted()
                    mEmptyView.visibility = View.GONE
                } else {
                    mEmptyImage.run {
                        background = activity?.getDrawable(DrawableRes.wifi_empty_image)
                        mEmptyText.setText(StringRes.wifi_empty_text)
                    }
                    mEmptyView.visibility = View.VISIBLE
                }
            } else {
                mEmptyView.visibility = View.GONE
                preferenceScreen = mainPreferenceScreen
            }
        }
    }

    private fun refreshWhenWifiSwitchChanged(wifiOn: Boolean) {
        WirelessLogUtils.d(TAG, "refreshWhenWifiSwitchChanged, $wifiOn")
        // The switch preference stays disabled while the view model reports the switch as
        // disabled, whatever the Wi-Fi state.
        val isRestricted = viewModel?.getWifiSwitchDisabled()?.value
        if (isRestricted == true) {
            openWlanPreference?.isEnabled = false
        } else {
            openWlanPreference?.isEnabled = wifiOn
        }
        allWifiCategory?.isVisible = wifiOn
        // Turning Wi-Fi off resets the view model, hides the scan action and the connection
        // preference, and drops the pick.
        if (!wifiOn) {
            viewModel?.resetState()
            toolbarMenuManager?.setScanEntryVisible(false)
            connectionPreference?.takeIf {
                savedEntryGroup != null
            }?.also {
                it.isVisible = false
            }
            // An empty key makes the next visible entry count as new, so the list scrolls to the
            // top when Wi-Fi comes back.
            selectedKey = ""
            clearSelectedEntry()
        }
        updateGroupVisibility(savedEntryGroup)
    }

    private fun updateGroupVisibility(group: PreferenceGroup?) {
        group?.also {
            // Example: a group whose only child is the connection preference is shown only when
            // that preference is visible. With two or more children it is shown, and with no
            // children or Wi-Fi off it is hidden.
            if (wifiEnabler?.isChecked == true) {
                if (it.preferenceCount > 1) {
                    it.isVisible = true
                } else if (it.preferenceCount == 1) {
                    connectionPreference?.also { preference ->
                        it.isVisible = preference.isVisible
                    } ?: kotlin.run {
                        it.isVisible = true
                    }
                } else {
                    it.isVisible = false
                }
            } else {
                it.isVisible = false
            }
        }
    }

    private fun updateConnectionSummary(connectedEntry: WifiEntry?) {
        connectedEntry?.also { wifiEntry ->
            connectionPreference?.also {
                // The rank follows the connected state, which orders the connection preference.
                it.setRank(wifiEntry.connectedState)
                when (wifiEntry.connectedState) {
                    WifiEntry.CONNECTED_STATE_CONNECTING -> {
                        it.summary = summaries?.get(COUI_CONNECTING_INDEX)
                    }
                    WifiEntry.CONNECTED_STATE_CONNECTED -> {
                        // The assistant controller gets first say. Only an explicit false builds
                        // the default text, so a null controller leaves the summary untouched.
                        viewModel?.getWlanState(wifiEntry)?.let { state ->
                            val isHandling = assistantController?.updateSummary(it, state)
                            if (isHandling == false) {
                                val summary = summaries?.get(COUI_CONNECTED_INDEX)
                                summary?.run {
                                    val wifiConfigSummary = SettingsUtils.getWifiConfigSummary(it.context, wifiEntry.wifiConfiguration, true)
                                    // The config summary is appended when present. Otherwise state
                                    // 5 shows the error text, and any other state shows the plain
                                    // connected text.
                                    if (!TextUtils.isEmpty(wifiConfigSummary)) {
                                        it.setTintedSummary(summary + wifiConfigSummary)
                                    } else if (state == STATE_WIFI_ERROR) {
                                        it.summary = getString(StringRes.wifi_connection_error)
                                    } else {
                                        it.setTintedSummary(summary)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        it.summary = ""
                    }
                }
            }
            // Runs for any non-null entry, even when connectionPreference is null.
            entryManager.refreshConnectionPreference(connectionPreference)
        }
    }

    private fun showConnectingEntry(wifiEntry: WifiEntry?) {
        // Nothing happens when either the entry or the connection preference is missing.
        wifiEntry ?: return
        (connectionPreference ?: return).run {
            updateWithEntry(wifiEntry)
            setClickListener(requestEntryClickListener)
            setConnectionInfo(summaries?.get(COUI_CONNECTING_INDEX))
            isVisible = true
            // Removing before posting keeps at most one refresh pending, so each new pick restarts
            // the three-second window.
            ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
            ThreadUtils.getUiThreadHandler().postDelayed(refreshRunnable, REFRESH_DELAY)
        }
    }

    private fun showFailingConnectionDialog(alertEvent: AlertInfo?) {
        WirelessLogUtils.d(TAG, "popupFailingConnectionDialog")
        alertEvent?.run {
            // The pick is cleared first, so the pinned "connecting" state does not outlive a
            // failure.
            clearSelectedEntry()
            viewModel?.run {
                assistantController?.run {
                    var entry: WifiEntry? = null
                    // The failing network is looked up by network id among the connected entry and
                    // the current list, and the alert's own entry is used when none matches.
                    getWifiEntries().value?.apply {
                        mutableListOf<WifiEntry>().run {
                            first?.let { info ->
                                add(info)
                            }
                            second?.let { entries ->
                                addAll(entries)
                            }
                            entry = WlanAssistantController.findEntryByNetworkId(this, alertEvent.networkId)
                        }
                    }
                    if (entry == null) {
                        entry = alertEvent.entry
                    }
                    // The dialog's action opens the reset-password screen for that entry with its
                    // WLAN state and then resets the selection.
                    showConnectFailDialog(alertEvent, entry) { _, _ ->
                        val state = getWlanState(entry)
                        WifiEntryNavigator.launchResetPassword(context, entry, state)
                        resetSelection()
                    }
                }
            }
        }
    }

    private fun updateSavedEntry(savedEntry: WifiEntry, group: PreferenceGroup) {
        val cacheKey = savedEntry.key
        val cachedPreference = getCachedPreference(cacheKey) as? OplusWifiEntryPreference
        // A cached preference is reused only when it holds an equal entry, and it is redrawn only
        // if isEntryChanged reports a difference. Otherwise a new saved-entry preference replaces
        // it under the same key.
        if (cachedPreference != null && cachedPreference.wifiEntry == savedEntry) {
            if (WifiPreferenceUtils.isEntryChanged(cachedPreference, savedEntry)) {
                cachedPreference.updateWithEntry(savedEntry)
                cachedPreference.setClickListener(requestEntryClickListener)
            }
        } else {
            removePreference(cacheKey)
            OplusSavedWifiEntryPreference(savedEntry, group.context).also {
                it.setClickListener(requestEntryClickListener)
                it.key = cacheKey
                group.addPreference(it)
            }
        }
    }

    private fun updateSelectedKey() {
        val visibleEntry: OplusConnectionInfoWifiEntryPreference? = connectionPreference?.takeIf {
            it.isVisible
        }
        val previousKey = selectedKey
        val currentKey = visibleEntry?.getCurrentEntry()?.key
        // A hidden connection preference yields a null key, so a hidden preference never triggers
        // the scroll.
        if (!TextUtils.isEmpty(currentKey) && previousKey != currentKey) {
            mListView?.scrollToPosition(0)
        }
        selectedKey = visibleEntry?.getCurrentEntry()?.key
    }

    /**
     * Registered with the system service and held only by a weak reference, so the registration
     * does not keep the fragment alive. Every handler does nothing once the fragment is gone.
     */
    private class WifiMatchCallback(networkRequestDialogFragment: NetworkRequestDialogFragment) : WifiManager.NetworkRequestMatchCallback {
        private val fragmentRef = WeakReference(networkRequestDialogFragment)

        private fun getFragment(): NetworkRequestDialogFragment? {
            return fragmentRef.get()
        }

        override fun onAbort() {
            WirelessLogUtils.d(TAG, "onAbort")
        }

        override fun onMatch(scanResults: MutableList<ScanResult>) {
            getFragment()?.run {
                // In single-network mode, each match rebuilds specifiedConfig from the first
                // result. An empty list leaves the previous config in place.
                if (singleNetworkRequest) {
                    if (scanResults.isNotEmpty()) {
                        getFragment()?.specifiedConfig = DeviceCapability.createWifiConfiguration(null, scanResults[0])
                    } else {
                        WirelessLogUtils.d(TAG, "the third app statement single scanResult but empty")
                    }
                }
            }
            getFragment()?.scanResults = scanResults
        }

        override fun onUserSelectionCallbackRegistration(userSelectionCallback: WifiManager.NetworkRequestUserSelectionCallback) {
            getFragment()?.also {
                it.userSelectionCallback = userSelectionCallback
            }
        }

        override fun onUserSelectionConnectFailure(wifiConfiguration: WifiConfiguration) {
            WirelessLogUtils.d(TAG, "onUserSelectionConnectFailure")
        }

        override fun onUserSelectionConnectSuccess(wifiConfiguration: WifiConfiguration) {
            getFragment()?.activity?.also {
                WirelessLogUtils.d(TAG, "user select wifi to connect success, so finish.")
                // The flag is set before finishing so that onDestroy skips the reject call.
                // Nothing happens when the fragment is gone or detached from its activity.
                getFragment()?.userSelectionDone = true
                it.finish()
            }
        }
    }

    companion object {
        /**
         * Shared by updateConnectionPreference, which uses it as both the cache key and the
         * preference key.
         */
        private const val CONNECTION_PREFERENCE = "key_connection"
        private val KEY_OPEN_WLAN = "key_open_wlan"
        private val KEY_OPEN_WLAN_TITLE = "key_open_wlan_title"
        private val KEY_SAVED_WIFI_ENTRY = "key_saved_wifi_entry"
        private val KEY_ALL_WIFI_ENTRY = "key_all_wifi_entry"
        private const val EXTRA_NETWORK_REQUEST_SINGLE_NETWORK_REQUEST =
            "com.android.settings.wifi.extra.REQUEST_IS_FOR_SINGLE_NETWORK"
        /**
         * UPDATE_DELAY and SCROLL_DISTANCE are passed straight to ListScroller.
         */
        private const val UPDATE_DELAY = 10
        private const val SCROLL_DISTANCE = 600
        /**
         * Delay in milliseconds for postDelayed before refreshRunnable drops a pick that has not
         * connected.
         */
        private const val REFRESH_DELAY = 3000L
        /**
         * COUI_CONNECTING_INDEX and COUI_CONNECTED_INDEX index into the wifi_status string array
         * loaded in onActivityCreated.
         */
        private const val COUI_CONNECTING_INDEX = 2
        private const val COUI_CONNECTED_INDEX = 5
        /**
         * Compared with the value returned by getWlanState when building the connected summary.
         */
        private const val STATE_WIFI_ERROR = 5
        /**
         * Passed to setConnectingEntry for saved and open entries.
         */
        private const val CONNECTING = 2

        // Click types returned by WifiEntryNavigator.getWifiEntryState
        private const val DETAILS = 0
        private const val SAVED = 1
        private const val OPEN = 2
        private const val CONNECTABLE = 3
        private const val ASSISTANT = 4

        /**
         * Passed to the base fragment's constructor.
         */
        private const val NO_CONFIG_WIFI = "no_config_wifi"
        private const val TAG = "WS_WLAN_NetworkRequestDialogFragment"
    }
}
