/*
 * Runs a Wi-Fi settings panel with a Wi-Fi switch, an optional mobile-data switch, a
 * saved-networks group headed by one connection row, and the full network list from the base list
 * fragment. onCreate finds the preferences, and onActivityCreated then builds the enablers,
 * toolbar and assistant controllers and subscribes to the view model's live data. Entry lists
 * arrive through onWifiEntriesUpdated, which rebuilds the saved group from the base class's
 * preference cache and decides what the connection row shows. A tapped entry is held in
 * selectedEntry and shown on that row until a matching connection, a failure, the switch turning
 * off or a delayed refreshRunnable clears it. Each resume picks between the normal screen and an
 * empty restricted one.
 */
package app.wireless.mobiledata

import android.content.Context
import android.content.DialogInterface
import android.net.NetworkInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.valreria.settings.BackupUtils
import app.valreria.settings.BaseWifiListFragment
import app.wifi.AlertInfo
import brand.config.WirelessConfig
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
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
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.customize.wifi.WifiOperatorVdfController
import com.oplus.wirelesssettings.dependent.ProgressCategory
import com.oplus.wirelesssettings.dependent.ProgressCategoryBase
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.wifi.WifiEnabler
import com.oplus.wirelesssettings.wifi.WlanToolbarMenuManager
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.controller.WlanAssistantPreferenceController
import wifi.preference.WifiPreferenceUtils

/**
 * Also receives status bar taps, which scroll the list through a lazily built ListScroller.
 */
class WifiPanelSettings : BaseWifiListFragment("no_config_wifi"), COUIStatusBarResponseUtil.StatusBarClickListener {
    private var mobileDataController: MobileDataEnabler? = null
    private var wifiEnabler: WifiEnabler? = null
    private var summaries: Array<String>? = null
    private var statusBarResponseUtil: COUIStatusBarResponseUtil? = null
    private var listScroller: ListScroller? = null
    private var vdfController: WifiOperatorVdfController? = null

    /**
     * Key of the entry last seen on a visible connection row, which scrollIfKeyChanged compares
     * against; it is emptied when Wi-Fi turns off.
     */
    private var lastKey: String? = null
    /**
     * Entry the user tapped to connect to; while it is non-null, the connection row shows it
     * instead of the real connection, and it is left out of the saved rows.
     */
    private var selectedEntry: WifiEntry? = null
    private var connectionInfoPreference: OplusConnectionInfoWifiEntryPreference? = null
    /**
     * Set when a details page is opened from a row; the next network info update clears it, and if
     * that update reports DISCONNECTED the connection row is reset first.
     */
    private var waitingForDisconnect = false

    private var defaultScreen: PreferenceScreen? = null
    private var mobileDataPreference: COUISwitchLoadingPreference? = null
    private var wifiSwitchPreference: COUISwitchPreference? = null
    private var allWifiCategory: ProgressCategory? = null
    private var savedWifiGroup: PreferenceGroup? = null
    private var wifiTitleGroup: PreferenceGroup? = null
    private var wifiAssistantPreference: Preference? = null
    private var toolbarMenuManager: WlanToolbarMenuManager? = null
    private var assistantController: WlanAssistantController? = null

    /**
     * Attached to every saved and connection row built here; it opens the details page for the
     * row's entry, with the state derived from the row's current entry.
     */
    private val wifiEntryClickListener = object : OplusWifiEntryPreference.EntryClickListener {
        override fun onEntryClicked(entryPreference: OplusWifiEntryPreference?) {
            entryPreference ?: return
            waitingForDisconnect = true
            WifiEntryNavigator.launchDetailsWithState(
                context, entryPreference.wifiEntry,
                WifiEntryNavigator.getWifiEntryState(entryPreference.getCurrentEntry()))
        }
    }

    /**
     * Posted three seconds after showSelectedEntry; it drops the selection, restores the real
     * connection's summary unless that entry is disconnected, and checks whether to scroll. The
     * isAdded check keeps it from touching a detached fragment.
     */
    private val refreshRunnable = Runnable {
        if (isAdded) {
            resetConnectionInfo()
            connectionInfoPreference?.let {
                if (it.getCurrentEntry().connectedState != WifiEntry.CONNECTED_STATE_DISCONNECTED) {
                    updateConnectedPreference(it.getCurrentEntry())
                }
            }
            scrollIfKeyChanged()
        }
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        addPreferencesFromResource(ApPreferenceRes.wifi_panel_settings)
        defaultScreen = getPreferenceScreen()
        val mobileDataPreference = findPreference<COUISwitchLoadingPreference>("mobile_data")
        if (mobileDataPreference != null) {
            // The mobile data switch is kept only when the launching intent's action equals the
            // configured action; otherwise it is hidden and no controller is made, so later
            // mobileDataController calls do nothing.
            if (WirelessConfig.getActionFromConfig(WirelessSettingsApp.getAppContext(), 311) ==
                activity?.intent?.action) {
                mobileDataController = MobileDataEnabler(
                    mobileDataPreference.context, mobileDataPreference)
            } else {
                mobileDataPreference.isVisible = false
            }
        }
        this.mobileDataPreference = mobileDataPreference

        wifiSwitchPreference = findPreference("key_open_wlan")
        wifiAssistantPreference = findPreference("key_wlan_assistant")
        wifiTitleGroup = findPreference("key_open_wlan_title")
        // The saved group starts hidden, and updateGroupVisibility shows it once Wi-Fi is on and
        // the group holds rows.
        savedWifiGroup = findPreference<PreferenceGroup>("key_saved_wifi_entry")
            ?.apply { isVisible = false }
        allWifiCategory = findPreference("key_all_wifi_entry")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        summaries = resources.getStringArray(ArrayRes.wifi_status_summaries)
        activity?.let {
            // The assistant controller needs the view model, so without one every
            // assistantController call below is skipped.
            viewModel?.let { vm ->
                assistantController = WlanAssistantController(it, settingsLifecycle, vm)
                    .also(::setConfigurationChangedListener)
            }

            mToolbar?.let { toolbar ->
                if (!isUiRestricted || isUiRestrictedByOnlyAdmin) {
                    toolbarMenuManager = WlanToolbarMenuManager(it, toolbar, isUiRestricted, this)
                        .apply {
                            inflateDefaultMenu()
                            setupToolbar()
                        }
                }
            }
            // The enabler drives the switch preference and reports each change to
            // refreshWhenWifiSwitchChanged.
            wifiEnabler = WifiEnabler(it, wifiSwitchPreference, settingsLifecycle)
                .apply { setStateListener { enabled -> refreshWhenWifiSwitchChanged(enabled) } }
            statusBarResponseUtil = COUIStatusBarResponseUtil(it)
                .apply { setStatusBarClickListener(this@WifiPanelSettings) }
        }
        viewModel?.run {
            getToolbarMenuState().observe(viewLifecycleOwner) {
                toolbarMenuManager?.setScanEntryVisible(it)
            }
            getFailingConnection().observe(viewLifecycleOwner) {
                showFailingConnectionDialog(it)
            }
            getAssistantRefresh().observe(viewLifecycleOwner) { assistantController?.checkPortal() }
            // The connection summary is refreshed only while no tapped entry is pending, so the
            // connecting text set by showSelectedEntry is not overwritten.
            getConnectionRefreshed().observe(viewLifecycleOwner) { _ ->
                connectionInfoPreference?.let {
                    if (selectedEntry == null) {
                        updateConnectedPreference(it.getCurrentEntry())
                    }
                }
            }
            getNetworkInfo().observe(viewLifecycleOwner) {
                val state = it?.first?.detailedState
                if (waitingForDisconnect && state == NetworkInfo.DetailedState.DISCONNECTED) {
                    resetConnectionInfo()
                }
                waitingForDisconnect = false
            }
            // The disable flag goes to both enablers, and the assistant entry is enabled only when
            // Wi-Fi is checked and not disabled.
            getWifiSwitchDisabled().observe(viewLifecycleOwner) { disabled ->
                mobileDataController?.setDisabledBySatellite(disabled)
                wifiEnabler?.setRestricted(disabled)
                wifiAssistantPreference?.isEnabled =
                    wifiEnabler?.isChecked == true && !disabled
            }
        }
        context?.let { vdfController = WifiOperatorVdfController(it, lifecycle) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending refresh so it cannot fire after the fragment is destroyed.
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        WifiReporter.INSTANCE.reportApCount(context, viewModel?.apCount,
            connectionInfoPreference, wifiEnabler)
        mobileDataController?.resume()
        statusBarResponseUtil?.onResume()
        // Restriction can change while the fragment is paused, so the screen is chosen again on
        // every resume.
        updatePreferenceScreen()
    }

    override fun onPause() {
        super.onPause()
        mobileDataController?.pause()
        statusBarResponseUtil?.onPause()
    }

    override fun onStatusBarClicked() {
        // Responds only while the activity has window focus, and a new scroll is not started while
        // one is still running.
        activity?.takeIf {
            it.hasWindowFocus()
        }?.let {
            if (listScroller == null) {
                listScroller =
                    ListScroller(mListView, HORIZONTAL_STEP, SCROLL_DELAY_TIME)
            }
            listScroller?.takeIf { !it.isRunning }?.startScroll()
        }
    }

    override fun getTitle(): String {
        val actionFromConfig = WirelessConfig.getActionFromConfig(
            WirelessSettingsApp.getAppContext(), 311)
        // Uses the same action comparison as onCreate, so the title matches whether the mobile
        // data switch is shown.
        return if (actionFromConfig == activity?.intent?.action) {
            getString(StringRes.wifi_and_connect)
        } else {
            getString(StringRes.wifi_settings_title)
        }
    }

    override val progressCategory: ProgressCategoryBase?
        get() = allWifiCategory

    /**
     * Entry rows are handled here and always consumed, even when there is no view model; other
     * preferences go to the base class. State codes not listed in the when block do nothing.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference is OplusWifiEntryPreference) {
            viewModel?.let {
                val type = WifiEntryNavigator.getWifiEntryState(preference.getCurrentEntry())
                WirelessLogUtils.logDebugIfEnabled(TAG, "onPreferenceClick, type: $type, " +
                        "title: ${WirelessLogUtils.maskIfEnabled(preference.getCurrentEntry().title)}")
                // The warning dialog takes priority over every state branch and consumes the
                // click.
                vdfController?.run {
                    if (shouldShowVdfWarning(preference.getCurrentEntry())) {
                        showVdfDialog(preference)
                        return true
                    }
                }
                when (type) {
                    // Marks the entry as connecting, remembers it as the selection, then connects
                    // through its saved configuration if it has one.
                    3 -> {
                        it.setConnectingEntry(preference.getCurrentEntry())
                        selectedEntry = preference.wifiEntry
                        val wifiConfig = preference.getCurrentEntry().wifiConfiguration
                        if (wifiConfig != null) {
                            BackupUtils.connectByConfig(preference.context, wifiConfig)
                        }
                    }
                    // Marks the entry as connecting with an extra argument of 2, remembers it, and
                    // connects with no callback.
                    1, 2 -> {
                        it.setConnectingEntry(preference.getCurrentEntry(), 2)
                        selectedEntry = preference.wifiEntry
                        preference.getCurrentEntry().connect(null)
                    }
                    // The portal is handed to the assistant first, and the details page opens only
                    // if the assistant does not handle it; without an assistant controller the
                    // click does nothing.
                    4 -> assistantController?.let { controller ->
                        it.getWlanState(preference.getCurrentEntry()).run {
                            if (!controller.handlePortal(this)) {
                                waitingForDisconnect = true
                                WifiEntryNavigator.launchDetailsWithState(
                                    preference.context, preference.getCurrentEntry(), this)
                            }
                        }
                    }
                    0 -> WifiEntryNavigator.launchConfigure(context, preference.getCurrentEntry())
                }
            }
            return true
        }
        return super.onPreferenceTreeClick(preference)
    }

    override val logTag: String
        get() = TAG

    /**
     * The pair's first value is the current connection and the second the saved entries. Rows are
     * moved into the base class cache first, reused as entries are processed, and whatever is
     * still cached is removed at the end. Example: with B selected and A connected, the row shows
     * B as connecting and A is added to the saved list; once B becomes the connection, the
     * selection clears and the row shows B's real state.
     */
    override fun onWifiEntriesUpdated(wifiPair: Pair<WifiEntry?, List<WifiEntry>?>) {
        val group = savedWifiGroup
        // Without a group or enabler, the rebuild is skipped, but visibility and the entry manager
        // refresh still run.
        if (group != null && wifiEnabler != null) {
            cacheRemoveAllPrefs(group)
            var entries = wifiPair.second
            updateConnectionInfoPreference(wifiPair.first, group)
            val connection = wifiPair.first
            selectedEntry?.let {
                if (connection?.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) {
                    if (connection.key == it.key) {
                        resetConnectionInfo()
                        updateConnectedPreference(connection)
                    } else {
                        showSelectedEntry(it)
                        // plus on a null list yields null, so the connection is appended only when
                        // a saved list exists.
                        entries = entries?.plus(connection)
                    }
                } else {
                    showSelectedEntry(it)
                    if (connection != null) {
                        entries = entries?.plus(connection)
                    }
                }
            } ?: run {
                updateConnectedPreference(connection)
            }
            scrollIfKeyChanged()
            if (!entries.isNullOrEmpty()) {
                for (entry in entries) {
                    // The selected entry is already on the connection row and is skipped, unless
                    // no connection row exists.
                    if (entry.key != selectedEntry?.key || connectionInfoPreference == null) {
                        updateSavedEntryPreference(entry, group)
                    }
                }
            }
            removeCachedPrefs(group)
        }
        updateGroupVisibility(savedWifiGroup)
        entryManager.refreshSavedGroup(savedWifiGroup)
    }

    /**
     * Returns a single controller, for the assistant entry.
     */
    override fun createPreferenceControllers(context: Context): MutableList<AbstractPreferenceController> {
        val controllers = ArrayList<AbstractPreferenceController>()
        controllers.add(WlanAssistantPreferenceController(context))
        return controllers
    }

    /**
     * Callers that want the real summary back call updateConnectedPreference afterwards, because
     * this only blanks the info text, drops the selection and cancels the timer.
     */
    private fun resetConnectionInfo() {
        connectionInfoPreference?.setConnectionInfo("")
        selectedEntry = null
        ThreadUtils.getUiThreadHandler().removeCallbacks(refreshRunnable)
    }

    /**
     * A cached row is reused when its entry equals the given one and is updated only when
     * isEntryChanged reports a difference; a missing row, or one for a different entry, is
     * replaced by a new saved row under the same key.
     */
    private fun updateSavedEntryPreference(entry: WifiEntry, screen: PreferenceGroup) {
        val prefKey = entry.key
        var pref = getCachedPreference(prefKey) as? OplusWifiEntryPreference
        if (pref == null || pref.wifiEntry != entry) {
            removePreference(prefKey)
            pref = OplusSavedWifiEntryPreference(entry, screen.context)
                .apply { setClickListener(wifiEntryClickListener) }
            pref.key = prefKey
            screen.addPreference(pref)
        } else if (WifiPreferenceUtils.isEntryChanged(pref, entry)) {
            pref.updateWithEntry(entry)
            pref.setClickListener(wifiEntryClickListener)
        }
    }

    /**
     * Wi-Fi off means hidden, zero rows means hidden, and two or more rows means shown. With
     * exactly one row, the connection row's visibility decides, and the group is shown when there
     * is no connection row, since that one row is a saved entry.
     */
    private fun updateGroupVisibility(group: PreferenceGroup?) {
        if (group == null) {
            return
        }
        var visible: Boolean
        if (wifiEnabler?.isChecked != true) {
            visible = false
        } else if (group.preferenceCount != 1) {
            visible = group.preferenceCount > 1
        } else {
            visible = connectionInfoPreference?.isVisible ?: true
        }
        group.isVisible = visible
    }

    /**
     * Clears the selection, then looks for the failing network by network id among the current
     * connection and the saved entries, falling back to the alert's own entry. The dialog's click
     * listener opens the reset-password page and clears the view model's selection.
     */
    private fun showFailingConnectionDialog(alerting: AlertInfo?) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "popupFailingConnectionDialog")
        if (alerting == null) {
            return
        }
        resetConnectionInfo()
        viewModel?.let { vm ->
            assistantController?.let { assistant ->
                val allEntries = vm.getWifiEntries().value?.run {
                    val list = ArrayList<WifiEntry>()
                    first?.let { list.add(it) }
                    second?.let { list.addAll(it) }
                    list
                }
                val entry = allEntries?.let {
                    WlanAssistantController.findEntryByNetworkId(it, alerting.networkId)
                } ?: alerting.entry
                assistant.showConnectFailDialog(alerting, entry,
                    DialogInterface.OnClickListener { _, _ ->
                        WifiEntryNavigator.launchResetPassword(
                            context, entry, vm.getWlanState(entry))
                        vm.resetSelection()
                    })
            }
        }
    }

    /**
     * The rank comes from the connected state. While connecting, the summary is the third status
     * string. When connected, the assistant gets the first chance to set a summary; only if it
     * declines is the sixth status string joined with the configuration summary. If that summary
     * is empty, the sixth string is used alone, or the connected string when the Wi-Fi state
     * equals 5. Without an assistant controller, the connected summary is left unchanged.
     */
    private fun updateConnectedPreference(connection: WifiEntry?) {
        connection?.run {
            connectionInfoPreference?.let {
                it.setRank(connectedState)
                when (connectedState) {
                    WifiEntry.CONNECTED_STATE_CONNECTING -> {
                        it.summary = summaries?.get(2)
                    }
                    WifiEntry.CONNECTED_STATE_CONNECTED -> {
                        viewModel?.getWlanState(connection)?.apply {
                            if (assistantController != null &&
                                !assistantController!!.updateSummary(it, this)) {
                                summaries?.get(5)?.let { summary ->
                                    SettingsUtils.getWifiConfigSummary(
                                        it.context, wifiConfiguration, true)?.takeIf {
                                            text -> !TextUtils.isEmpty(text)
                                    }?.let { text ->
                                        it.setTintedSummary(summary + text)
                                    } ?: when {
                                        this != 5 -> {
                                            it.setTintedSummary(summary)
                                        }
                                        else -> {
                                            it.summary = getString(StringRes.wifi_connected_summary)
                                        }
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
            // Runs for any non-null connection, even when no connection row exists.
            entryManager.refreshConnectionPreference(connectionInfoPreference)
        }
    }

    /**
     * Shows the tapped entry on the connection row with the connecting text and starts a 3000 ms
     * timer; if no update resolves the selection by then, refreshRunnable reverts the row.
     */
    private fun showSelectedEntry(entry: WifiEntry?) {
        if (entry == null) {
            return
        }
        connectionInfoPreference?.run {
            updateWithEntry(entry)
            setClickListener(wifiEntryClickListener)
            setConnectionInfo(summaries?.get(2))
            isVisible = true

            ThreadUtils.getUiThreadHandler().run {
                // Removing first keeps at most one pending refresh, so repeated taps push the
                // deadline back instead of queueing several runs.
                removeCallbacks(refreshRunnable)
                postDelayed(refreshRunnable, 3000)
            }
        }
    }

    private fun refreshWhenWifiSwitchChanged(enabled: Boolean) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "refreshWhenWifiSwitchChanged, $enabled")
        // A disabled switch keeps the assistant entry off regardless of the new state.
        if (viewModel?.getWifiSwitchDisabled()?.value == true) {
            wifiAssistantPreference?.isEnabled = false
        } else {
            wifiAssistantPreference?.isEnabled = enabled
        }
        allWifiCategory?.isVisible = enabled
        if (!enabled) {
            viewModel?.resetState()
            toolbarMenuManager?.setScanEntryVisible(false)
            if (connectionInfoPreference != null && savedWifiGroup != null) {
                connectionInfoPreference?.isVisible = false
            }
            // Emptying lastKey makes the next visible connection count as a change, so the list
            // scrolls to the top again.
            lastKey = ""
            resetConnectionInfo()
        }
        updateGroupVisibility(savedWifiGroup)
    }

    /**
     * A row found in the cache is updated and shown; a new one is built and added only when a
     * connection exists, and a null connection hides any row found. The field then holds whatever
     * was found or built, so it can become null.
     */
    private fun updateConnectionInfoPreference(connection: WifiEntry?, screen: PreferenceGroup) {
        var preference = getCachedPreference(KEY_WIFI_CONNECTION) as?
                OplusConnectionInfoWifiEntryPreference
        if (connection != null) {
            if (preference == null) {
                preference = OplusConnectionInfoWifiEntryPreference(connection, screen.context)
                    .apply {
                        key = KEY_WIFI_CONNECTION
                        setClickListener(wifiEntryClickListener)
                        screen.addPreference(this)
                    }
            } else {
                preference.updateWithEntry(connection)
                preference.setClickListener(wifiEntryClickListener)
                preference.isVisible = true
            }
        } else {
            preference?.isVisible = false
        }
        connectionInfoPreference = preference
    }

    /**
     * A restricted screen is replaced with an empty one: admin-only restriction adds a lone switch
     * and hides the empty view, and other restriction shows the restricted image and text. Without
     * restriction, the screen saved in onCreate comes back.
     */
    private fun updatePreferenceScreen() {
        val activity = activity ?: return
        if (isRestricted) {
            preferenceScreen = preferenceManager.createPreferenceScreen(activity)
            if (isUiRestrictedByOnlyAdmin) {
                resetViewWhenRestricted()
                mEmptyView.visibility = View.GONE
            } else {
                mEmptyImage.background = getActivity()?.getDrawable(DrawableRes.img_empty_restricted)
                mEmptyText.setText(StringRes.wifi_restricted_empty_text)
                mEmptyView.visibility = View.VISIBLE
            }
        } else {
            mEmptyView.visibility = View.GONE
            preferenceScreen = defaultScreen
        }
    }

    /**
     * Scrolls to the top when the visible connection row has a non-empty key that differs from
     * lastKey. Example: lastKey A and the row now showing B scrolls, then lastKey becomes B; a
     * hidden or missing row sets it to null, so A appearing again scrolls once more.
     */
    private fun scrollIfKeyChanged() {
        connectionInfoPreference
            ?.run { takeIf {
                it.isVisible }?.getCurrentEntry() }
            ?.key?.takeIf { !TextUtils.isEmpty(it) && lastKey != it }
            ?.let { mListView?.scrollToPosition(0) }

        lastKey = connectionInfoPreference?.takeIf { it.isVisible }?.getCurrentEntry()?.key
    }

    /**
     * Adds a standalone switch whose title and checked state are copied from the enabler at this
     * moment.
     */
    override fun resetViewWhenRestricted() {
        val res = activity ?: return
        preferenceScreen.addPreference(COUISwitchPreference(res).apply {
            setTitle(StringRes.wifi_switch_title)
            wifiEnabler?.let { isChecked = it.isChecked }
        })
    }

    companion object {
        private const val TAG = "WS_WLAN_OplusWifiPanelSettings"
        private const val KEY_WIFI_CONNECTION = "key_connection"
        /**
         * Both values are passed unchanged to ListScroller in onStatusBarClicked.
         */
        private const val SCROLL_DELAY_TIME = 600
        private const val HORIZONTAL_STEP = 10
    }
}
