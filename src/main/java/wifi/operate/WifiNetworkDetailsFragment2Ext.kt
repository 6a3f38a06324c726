/*
 * Shows one Wi-Fi network's details as a preference screen and writes proxy and IP edits back to
 * its saved configuration. createPreferenceControllers reads the entry from
 * mNetworkDetailsTracker, stores it in wifiEntry, and picks a view model by its mIsCalviTo flag.
 * LiveData observers and tracker listeners then push updates into the controllers, which are
 * reached through use(). The toolbar back button and the back key both call saveWifiSettings. The
 * page closes itself when Wi-Fi is disabled, satellite use is reported, business editing is
 * disabled on resume, or the local "event_close_detail_page" broadcast arrives.
 */
package wifi.operate

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.calvito.CalviToViewModel
import wifi.DeviceCapability
import app.valreria.settings.WifiViewModel

import com.android.settings.wifi.details.WifiNetworkDetailsFragment
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.android.wifitrackerlib.WifiEntry
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.oplus.wifitrackerlib.NetworkStateListener
import com.oplus.wifitrackerlib.WifiStateListener
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.dependent.ViewModelFactory
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.ControlKeyboardHelper
import com.oplus.wirelesssettings.utils.WifiApiCaller
import com.oplus.wirelesssettings.utils.WifiEntryNavigator
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.assistant.WlanAssistantController
import com.oplus.wirelesssettings.wifi.detail2.WifiAddressController
import com.oplus.wirelesssettings.wifi.detail2.WifiAutoConnectPreferenceController2Ext
import com.oplus.wirelesssettings.wifi.detail2.WifiChangePasswordController
import com.oplus.wirelesssettings.wifi.detail2.WifiDetailPreferenceController2Ext
import com.oplus.wirelesssettings.wifi.detail2.WifiIPSettingsController
import com.oplus.wirelesssettings.wifi.detail2.WifiMeteredController2
import com.oplus.wirelesssettings.wifi.detail2.WifiOperatorItemsController
import com.oplus.wirelesssettings.wifi.detail2.WifiPrivacyPreferenceController2Ext
import com.oplus.wirelesssettings.wifi.detail2.WifiProxyController
import com.oplus.wirelesssettings.wifi.detail2.WifiSignalPreferenceController

class WifiNetworkDetailsFragment2Ext : WifiNetworkDetailsFragment() {

    /**
     * Created in initViewModels only when wlanViewModel exists and an activity is attached; used
     * to run checkPortal when the assistant refresh fires.
     */
    private var wlanAssistant: WlanAssistantController? = null

    /**
     * Only one of wlanViewModel and calviToViewModel is set, chosen by mIsCalviTo; the other stays
     * null.
     */
    private var wlanViewModel: WifiViewModel? = null

    private var calviToViewModel: CalviToViewModel? = null

    private var changeData: Boolean = false

    /**
     * Entry read from the tracker in createPreferenceControllers. Tracker listeners and
     * wlanViewModel observers pass this stored entry, while the calviTo observer passes a freshly
     * matched one.
     */
    private var wifiEntry: WifiEntry? = null

    /**
     * Looked up in onCreate with findPreference and may be null if the key is absent, so every use
     * is null-safe.
     */
    private var advancedCategory: COUIPreferenceCategory? = null
    private var autoConnectCategory: COUIPreferenceCategory? = null
    private var proxySettings: COUIMenuPreference? = null
    private var ipSettings: COUIMenuPreference? = null

    /**
     * Attached to mListView in onCreateView and released in onDestroy.
     */
    private val controlKeyboardHelper = ControlKeyboardHelper()

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. The
     * broadcast carries no entry, so every details page that is registered closes.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "event_close_detail_page") {
                WirelessLogUtils.logDebugIfEnabled("WS_WLAN_WifiNetworkDetailsFragment2Ext", "onReceive, close page")
                this@WifiNetworkDetailsFragment2Ext.finish()
            }
        }
    }

    // Only preferences of sub Wi-Fi entries get their style reset.
    private fun tweakCategoryPreferences(category: COUIPreferenceCategory?) {
        // A null wifiEntry gives null == false, which is false, so a null entry still gets its
        // styles reset.
        if (wifiEntry?.mIsCalviTo == false) {
            return
        }
        category?.let { groupPreference ->
            val preferenceCount = groupPreference.preferenceCount
            for (i in 0 until preferenceCount) {
                val preference = groupPreference.getPreference(i)
                CommonUtils.resetPreferenceStyle(preference)
            }
        }
    }

    /**
     * Hides the whole category whenever SIM lock mode is on, whatever it contains.
     */
    private fun hideCategoryIfOverlay(category: COUIPreferenceCategory?) {
        if (DeviceCapability.isSimLockModeEnabled()) {
            category?.isVisible = false
        }
    }

    private fun registerListeners() {
        mNetworkDetailsTracker.addWifiStateListener(object : WifiStateListener {
            override fun onWifiStateChanged(state: Int) {
                // Only WIFI_STATE_DISABLED closes the page; every other state is ignored.
                when (state) {
                    WifiManager.WIFI_STATE_DISABLED -> {
                        finish()
                    }
                }
            }
        })
        mNetworkDetailsTracker.addNetworkStateChangedListener(object : NetworkStateListener {
            override fun onNetworkStateChanged(networkInfo: NetworkInfo?, wifiInfo: WifiInfo?) {
                // Posted so the preference updates run on the main thread, whichever thread
                // delivers the callback. The networkInfo and wifiInfo arguments are not used; the
                // stored wifiEntry is passed instead.
                ThreadUtils.postOnMainThread {
                    use(WifiSignalPreferenceController::class.java).updateSummary(
                        context,
                        wifiEntry
                    )
                    use(WifiOperatorItemsController::class.java).onEntryChanged(wifiEntry)
                    use(WifiChangePasswordController::class.java).refresh()
                }
            }
        })
    }

    private fun initViewModels() {
        // A null entry counts as false, so WifiViewModel is chosen.
        var isCalviTo = wifiEntry?.mIsCalviTo ?: false
        // With no activity or application, neither view model is created and the block below does
        // nothing.
        activity?.application?.let { appCtx ->
            val viewModelFactory = ViewModelFactory.getInstance(appCtx)
            if (isCalviTo) {
                calviToViewModel = ViewModelProvider(this, viewModelFactory).get(CalviToViewModel::class.java)
            } else {
                wlanViewModel = ViewModelProvider(this, viewModelFactory).get(WifiViewModel::class.java)
            }
        }
        context?.let { context ->
            wlanViewModel?.let { vm ->
                vm.setup(settingsLifecycle, context)
                wlanAssistant = activity?.let {
                    WlanAssistantController(it, settingsLifecycle, vm)
                }
                // Observers use this fragment as their lifecycle owner, so they stop with it.
                vm.getConnectionRefreshed().observe(this) {
                    use(WifiOperatorItemsController::class.java).onEntryChanged(wifiEntry)
                    use(WifiSignalPreferenceController::class.java).updateSummary(context, wifiEntry)
                }
                vm.getAssistantRefresh().observe(this) {
                    wlanAssistant?.checkPortal()
                }
                // Satellite use closes the page, as it also does for the calviTo view model below.
                vm.getSatelliteLiveData().observe(this) { isUseSatellite ->
                    if (isUseSatellite) {
                        finish()
                    }
                }
            }
            calviToViewModel?.let { vm ->
                vm.init(settingsLifecycle, context)
                // Only the second element of the pair is searched; the first is ignored.
                vm.getEntriesPairLiveData().observe(this) { wifiLists ->
                    wifiLists?.second?.let {
                        // Find the entry that matches the network shown on this page.
                        var currentEntry = it.firstOrNull { entry ->
                            WifiApiCaller.isSameNetwork(
                                wifiEntry?.wifiConfiguration,
                                entry.wifiConfiguration
                            )
                        }
                        // If no entry matches this page's configuration, no controller is updated.
                        if (currentEntry == null) {
                            return@observe
                        }
                        WirelessLogUtils.logDebugIfEnabled(
                            "WS_WLAN_WifiNetworkDetailsFragment2Ext",
                            "sub wifi changed, sub state:${currentEntry.mCalviToConnectionState}"
                        )
                        use(WifiSignalPreferenceController::class.java).onEntryUpdated(
                            context, currentEntry
                        )
                        use(WifiOperatorItemsController::class.java).apply {
                            onEntryChanged(currentEntry)
                            updateEntry(context, currentEntry)
                        }
                        use(WifiChangePasswordController::class.java).updateEntry(currentEntry)
                    }
                }
                // The pair's first and second values are passed straight to the address
                // controller.
                vm.getNetworkInfoLiveData().observe(this) { networkInfoPair ->
                    use(WifiAddressController::class.java).updateAddress(
                        networkInfoPair.first, networkInfoPair.second
                    )
                }
                vm.getSatelliteLiveData().observe(this) { isUseSatellite ->
                    if (isUseSatellite) {
                        finish()
                    }
                }
            }
        }
    }

    // Writes edited proxy and IP settings back to the saved configuration.
    @SuppressLint("NewApi")
    private fun saveWifiSettings() {
        val wifiTrack = mNetworkDetailsTracker.getWifiEntry()
        // Without a configuration nothing is saved.
        val config = wifiTrack.wifiConfiguration ?: return
        var needToConnect = false

        val proxy = use(WifiProxyController::class.java)
        // A non-null pair supplies the proxy settings and HTTP proxy; null leaves those fields of
        // config untouched.
        proxy.buildProxyResult()?.let {
            config.proxySettings = it.first
            config.httpProxy = it.second
            needToConnect = true
        }

        val ipSettings = use(WifiIPSettingsController::class.java)
        val ipConfigResult = ipSettings.getIpConfigResult()
        // The IP assignment is written only together with a non-null static configuration; when
        // second is null, neither field changes.
        ipConfigResult.second?.let {
            config.ipAssignment = ipConfigResult.first
            config.staticIpConfiguration = it
            needToConnect = true
        }

        // For example, a connected entry sends "wireless_action_wifi_save", while a saved but
        // disconnected one sends "wireless_action_wifi_save_without_connect". Nothing is sent if
        // neither controller produced a change.
        if (needToConnect) {
            WifiEntryNavigator.launchNetworkService(
                context,
                config,
                config.networkId,
                if (wifiTrack.connectedState == WifiEntry.CONNECTED_STATE_CONNECTED) "wireless_action_wifi_save"
                else "wireless_action_wifi_save_without_connect"
            )
        }
    }

    /**
     * Returns true at the first visible preference. Otherwise, including a category with zero
     * preferences, it hides the category and returns false. A null group also returns false. The
     * callers in onCreate ignore the result.
     */
    private fun hideCategoryIfEmpty(group: COUIPreferenceCategory?): Boolean {
        group?.let { category ->
            val preferenceCount = category.preferenceCount
            for (i in 0..<preferenceCount) {
                val preference = category.getPreference(i)
                if (preference.isVisible) {
                    return true
                }
            }
        }
        group?.isVisible = false
        return false
    }

    override fun createPreferenceControllers(context: Context): MutableList<AbstractPreferenceController> {
        val connectivityMgr = context.getSystemService(ConnectivityManager::class.java)
        val wifiMgr = context.getSystemService(WifiManager::class.java)
        // Called before registerListeners and the entry read below, both of which use
        // mNetworkDetailsTracker.
        setupNetworksDetailTracker()
        registerListeners()
        changeData = arguments?.getBoolean("key_change_data", false) ?: false

        val controllers = mutableListOf<AbstractPreferenceController>()
        val entry: WifiEntry = mNetworkDetailsTracker.getWifiEntry()
        // wifiEntry has to be set before initViewModels, which reads mIsCalviTo from it to choose
        // a view model.
        wifiEntry = entry
        // Runs before initViewModels, so any state it restores onto the entry from arguments is in
        // place when the view model is chosen.
        WifiEntryNavigator.restoreCalviToState(arguments, entry)
        initViewModels()
        // Kept in mWifiDetailPreferenceController2 so that the IP settings controller can be
        // handed to it below.
        mWifiDetailPreferenceController2 = WifiDetailPreferenceController2Ext.create(
            entry,
            connectivityMgr,
            context,
            this,
            Handler(Looper.getMainLooper()),
            settingsLifecycle,
            wifiMgr,
            null
        ).also {
            controllers.add(it)
        }
        WifiAutoConnectPreferenceController2Ext(context).apply {
            setWifiEntry(entry)
        }.also {
            controllers.add(it)
        }
        WifiPrivacyPreferenceController2Ext(context).apply {
            setWifiEntry(entry)
        }.also {
            controllers.add(it)
        }

        // wlanViewModel is null for calviTo entries, so these controllers then receive null.
        controllers.add(
            WifiSignalPreferenceController.create(
                context, entry, this, settingsLifecycle, wlanViewModel
            )
        )
        controllers.add(
            WifiOperatorItemsController.create(
                context, entry, this, settingsLifecycle, wlanViewModel
            )
        )
        controllers.add(
            WifiChangePasswordController.create(
                context, entry
            )
        )
        controllers.add(WifiAddressController.create(context, entry))

        // The same instance is registered and also handed to the detail controller, so both work
        // on one IP settings state.
        val ipSettingsController = WifiIPSettingsController(context, entry)
        (mWifiDetailPreferenceController2 as? WifiDetailPreferenceController2Ext)?.setIpSettingsController(
            ipSettingsController
        )
        controllers.add(ipSettingsController)

        controllers.add(WifiProxyController(context, entry))
        controllers.add(WifiMeteredController2.create(context, entry))
        return controllers
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Saves before finishing. The isAdded guard skips both steps once the fragment is no
        // longer attached.
        mToolbar?.setNavigationOnClickListener {
            if (isAdded) {
                saveWifiSettings()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences must be inflated before the findPreference lookups below.
        addPreferencesFromResource(ApPreferenceRes.wifiNetworkDetails)

        // Registration is tied to this fragment's lifetime and is paired with onDestroy.
        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                closeReceiver, IntentFilter("event_close_detail_page")
            )
        }

        advancedCategory = findPreference<COUIPreferenceCategory>("group_wifi_advanced_fields")
        autoConnectCategory = findPreference("category_auto_connect")
        proxySettings = findPreference("proxy_settings")
        ipSettings = findPreference("wifi_ip_settings")

        // Empty categories are hidden first. The advanced category's styles are reset next, and
        // SIM lock mode can still hide it after that.
        hideCategoryIfEmpty(advancedCategory)
        hideCategoryIfEmpty(autoConnectCategory)
        tweakCategoryPreferences(advancedCategory)
        hideCategoryIfOverlay(advancedCategory)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)
        // mListView exists only after super.onCreateView has built the view.
        controlKeyboardHelper.attach(mListView, activity)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        controlKeyboardHelper.release()

        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(
                closeReceiver
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The back key saves first and then falls through, so super still handles the key and its
     * result is returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveWifiSettings()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so the page closes even if the policy changes while it is open.
        // The return skips the menu checks below.
        if (DeviceCapability.isWifiEditDisabledForBusiness()) {
            finish()
            return
        }

        // Disabling the proxy also disables the IP settings menu.
        if (DeviceCapability.isWlanProxyDisabled()) {
            proxySettings?.isEnabled = false
            ipSettings?.isEnabled = false
        }

        // This feature option disables only the IP menu; both checks can apply at once.
        if (FeatureOption.isSupportDisableIpSettings()) {
            ipSettings?.isEnabled = false;
        }
    }

    companion object {
        /**
         * Does nothing if either argument is null. The entry is not put into the intent, so it
         * does not pick which page closes.
         */
        fun sendCloseBroadcast(context: Context?, entry: WifiEntry?) {
            context ?: return
            entry ?: return
            val intent = Intent("event_close_detail_page")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
