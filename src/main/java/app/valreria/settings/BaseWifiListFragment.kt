/*
 * Keeps a Wi-Fi list screen in step with a WifiViewModel. onCreate obtains and sets up the view
 * model, and onActivityCreated builds the add-network and empty-list rows and observes scan state,
 * entry lists and connection info. Each new entry list goes through refreshWifiEntry, which posts
 * one message to a main-thread handler. The handler holds the message back while the list scrolls,
 * then rebuilds the progress category in refreshWifiEntryImmediately. Unsaved entries become rows
 * here, and saved and Passpoint entries are handed to subclasses through onListEntries and
 * onWifiEntriesUpdated.
 */
package app.valreria.settings

import android.content.Context
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.android.settings.dashboard.RestrictedDashboardFragment
import com.android.settingslib.wifi.WifiEnterpriseRestrictionUtils
import com.android.wifitrackerlib.PasspointWifiEntry
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.settingslib.wifi.OplusWifiEntryPreference
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.dependent.ProgressCategoryBase
import com.oplus.wirelesssettings.dependent.ViewModelFactory
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WifiReporter
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.widget.PrimaryColorPreference
import wifi.MobileDataController
import wifi.preference.WifiPreferenceUtils

abstract class BaseWifiListFragment(restrictionKey: String) : RestrictedDashboardFragment(restrictionKey), Preference.OnPreferenceClickListener {
    protected var addNetworkPreference: COUIPreference? = null
        private set
    private var context: Context? = null
    protected var emptyListPreference: COUIPreference? = null
        private set
    protected val entryManager = MobileDataController()
    /**
     * Runs on the main looper so rows change on the UI thread. While the list scrolls, the refresh
     * is re-posted after SCROLLING_DELAY_MILLIS, and again each time it fires mid-scroll. A copy
     * is posted because the looper recycles the original message once handleMessage returns.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            if (message.what == MSG_REFRESH_ENTRY) {
                if (isListScrolling) {
                    WirelessLogUtils.logDebugIfEnabled(logTag, "handleMessage, mIsListOnScrolling, delay")
                    sendMessageDelayed(Message.obtain(message), SCROLLING_DELAY_MILLIS)
                    return
                }
                refreshWifiEntryImmediately(message.obj as? Pair<WifiEntry?, List<WifiEntry>?>)
            }
        }
    }
    protected var isListScrolling = false
    protected var isRestricted = false
        private set
    protected var viewModel: WifiViewModel? = null
        private set
    /**
     * When true, the next refreshWifiEntry posts at once and clears the flag. It is set again in
     * onCreate, in onResume and when the connection reaches CONNECTED or DISCONNECTED; until then,
     * updates wait WIFI_ENTRY_DELAY_MILLIS.
     */
    private var refreshReady = true
    private val scrollListener: RecyclerView.OnScrollListener = ScrollListener()
    protected val entryClickListener: OplusWifiEntryPreference.EntryClickListener =
        object : OplusWifiEntryPreference.EntryClickListener {
            override fun onEntryClicked(preference: OplusWifiEntryPreference?) {
                WifiEntryNavigator.launchDetails(getContext(), preference?.wifiEntry)
            }
        }

    /**
     * Dragging also turns off the loading indicator, and enableBaseCategory will not turn it back
     * on until the state returns to idle.
     */
    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> isListScrolling = false
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    disableBaseCategory()
                    isListScrolling = true
                }
                RecyclerView.SCROLL_STATE_SETTLING -> isListScrolling = true
            }
        }
    }

    abstract val progressCategory: ProgressCategoryBase?

    open fun shouldShowAddNetwork(): Boolean {
        return true
    }

    /**
     * A null result means refreshWifiEntryImmediately never adds the row. This must run after
     * onCreate has set context, which holds when it is called from onActivityCreated.
     */
    private fun createAddNetworkPreference(): COUIPreference? {
        if (!shouldShowAddNetwork()) {
            return null
        }
        val preference = PrimaryColorPreference(context!!)
        preference.setShowDivider(false)
        preference.setTitle(StringRes.add_network)
        preference.key = ADD_NETWORK_KEY
        preference.onPreferenceClickListener = this
        return preference
    }

    /**
     * The row is disabled, so it shows its text but cannot be clicked. Returning null means no
     * empty-list row is ever shown.
     */
    private fun createEmptyListPreference(): COUIPreference? {
        if (!shouldShowEmptyList()) {
            return null
        }
        val preference = COUIPreference(context)
        preference.setTitle(StringRes.empty_list)
        preference.key = EMPTY_PREFERENCE_KEY
        preference.isEnabled = false
        return preference
    }

    private fun enableBaseCategory() {
        if (!isListScrolling) {
            val progressCategory = this.progressCategory
            if (progressCategory != null) {
                progressCategory.setLoading(true)
            }
        }
    }

    /**
     * Toggling the category's switch restarts scanning by stopping and then starting the scan on
     * the view model.
     */
    private fun bindBaseSwitch() {
        val progressCategory = this.progressCategory
        if (progressCategory != null) {
            progressCategory.setOnCheckedListener { _, _ ->
                viewModel?.stopScan()
                viewModel?.startScan()
            }
        }
    }

    private fun disableBaseCategory() {
        val progressCategory: ProgressCategoryBase? = this.progressCategory
        if (progressCategory != null) {
            progressCategory.setLoading(false)
        }
    }

    abstract fun onWifiEntriesUpdated(pair: Pair<WifiEntry?, List<WifiEntry>?>)

    /**
     * Debounces updates by first dropping any pending refresh, so only the newest pair is drawn.
     * The first call after refreshReady is set posts at once, and later calls wait 200 ms. For
     * example, three updates 50 ms apart show only the third, 200 ms after it arrives. While the
     * UI is restricted, nothing is posted.
     */
    open fun refreshWifiEntry(pair: Pair<WifiEntry?, List<WifiEntry>?>?) {
        if (isRestricted) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "refreshWifiEntry, mIsRestricted")
            return
        }
        handler.removeMessages(MSG_REFRESH_ENTRY)
        val message = Message.obtain()
        message.what = MSG_REFRESH_ENTRY
        message.obj = pair
        if (refreshReady) {
            refreshReady = false
            handler.sendMessage(message)
            return
        }
        WirelessLogUtils.logDebugIfEnabled(logTag, "refreshWifiEntry, delay")
        handler.sendMessageDelayed(message, WIFI_ENTRY_DELAY_MILLIS)
    }

    /**
     * Handler only message MSG_REFRESH_ENTRY
     */
    protected open fun refreshWifiEntryImmediately(entryPair: Pair<WifiEntry?, List<WifiEntry>?>?) {
        WirelessLogUtils.logDebugIfEnabled(logTag, "refreshWifiEntryImmediately")
        val primary: WifiEntry? = entryPair?.first
        val orderedList = entryManager.sortEntries(entryPair?.second)
        entryManager.bindAddNetworkPreference(addNetworkPreference)
        val nonPreferredList: MutableList<WifiEntry> = ArrayList<WifiEntry>()
        this.onPrimaryEntry(primary)
        val progressCategory: ProgressCategoryBase = this.progressCategory ?: return
        // Current rows move into the cache. Rows claimed again through getCachedPreference stay,
        // and removeCachedPrefs drops the rest, so entries that vanished lose their rows.
        this.cacheRemoveAllPrefs(progressCategory)
        // Stays 1 unless at least one unsaved, non-Passpoint entry gets a row.
        var isPreferenceEmpty = 1
        if (orderedList != null && !orderedList.isEmpty()) {
            val context = this.context ?: return
            val addWifiConfigAllowed = WifiEnterpriseRestrictionUtils.isAddWifiConfigAllowed(context)
            for (wifiEntry: WifiEntry in orderedList) {
                // Only unsaved, non-Passpoint entries get rows here. The others go to
                // nonPreferredList for the subclass, leaving out the entry whose key matches the
                // primary.
                if (!wifiEntry.isSaved && wifiEntry !is PasspointWifiEntry) {
                    val cachedKey: String = wifiEntry.key
                    val cachedPreference: Preference? = getCachedPreference(cachedKey)
                    val wifiEntryPreference = cachedPreference as? OplusWifiEntryPreference
                    // A new row is built when nothing is cached under the key or the cached row
                    // holds a different entry object. Otherwise the row is updated only when
                    // isEntryChanged reports a difference, so unchanged rows are left alone.
                    if (wifiEntryPreference == null || wifiEntryPreference.wifiEntry != wifiEntry) {
                        this.removePreference(cachedKey)
                        val wifiWifiEntryPreference: OplusWifiEntryPreference =
                                OplusWifiEntryPreference(wifiEntry, context, addWifiConfigAllowed)
                        wifiWifiEntryPreference.setClickListener(entryClickListener)
                        wifiWifiEntryPreference.setKey(cachedKey)
                        progressCategory.addPreference(wifiWifiEntryPreference)
                    } else if (WifiPreferenceUtils.isEntryChanged(wifiEntryPreference, wifiEntry)) {
                        wifiEntryPreference.updateWithEntry(wifiEntry)
                        wifiEntryPreference.setClickListener(entryClickListener)
                    }
                    isPreferenceEmpty = 0
                } else {
                    if (primary == null || primary.key != wifiEntry.key) {
                        nonPreferredList.add(wifiEntry)
                    }
                }
            }
        }
        val emptyPreference = this.emptyListPreference
        // The cache lookup also claims an empty row that is already shown, so it is kept rather
        // than added twice.
        if (isPreferenceEmpty != 0 && emptyPreference != null && this.getCachedPreference(EMPTY_PREFERENCE_KEY) == null) {
            progressCategory.addPreference(emptyPreference)
        }
        this.removeCachedPrefs(progressCategory)
        val addNetworkPreference = this.addNetworkPreference
        // This runs after removeCachedPrefs, so the cleanup step cannot drop the add-network row.
        if (addNetworkPreference != null && progressCategory.findPreference<COUIPreference>(ADD_NETWORK_KEY) == null) {
            progressCategory.addPreference(addNetworkPreference)
        }
        this.onListEntries(nonPreferredList)
        this.onWifiEntriesUpdated(Pair<WifiEntry?, List<WifiEntry>?>(primary, nonPreferredList))
    }

    abstract val logTag: String

    open fun onListEntries(nonPreferredList: List<WifiEntry>) {
    }

    open fun onPrimaryEntry(primary: WifiEntry?) {
    }

    /**
     * Relies on onCreate having set context and viewModel. The observers are bound to
     * viewLifecycleOwner, so they stop with the view. Each entry pair has its sort info saved
     * before it is queued for redraw.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        addNetworkPreference = createAddNetworkPreference()
        emptyListPreference = createEmptyListPreference()
        val listView = mListView
        listView?.addOnScrollListener(scrollListener)
        bindBaseSwitch()
        val wifiViewModel = viewModel
        if (wifiViewModel != null) {
            wifiViewModel.getScanningState().observe(viewLifecycleOwner, Observer {
                if (it) {
                    enableBaseCategory()
                } else {
                    disableBaseCategory()
                }
            })
            wifiViewModel.getWifiEntries().observe(viewLifecycleOwner, Observer { entryPair ->
                saveEntrySortInfo(entryPair)
                refreshWifiEntry(entryPair)
            })
            wifiViewModel.getNetworkInfo().observe(viewLifecycleOwner, Observer { connectedInfo ->
                updateConnectionState(connectedInfo?.first as NetworkInfo?)
            })
        }
    }

    /**
     * Without an activity the fragment finishes and viewModel stays null, so onActivityCreated
     * registers no observers. The view model is scoped to this fragment and set up with the
     * settings lifecycle and the activity.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val activity = getActivity()
        if (activity == null) {
            WirelessLogUtils.logDebugIfEnabled(logTag, "onCreate, activity is null")
            finish()
            return
        }
        context = activity
        refreshReady = true
        isRestricted = isUiRestricted()
        val model = ViewModelProvider(this,
                ViewModelFactory.getInstance(activity.getApplication())
        ).get(WifiViewModel::class.java)
        model.setup(
                getSettingsLifecycle(),
                activity
        )
        viewModel = model
    }

    /**
     * Pending refresh messages are removed so the main-thread handler does not redraw rows after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(MSG_REFRESH_ENTRY)
        val listView = mListView
        listView?.removeOnScrollListener(scrollListener)
    }

    /**
     * Only the add-network row is handled: it opens the add-network screen, reports the page open
     * and consumes the click. Any other key returns false.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            ADD_NETWORK_KEY -> {
                WifiEntryNavigator.launchAddNetwork(context)
                WifiReporter.INSTANCE.reportWifiPageOpen(context)
                return true
            }
            else -> return false
        }
    }

    /**
     * Resets entryManager and lets the next refresh post immediately. The restriction is read
     * again so any change applies on return.
     */
    override fun onResume() {
        super.onResume()
        entryManager.reset()
        refreshReady = true
        isRestricted = isUiRestricted()
    }

    private fun saveEntrySortInfo(pair: Pair<WifiEntry?, List<WifiEntry>?>?) {
        if (pair != null) {
            val wifiEntryPrimary = pair.first
            if (wifiEntryPrimary != null) {
                wifiEntryPrimary.saveSortInfo(wifiEntryPrimary)
            }
        }
        if (pair != null) {
            val wifiEntryList = pair.second
            if (wifiEntryList != null) {
                for (entry: WifiEntry in wifiEntryList) {
                    entry.saveSortInfo(entry)
                }
            }
        }
    }

    open fun shouldShowEmptyList(): Boolean {
        return true
    }

    /**
     * Only CONNECTED or DISCONNECTED re-arm an immediate refresh. Other states, such as
     * CONNECTING, leave the 200 ms delay in place.
     */
    private fun updateConnectionState(networkInfo: NetworkInfo?) {
        if (networkInfo != null) {
            val detailedState = networkInfo.detailedState
            if (detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                refreshReady = true
            }
        }
    }

    companion object {
        private const val MSG_REFRESH_ENTRY = 4
        private const val SCROLLING_DELAY_MILLIS = 1000L
        private const val WIFI_ENTRY_DELAY_MILLIS = 200L
        /**
         * These keys find the add-network and empty-list rows in the category and in click
         * handling.
         */
        private const val ADD_NETWORK_KEY = "add_network"
        private const val EMPTY_PREFERENCE_KEY = "empty_list_preference"
    }
}
