/*
 * Shows the Wi-Fi settings screen: a Wi-Fi switch, an assistant entry, a saved-networks group
 * topped by one connection-info preference, and a category listing all networks. onCreate looks up
 * the preferences and onActivityCreated builds the controllers and the WifiEnabler and subscribes
 * to viewModel LiveData, so those handlers only run after both. onWifiEntriesUpdated rebuilds the
 * saved group from each connected-entry and list update. A tapped entry is stored in
 * connectingEntry and shown as connecting (the fake connection) until that entry is reported
 * connected, a failure dialog opens, a disconnect follows the details page, Wi-Fi is switched off,
 * or a three-second timeout fires. connectingEntry, connectionInfoPreference and currentEntryKey
 * are shared by nearly every method.
 */
package app.valreria.settings

import wifi.DeviceCapability

import android.content.Context
import android.net.NetworkInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.wifi.AlertInfo
import com.android.settingslib.RestrictedSwitchPreference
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
import com.oplus.wirelesssettings.dependent.ProgressCategoryBase
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.WifiEnabler
import com.oplus.wirelesssettings.wifi.WlanToolbarMenuManager
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.controller.WlanAssistantPreferenceController
import wifi.NetShareManager
import wifi.config.QrCodeResultHandler
import wifi.preference.WifiPreferenceUtils

class WifiSettingsFragment : BaseWifiListFragment("no_config_wifi"),
    COUIStatusBarResponseUtil.StatusBarClickListener {

    companion object {
        private const val LOG_TAG = "WS_WLAN_OplusWifiSettings"

        private const val KEY_OPEN_WLAN: String = "key_open_wlan"
        private const val KEY_WLAN_ASSISTANT: String = "key_wlan_assistant"
        private const val KEY_OPEN_WLAN_TITLE: String = "key_open_wlan_title"
        private const val KEY_SAVED_WIFI_ENTRY: String = "key_saved_wifi_entry"
        private const val KEY_ALL_WIFI_ENTRY: String = "key_all_wifi_entry"
        private const val KEY_CONNECTION_INFO: String = "key_connection"

        /**
         * How long the connecting display lasts with no matching connected entry; each
         * showFakeConnection call restarts this timer.
         */
        private const val CONNECTING_STATE_RESET_MILLIS: Long = 3000
    }

    private var autoScroller: ListScroller? = null
    private var wlanAssistantController: WlanAssistantController? = null
    private var operatorVdfController: WifiOperatorVdfController? = null
    private var statusBarResponseUtil: COUIStatusBarResponseUtil? = null
    private var toolbarMenuManager: WlanToolbarMenuManager? = null
    private var wifiEnabler: WifiEnabler? = null

    private var allWifiCategory: ProgressCategory? = null
    private var wifiSwitchPreference: COUISwitchPreference? = null
    private var wlanAssistantPreference: Preference? = null
    private var openWlanTitleGroup: PreferenceGroup? = null
    private var savedWifiGroup: PreferenceGroup? = null
    private var originalScreen: PreferenceScreen? = null

    /**
     * One instance is attached to every saved-entry and connection-info preference this fragment
     * creates, so all of them open the details page the same way.
     */
    private val entryClickListener3: WifiEntryClickListener = WifiEntryClickListener()
    private var connectionInfoPreference: OplusConnectionInfoWifiEntryPreference? = null
    /**
     * Key of the entry in the visible connection-info preference after the last update, used to
     * detect a newly connected network and scroll to the top.
     */
    private var currentEntryKey: String? = null
    /**
     * Entry the user asked to connect to; while it is non-null the connection-info preference
     * shows it instead of the real connection, and it is left out of the saved list.
     */
    private var connectingEntry: WifiEntry? = null

    // ends the fake connecting state shown for a clicked entry
    private val resetRunnable = Runnable {
        refreshConnectionState()
    }

    /**
     * Created on first use, which happens only in the state-0 click branch.
     */
    private val helper: NetShareManager by lazy {
        NetShareManager()
    }

    /**
     * Loaded in onActivityCreated, so before that every summaries?.get call returns null; only
     * indexes 2 and 5 are read.
     */
    private var summaries: Array<String>? = null

    // set when the details page is opened; a following disconnect resets the fake connection
    private var disconnectPending = false

    /**
     * Rebuild order matters: cache the old preferences, update connection info, choose between the
     * real and the pending connection, update the key, re-add entries, then drop leftovers.
     * Example: A is connected with state 2 and the user taps B, so B is shown as connecting and A
     * is appended to the list to stay visible as a saved row; when B itself arrives connected, the
     * fake connection is reset and the real summary is shown.
     */
    override fun onWifiEntriesUpdated(result: Pair<WifiEntry?, List<WifiEntry>?>) {
        val group = savedWifiGroup
        if (group != null && wifiEnabler != null) {
            // Pairs with removeCachedPrefs below; preferences fetched in between with
            // getCachedPreference are reused, and the rest are removed.
            cacheRemoveAllPrefs(group)

            val entries = result.second
            var updateEntriesList: List<WifiEntry>? = entries

            val connectedEntry = result.first
            updateConnectionInfoPreference(connectedEntry, group)
            val pendingEntry = connectingEntry
            if (pendingEntry == null) {
                updateConnectionSummary(connectedEntry)
            } else if (connectedEntry == null ||
                connectedEntry.connectedState != 2) {
                    showFakeConnection(pendingEntry)
                    if (connectedEntry != null) updateEntriesList = updateEntriesList?.plus(connectedEntry)
            } else {
                // The connection the user asked for has completed, so the real state replaces the
                // connecting display.
                if (connectedEntry.key == pendingEntry.key) {
                    resetFakeConnection()
                    updateConnectionSummary(connectedEntry)
                } else {
                    showFakeConnection(pendingEntry)
                    updateEntriesList = updateEntriesList?.plus(connectedEntry)
                }
            }
            updateCurrentEntryKey()

            updateEntriesList?.let {
                it.forEach { entry ->
                    if (entry.key != connectingEntry?.key || connectionInfoPreference == null) {
                        updateSavedPreference(entry, group)
                    }
                }
            }
            removeCachedPrefs(group)
        }
        // Runs even when the group or enabler is missing; updateGroupVisibility returns early on a
        // null group.
        updateGroupVisibility(savedWifiGroup)

        entryManager.refreshSavedGroup(savedWifiGroup)
    }

    /**
     * Entry taps are routed by the number from WifiEntryNavigator.getWifiEntryState and are always
     * consumed, even with no viewModel; the operator warning check comes first and, when it
     * applies, stops any connect.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference is OplusWifiEntryPreference) {
            val model = viewModel ?: return true
            val state = WifiEntryNavigator.getWifiEntryState(preference.getCurrentEntry())
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onPreferenceClick, type: " +
                    "$state, title: ${WirelessLogUtils.maskIfEnabled(preference.getCurrentEntry().title)}")

            val controller = operatorVdfController
            if (controller?.shouldShowVdfWarning(preference.getCurrentEntry()) == true) {
                controller.showVdfDialog(preference)
                return true
            }
            when (state) {
                // Marks the entry as connecting with the extra argument 2, records it as pending
                // and connects with no callback.
                1, 2 -> {
                    val entry = preference.wifiEntry
                    model.setConnectingEntry(preference.getCurrentEntry(), 2)
                    connectingEntry = entry
                    preference.getCurrentEntry().connect(null)
                }

                // Connects through the saved configuration; if there is none nothing connects, but
                // the entry is still recorded as pending until the timeout or an update clears it.
                3 -> {
                    model.setConnectingEntry(preference.getCurrentEntry())
                    connectingEntry = preference.wifiEntry
                    preference.getCurrentEntry().wifiConfiguration?.let {
                        BackupUtils.connectByConfig(preference.context, it)
                    }
                }

                // Only a successful net-share attempt records a pending entry; otherwise the
                // configure screen opens and nothing is marked as connecting.
                0 -> {
                    if (helper.tryConnectByNetShare(preference.getCurrentEntry())) {
                        model.setConnectingEntry()
                        connectingEntry = preference.wifiEntry
                    } else {
                        WifiEntryNavigator.launchConfigure(
                            context, preference.getCurrentEntry())
                    }
                }

                // Details open only when the assistant controller exists, a wlan state is known
                // and handlePortal returns false; disconnectPending lets a disconnect that follows
                // reset the connecting display.
                4 -> {
                    val assistantController = wlanAssistantController
                    if (assistantController != null) {
                        val supportCustomize = model.getWlanState(preference.getCurrentEntry())
                        if (supportCustomize != null &&
                            !assistantController.handlePortal(supportCustomize)) {
                            disconnectPending = true
                            // Wlan state 3 or 4 sets the flag passed to launchDetails.
                            val isCarrierWifi = supportCustomize == 4 || supportCustomize == 3
                            WifiEntryNavigator.launchDetails(context,
                                preference.getCurrentEntry(), isCarrierWifi)
                        }
                    }
                }
            }

            return true
        }

        return super.onPreferenceTreeClick(preference)
    }

    private fun refreshWhenWifiSwitchChanged(isEnable: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "refreshWhenWifiSwitchChanged, $isEnable")
        val model = viewModel
        // A temporary disable from the viewModel overrides isEnable for the assistant preference.
        val isSwitchTemporaryDisabled = model?.getWifiSwitchDisabled()?.value == true
        if (isSwitchTemporaryDisabled) {
            wlanAssistantPreference?.isEnabled = false
        } else {
            wlanAssistantPreference?.isEnabled = isEnable
        }

        allWifiCategory?.isVisible = isEnable
        // Switching off clears the viewModel state, hides the scan menu entry and connection info,
        // and drops any pending connection.
        if (!isEnable) {
            model?.resetState()
            toolbarMenuManager?.setScanEntryVisible(false)
            connectionInfoPreference?.let {
                if (savedWifiGroup != null) {
                    it.isVisible = false
                }
            }
            // Any later non-empty key differs from this value, so the first connection after Wi-Fi
            // returns scrolls the list to the top.
            currentEntryKey = ""
            resetFakeConnection()
        }
        updateGroupVisibility(savedWifiGroup)
    }

    /**
     * Clears the connecting text, the pending entry and the queued timeout together; with nothing
     * pending it only clears the text.
     */
    private fun resetFakeConnection() {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "resetFakeConnection")
        connectionInfoPreference?.setConnectionInfo("")
        connectingEntry = null
        ThreadUtils.getUiThreadHandler().removeCallbacks(resetRunnable)
    }

    /**
     * A cached preference is reused only if its wifiEntry equals this entry, and is then refreshed
     * only when isEntryChanged reports a difference; otherwise the old one is removed and a new
     * saved-entry preference is added under the same key.
     */
    private fun updateSavedPreference(entry: WifiEntry, group: PreferenceGroup) {
        val key: String = entry.key
        var wrapper: OplusWifiEntryPreference? = getCachedPreference(key) as? OplusWifiEntryPreference
        if (wrapper == null || wrapper.wifiEntry != entry) {
            removePreference(key)
            wrapper = OplusSavedWifiEntryPreference(entry, group.context)
            wrapper.setClickListener(entryClickListener3)
            wrapper.key = key
            group.addPreference(wrapper)
        } else if (WifiPreferenceUtils.isEntryChanged(wrapper, entry)) {
            wrapper.updateWithEntry(entry)
            wrapper.setClickListener(entryClickListener3)
        }
    }

    /**
     * A single preference under KEY_CONNECTION_INFO is created for the first connected entry, then
     * updated and re-shown on later calls; a null entry only hides it. The result is stored in the
     * field, which stays null until one has been created.
     */
    private fun updateConnectionInfoPreference(entry: WifiEntry?,
                                               group: PreferenceGroup) {
        // Create/update connection info preference
        var connectionInfoPreference = getCachedPreference(KEY_CONNECTION_INFO)
                as? OplusConnectionInfoWifiEntryPreference
        if (entry != null) {
            if (connectionInfoPreference == null) {
                connectionInfoPreference = OplusConnectionInfoWifiEntryPreference(
                    entry, group.context
                )
                connectionInfoPreference.key = KEY_CONNECTION_INFO
                connectionInfoPreference.setClickListener(entryClickListener3)
                group.addPreference(connectionInfoPreference)
            } else {
                connectionInfoPreference.updateWithEntry(entry)
                connectionInfoPreference.setClickListener(entryClickListener3)
                connectionInfoPreference.isVisible = true
            }
        } else {
            connectionInfoPreference?.isVisible = false
        }
        this.connectionInfoPreference = connectionInfoPreference
    }

    /**
     * Only a visible connection-info preference supplies a key. Example: previous key A and new
     * key B scrolls to position 0; a new key of null does not scroll but still overwrites the
     * stored key.
     */
    private fun updateCurrentEntryKey() {
        // only a visible connection info preference counts
        val preference: OplusWifiEntryPreference? = connectionInfoPreference?.takeIf {
            it.isVisible
        } ?: run {
            null
        }

        val lastEntryKey = currentEntryKey
        val currentEntryKey = preference?.getCurrentEntry()?.key
        if (!TextUtils.isEmpty(currentEntryKey) && lastEntryKey != currentEntryKey) {
            // scroll to topmost if the connected entry changed
            mListView?.scrollToPosition(0)
        }

        this.currentEntryKey = preference?.getCurrentEntry()?.key
    }

    /**
     * Runs on every resume. Under restriction the screen becomes an empty one: admin-only
     * restriction adds a switch through resetViewWhenRestricted and hides the empty view, while
     * other restrictions show the restricted image and text. Otherwise the screen built in
     * onCreate is restored.
     */
    private fun updatePreferenceScreen() {
        val context = activity ?: return
        if (isRestricted) {
            preferenceScreen = preferenceManager.createPreferenceScreen(context)
            if (isUiRestrictedByOnlyAdmin) {
                resetViewWhenRestricted()
                mEmptyView.visibility = View.GONE
            } else {
                mEmptyImage.background = context.getDrawable(DrawableRes.restricted_empty_image)
                mEmptyText.setText(StringRes.restricted_empty_text)
                mEmptyView.visibility = View.VISIBLE
            }
        } else {
            mEmptyView.visibility = View.GONE
            preferenceScreen = originalScreen
        }
    }

    /**
     * Switch off hides the group. With it on, two or more children show it, none hides it, and
     * exactly one follows the connection-info visibility, or shows it when that preference does
     * not exist; for example, a group holding only a hidden connection-info preference stays
     * hidden.
     */
    private fun updateGroupVisibility(group: PreferenceGroup?) {
        if (group == null) {
            return
        }

        if (wifiEnabler?.isChecked == true) {
            if (group.preferenceCount > 1) {
                group.isVisible = true
            } else if (group.preferenceCount == 1) {
                group.isVisible = connectionInfoPreference?.isVisible ?: true
            } else {
                group.isVisible = false
            }
        } else {
            group.isVisible = false
        }
    }

    /**
     * Runs from resetRunnable after the timeout; the isAdded check stops it from touching a
     * fragment that is no longer attached. The summary is then rebuilt from the entry the
     * connection-info preference currently holds, unless that entry's state is 0.
     */
    private fun refreshConnectionState() {
        if (!isAdded) return
        resetFakeConnection()

        connectionInfoPreference?.let {
            val connectingEntry: WifiEntry = it.getCurrentEntry()
            val connectedState: Int = connectingEntry.connectedState
            if (connectedState != 0) {
                updateConnectionSummary(connectingEntry)
            }
        }
        updateCurrentEntryKey()
    }

    private fun onFailingConnection(alertInfo: AlertInfo?) {
        showFailingConnectionDialog(alertInfo)
    }

    private fun onAssistantRefresh(isChanged: Boolean?) {
        wlanAssistantController?.checkPortal()
    }

    /**
     * The isChanged value is ignored; the summary is refreshed only while no pending connection is
     * shown.
     */
    private fun onConnectionRefreshed(isChanged: Boolean?) {
        val preference = connectionInfoPreference ?: return
        if (connectingEntry == null) {
            // only refresh when no connection attempt is being shown
            updateConnectionSummary(preference.getCurrentEntry())
        }
    }

    /**
     * The flag is cleared by the first network update whatever its state. Example: after the
     * details page opens, DISCONNECTED resets the connecting display, while CONNECTED only clears
     * the flag.
     */
    private fun onNetworkStateChanged(info: Pair<NetworkInfo?, *>?) {
        val networkInfo: NetworkInfo? = info?.first
        val detailedState = networkInfo?.detailedState
        if (disconnectPending
            && detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
            resetFakeConnection()
        }
        disconnectPending = false
    }

    /**
     * The assistant entry is enabled only when the switch is checked and the switch is not
     * disabled.
     */
    private fun onWifiEnabledChanged(isDisable: Boolean) {
        wifiEnabler?.setRestricted(isDisable)
        wlanAssistantPreference?.isEnabled = wifiEnabler?.isChecked == true && !isDisable
    }

    private fun onToolbarMenuUpdated(state: Boolean) {
        toolbarMenuManager?.setScanEntryVisible(state)
    }

    private fun onWifiSwitchChanged(isEnable: Boolean) {
        refreshWhenWifiSwitchChanged(isEnable)
    }

    /**
     * The pending connection is reset before the dialog. The failing entry is looked up by network
     * id among the connected entry and the list entries, falling back to alertInfo.entry. The
     * dialog's button opens the reset-password page with that entry's wlan state, then clears the
     * selection.
     */
    private fun showFailingConnectionDialog(alertInfo: AlertInfo?) {
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "popupFailingConnectionDialog")
        if (alertInfo == null) return
        resetFakeConnection()
        val model = viewModel ?: return
        val assistantController = wlanAssistantController ?: return
        val entries = model.getWifiEntries().value
        val failEntry: WifiEntry? = (if (entries != null) {
            WlanAssistantController.findEntryByNetworkId(
                buildList<WifiEntry> {
                    entries.first?.let { it1 -> this += it1 }
                    entries.second?.let { it1 -> this += it1 }
                }, alertInfo.networkId)
        } else {
            null
        }) ?: alertInfo.entry

        assistantController.showConnectFailDialog(alertInfo, failEntry) { _, _ ->
            val index = model.getWlanState(failEntry)
            WifiEntryNavigator.launchResetPassword(context, failEntry, index)
            model.resetSelection()
        }
    }

    /**
     * The preference rank is set to the connected state. State 1 shows summaries[2], state 2 is
     * described below, and any other state clears the summary. The return@let exits stop only the
     * summary work, so entryManager is refreshed for every non-null entry.
     */
    private fun updateConnectionSummary(connectedEntry: WifiEntry?) {
        if (connectedEntry != null) {
            connectionInfoPreference?.let { preference ->
                preference.setRank(connectedEntry.connectedState)
                WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "mCurrentConnectState = ${preference.getRank()}")
                when (connectedEntry.connectedState) {
                    1 -> {
                        preference.setSummary(summaries?.get(2))
                    }

                    // If the assistant controller writes the summary, nothing else is set.
                    // Otherwise summaries[5] is joined with the config summary; for example, an
                    // empty config text with type 1 shows summaries[5] alone, and with type 5
                    // shows the fallback string.
                    2 -> {
                        val model = viewModel ?: return@let
                        val type = model.getWlanState(connectedEntry) ?: return@let
                        val assistantController = wlanAssistantController ?: return@let
                        if (assistantController.updateSummary(preference, type)) {
                            return@let
                        }
                        val base = summaries?.get(5) ?: return@let

                        val text = SettingsUtils.getWifiConfigSummary(
                            preference.context, connectedEntry.wifiConfiguration, true)
                        when {
                            !TextUtils.isEmpty(text) -> preference.setTintedSummary(base + text)
                            type != 5 -> preference.setTintedSummary(base)
                            else -> preference.setSummary(getString(StringRes.wifi_connected_fallback_summary))
                        }
                    }

                    else -> {
                        preference.setSummary("")
                    }
                }
            }

            entryManager.refreshConnectionPreference(connectionInfoPreference)
        }
    }

    /**
     * The pending entry is shown in the existing connection-info preference with summaries[2] as
     * its connection info; nothing happens if that preference has not been created yet.
     */
    private fun showFakeConnection(connectingEntry: WifiEntry?) {
        val entry = connectingEntry ?: return
        val preference = connectionInfoPreference ?: return
        preference.updateWithEntry(entry)
        preference.setClickListener(entryClickListener3)
        preference.setConnectionInfo(summaries?.get(2))
        preference.isVisible = true

        // run is Kotlin's scope function here, not Handler.post, so both calls execute at once;
        // removing first keeps a single queued reset, timed from the latest click.
        ThreadUtils.getUiThreadHandler().run {
            removeCallbacks(resetRunnable)
            postDelayed(resetRunnable, CONNECTING_STATE_RESET_MILLIS)
        }
    }

    /**
     * Opens details for the preference's entry and sets disconnectPending; the flag is true only
     * for wlan state 3 or 4 and false when the state is unknown.
     */
    private inner class WifiEntryClickListener: OplusWifiEntryPreference.EntryClickListener {
        override fun onEntryClicked(pref: OplusWifiEntryPreference?) {
            pref ?: return
            disconnectPending = true
            val enableHotSpot = viewModel?.getWlanState(pref.getCurrentEntry())?.let {
                    it == 4
                            || it == 3
            } ?: false
            WifiEntryNavigator.launchDetails(context, pref.wifiEntry, enableHotSpot)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        addPreferencesFromResource(ApPreferenceRes.wifi_settings_preferences)

        originalScreen = preferenceScreen
        wifiSwitchPreference = findPreference(KEY_OPEN_WLAN)
        wlanAssistantPreference = findPreference(KEY_WLAN_ASSISTANT)
        openWlanTitleGroup = findPreference(KEY_OPEN_WLAN_TITLE)
        // Hidden until the first entries update or switch change decides its visibility.
        savedWifiGroup = findPreference<PreferenceGroup>(KEY_SAVED_WIFI_ENTRY)?.also {
            it.isVisible = false
        }
        allWifiCategory = findPreference(KEY_ALL_WIFI_ENTRY)
    }

    /**
     * Summaries are loaded before anything that can display them. The assistant controller is
     * built only when there is a viewModel, and the toolbar menu only when the UI is unrestricted
     * or restricted only by an admin. Switch changes are forwarded to
     * refreshWhenWifiSwitchChanged, and the observers are bound to the view lifecycle.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        summaries = resources.getStringArray(ArrayRes.wifi_status_summaries)

        activity?.let {
            viewModel?.let { model ->
                val lifecycle = settingsLifecycle
                val assistantController = WlanAssistantController(it, lifecycle, model)
                wlanAssistantController = assistantController
                setConfigurationChangedListener(assistantController)
            }

            mToolbar?.let { toolbar ->
                if (!isUiRestricted || isUiRestrictedByOnlyAdmin) {
                    toolbarMenuManager = WlanToolbarMenuManager(
                        it, toolbar, isUiRestricted, this)
                        .apply {
                            inflateDefaultMenu()
                            inflateConnectedMenu()
                            setupToolbar()
                        }
                }
            }

            wifiEnabler = WifiEnabler(it, wifiSwitchPreference, settingsLifecycle)
                .apply {
                    setStateListener {
                        enabled: Boolean -> onWifiSwitchChanged(enabled)
                    }
                }

            statusBarResponseUtil = COUIStatusBarResponseUtil(it).apply {
                setStatusBarClickListener(this@WifiSettingsFragment)
            }
        }

        viewModel?.let {
            it.getToolbarMenuState().observe(getViewLifecycleOwner(), this::onToolbarMenuUpdated)
            it.getFailingConnection().observe(getViewLifecycleOwner(), this::onFailingConnection)
            it.getAssistantRefresh().observe(getViewLifecycleOwner(), this::onAssistantRefresh)
            it.getConnectionRefreshed().observe(getViewLifecycleOwner(), this::onConnectionRefreshed)
            it.getNetworkInfo().observe(getViewLifecycleOwner(), this::onNetworkStateChanged)
            it.getWifiSwitchDisabled().observe(getViewLifecycleOwner(), this::onWifiEnabledChanged)
        }

        QrCodeResultHandler(context).handle(activity?.intent)

        context?.let {
           operatorVdfController = WifiOperatorVdfController(it, lifecycle)
        }

        // The launching intent's sim_lock_mode extra, false when absent, is passed to
        // DeviceCapability.setSimLockMode.
        DeviceCapability.setSimLockMode(IntentUtils.getBooleanExtra(activity?.intent, "sim_lock_mode", false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a queued reset so it cannot fire after the fragment is destroyed.
        ThreadUtils.getUiThreadHandler().removeCallbacks(resetRunnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        statusBarResponseUtil?.onPause()
    }

    override fun onResume() {
        // Reports the access-point count, resumes status-bar handling, then re-evaluates
        // restriction since it can change while paused.
        super.onResume()
        WifiReporter.INSTANCE.reportApCount(context, viewModel?.apCount,
            connectionInfoPreference, wifiEnabler)
        statusBarResponseUtil?.onResume()
        updatePreferenceScreen()
    }

    override fun onStatusBarClicked() {
        // Scrolls only while the window has focus, creating the scroller on the first tap and
        // skipping taps while a scroll is still running.
        if (activity?.hasWindowFocus() == true) {
            if (autoScroller == null) {
                autoScroller = ListScroller(mListView, 10, 600)
            }
            autoScroller?.takeIf { !it.isRunning() }?.startScroll()
        }
    }

    /**
     * The base class receives the all-networks category as its progress category.
     */
    override val progressCategory: ProgressCategoryBase?
        get() = allWifiCategory

    override val logTag: String
        get() = LOG_TAG

    override fun getTitle(): String {
        return getString(StringRes.wifi_settings_title)
    }

    override fun createPreferenceControllers(context: Context): List<AbstractPreferenceController> {
        val controllers: MutableList<AbstractPreferenceController> = ArrayList()
        controllers.add(WlanAssistantPreferenceController(context))
        return controllers
    }

    /**
     * Adds a switch mirroring the enabler's state; it is marked as disabled by admin only when
     * there is an enabler and the activity is embedded.
     */
    override fun resetViewWhenRestricted() {
        activity?.let {
            RestrictedSwitchPreference(it).also { pref ->
                pref.setTitle(StringRes.wifi_switch_title)
                wifiEnabler?.let { enabler ->
                    pref.isChecked = enabler.isChecked
                    if (CommonUtils.isActivityEmbedded(it)) {
                        pref.setDisabledByAdmin()
                    }
                }
                preferenceScreen.addPreference(pref)
            }
        }
    }
}
