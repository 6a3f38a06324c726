/*
 * A settings screen for turning sharing of network, phone calls, SMS and GPS on or off, showing
 * each switch's connection state and a top tips banner. Each switch writes its value to a global
 * setting through SettingsUtils. Content observers registered between onStart and onStop read
 * those settings back into the switches, so changes made elsewhere appear here. A
 * ValreriaEventManager created in onCreate pushes sharing state and flag changes through
 * listeners, and each callback is posted to the main-thread handler before it touches a
 * preference. Support for each feature is read once from DeviceCapability and decides which
 * switches are visible and listened to.
 */
package app.valreria.settings

import wifi.DeviceCapability

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import brand.config.BrandResourceUtils
import brand.config.WirelessConfig
import com.android.settings.SettingsPreferenceFragment
import com.garberex.appcompat.preference.COUIPagerHeaderPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.widget.ValreriaTopTipsPreference
import com.oplus.wirelesssettings.wifi.manager.ValreriaEventManager
import com.oplus.wirelesssettings.wifi.tether.TetherUtils
import wifi.ValreriaFlagChangeListener
import wifi.ValreriaStateListener

/**
 * Acts as the change listener for every supported share switch; onPreferenceChange maps each
 * switch key to the setting it writes.
 */
class ValreriaShareSettingsFragment : SettingsPreferenceFragment(), Preference.OnPreferenceChangeListener {
    /**
     * Stays null if onCreate returns early. refreshPhoneSwitch and refreshSmsSwitch then treat it
     * as not connected, with a null notifiable state.
     */
    private var mValreriaEventManager: ValreriaEventManager? = null
    /**
     * Each switch field stays null when its key is missing from the XML or is not a switch
     * preference. Every use is null-safe, so a missing switch is skipped.
     */
    private var mShareGpsPreference: COUISwitchPreference? = null
    private var mShareNetworkPreference: COUISwitchPreference? = null
    private var mShareSmsPreference: COUISwitchPreference? = null
    private var mSharePhonePreference: COUISwitchPreference? = null
    /**
     * The banner is shown or hidden through this group's visibility, while mTopTipsPreference
     * holds the start and end texts.
     */
    private var mTipsGroupPreference: PreferenceGroup? = null
    private var mTopTipsPreference: ValreriaTopTipsPreference? = null
    /**
     * Main-looper handler. The content observers deliver on it, and event-manager callbacks are
     * posted to it, so preference updates run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each capability flag is read on first use and cached for the fragment's lifetime, so a later
     * change on the device is not seen by this instance.
     */
    private val mNetworkSupportFlag: Boolean by lazy {
        DeviceCapability.isDataSharedSupported()
    }

    private val mPhoneSupportFlag: Boolean by lazy {
        DeviceCapability.isCallSharedSupported()
    }

    private val mSmsSupportFlag: Boolean by lazy {
        DeviceCapability.isSmsSharedSupported()
    }

    /**
     * 是否能共享GPS
     */
    private val mGpsSupportFlag: Boolean by lazy {
        DeviceCapability.isVirtualCommNetworkAllowed()
    }

    private fun isPhoneSupported() = mPhoneSupportFlag
    private fun isSmsSupported() = mSmsSupportFlag

    /**
     * Created on its first access, the start() call in onCreate, with a back-reference to this
     * fragment. onDestroy calls stop() on the same instance.
     */
    private val shareController: ValreriaShareSettingsController by lazy {
        ValreriaShareSettingsController().apply {
            fragment = this@ValreriaShareSettingsFragment
        }
    }

    /**
     * Each observer reruns the refresh method for one global setting. They are delivered on the
     * main handler and are only registered between onStart and onStop.
     */
    private val mShareNetworkObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "mShareNetworkObserver")
            refreshNetworkSwitch()
        }
    }

    private val mSharePhoneObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "mSharePhoneObserver")
            refreshPhoneSwitch()
        }
    }

    private val mShareSmsObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "mShareSmsObserver")
            refreshSmsSwitch()
        }
    }

    private val mShareGpsObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "mShareGpsObserver")
            refreshGpsSwitch()
        }
    }

    /**
     * A change in location mode only changes the GPS summary text, never the GPS switch's checked
     * state.
     */
    private val mShareLocationModeObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            updateGpsSummary()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If start() returns true, the page finishes before any preference is inflated or event
        // manager is created.
        if (shareController.start()) {
            finish()
            return
        }
        // GPS support alone does not keep the page open. If network, phone and SMS sharing are all
        // unsupported, it finishes even when GPS sharing is allowed.
        if (!isNetworkSupported() && !isPhoneSupported() && !isSmsSupported()) {
            WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onCreate, don't support ValreriaShare.")
            finish()
            return
        }
        addPreferencesFromResource(ApPreferenceRes.valreria_share_settings)
        mTopTipsPreference = findPreference<Preference>("key_valreria_top_tips") as? ValreriaTopTipsPreference
        mTipsGroupPreference = findPreference("key_valreria_tips_group")
        // An unsupported switch is hidden but still stored, so the refresh methods keep setting
        // its checked state. Only supported switches get this fragment as their change listener.
        val networkPreference = findPreference<Preference>("key_valreria_share_network") as? COUISwitchPreference
        if (networkPreference != null) {
            mShareNetworkPreference = networkPreference
            if (isNetworkSupported()) {
                networkPreference.isVisible = true
                networkPreference.onPreferenceChangeListener = this
            } else {
                networkPreference.isVisible = false
            }
        }
        val phonePreference = findPreference<Preference>("key_valreria_share_phone") as? COUISwitchPreference
        if (phonePreference != null) {
            mSharePhonePreference = phonePreference
            if (isPhoneSupported()) {
                phonePreference.isVisible = true
                phonePreference.onPreferenceChangeListener = this
            } else {
                phonePreference.isVisible = false
            }
        }

        val smsPreference = findPreference<Preference>("key_valreria_share_sms") as? COUISwitchPreference

        if (smsPreference != null) {
            mShareSmsPreference = smsPreference
            if (isSmsSupported()) {
                smsPreference.isVisible = true
                smsPreference.onPreferenceChangeListener = this
            } else {
                smsPreference.isVisible = false
            }
        }

        val gpsPreference = findPreference<Preference>("key_valreria_share_gps") as? COUISwitchPreference

        if (gpsPreference != null) {
            mShareGpsPreference = gpsPreference
            if (isGpsSupported()) {
                gpsPreference.isVisible = true
                gpsPreference.onPreferenceChangeListener = this
                // Sets the first GPS summary; refreshGpsSwitch in onStart computes it again.
                updateGpsSummary()
            } else {
                gpsPreference.isVisible = false
            }
        }

        // On a tablet with neither SMS nor phone sharing, the sample graph category is removed
        // entirely. The pager header becomes visible with a summary whose wording depends on the
        // account-skip feature.
        if (FeatureOption.isTabletDevice() && !isSmsSupported() && !isPhoneSupported()) {
            val sampleGroup =
                findPreference<PreferenceCategory>("key_valreria_share_sample_graph_group")
            if (sampleGroup != null) {
                preferenceScreen?.removePreference(sampleGroup)
            }
            val headerTips =
                findPreference<COUIPagerHeaderPreference>("key_valreria_share_header_tips")
            if (headerTips != null) {
                headerTips.isVisible = true
                headerTips.setSummary(
                    getString(
                        if (FeatureOption.isValreriaAccountSkip()) {
                            StringRes.valreria_share_header_summary_account_skip
                        } else {
                            StringRes.valreria_share_header_summary
                        }
                    )
                )
            }
        }
        mTopTipsPreference?.setTipClickListener(View.OnClickListener { view -> onTopTipsClicked(view) })
        // The manager is tied to the fragment lifecycle. If its service is unavailable, the banner
        // stays hidden, the network, phone and SMS summaries are cleared (GPS is left as is), and
        // no listener or connection is set up.
        val valreriaEventManager = ValreriaEventManager(lifecycle, requireContext())
        if (!valreriaEventManager.isServiceAvailable()) {
            hideTopTips()
            mShareNetworkPreference?.assignment = ""
            mSharePhonePreference?.assignment = ""
            mShareSmsPreference?.assignment = ""
        } else {
            // 共享网络、电话、短信状态发生变化通知
            valreriaEventManager.attachListener(object : ValreriaStateListener {
                // Network sharing has no notifiable state, so null is passed and the summary can
                // only be connected or not connected.
                override fun onNetworkShareChanged(isOn: Boolean) {
                    handler.post { updateSwitchSummary(mShareNetworkPreference, isOn, null) }
                }

                override fun onPhoneShareChanged(isConnected: Boolean, isNotifiable: Boolean) {
                    handler.post {
                        updateSwitchSummary(mSharePhonePreference, isConnected, isNotifiable)
                    }
                }

                override fun onSmsShareChanged(isConnected: Boolean, isNotifiable: Boolean) {
                    handler.post {
                        updateSwitchSummary(mShareSmsPreference, isConnected, isNotifiable)
                    }
                }
            })
            // 共享状态标志位变化时刷新顶部提示
            valreriaEventManager.setFlagChangeListener(object : ValreriaFlagChangeListener {
                // The flags are reread from the manager when the posted block runs, not captured
                // when the callback fires.
                override fun onFlagsChanged() {
                    handler.post { updateTopTips(valreriaEventManager) }
                }
            })
            valreriaEventManager.initConnection()
        }
        // Stored even when the service is unavailable, so the refresh methods still query it and
        // onDestroy still clears its listeners.
        mValreriaEventManager = valreriaEventManager
    }

    override fun getTitle(): String {
        return getString(StringRes.valreria_share_title)
    }

    /**
     * After a configuration change the banner is asked to lay out again; onDestroy cancels any
     * relayout still pending.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mTopTipsPreference?.scheduleRelayout()
    }

    /**
     * Picks the action by comparing the clicked view's text with the two button labels that
     * updateTopTips can show. The tether label calls setTethering for mobile with false, and the
     * WLAN label enables Wi-Fi. Any other text, or a view that is not a TextView, does nothing.
     */
    private fun onTopTipsClicked(view: View) {
        val context = context ?: return
        if (!isAdded) {
            return
        }
        val buttonTips = view as? TextView ?: return
        when {
            TextUtils.equals(
                buttonTips.text,
                context.getString(StringRes.valreria_tips_button_tether)
            ) -> TetherUtils.setTethering(
                context, ConnectivityManager.TYPE_MOBILE,
                false, TetherUtils.TetheringStartCallback()
            )

            TextUtils.equals(
                buttonTips.text,
                context.getString(StringRes.valreria_tips_button_enable_wlan)
            ) -> DeviceCapability.setWifiEnabled(true)
        }
    }

    /**
     * Picks one banner from the manager's flag bits in a fixed priority order, and the first bit
     * that matches wins. Tablets check bit 6, then 5, then 4, then any of 12, 15 or 14, then bit 0
     * with bit 1 clear. Phones only check bits 5 and 4. A matching branch that fails its
     * network-support check leaves the banner as it was instead of hiding it. Example: a phone
     * with bits 4 and 5 both set shows the tether text with the tether button.
     */
    private fun updateTopTips(eventManager: ValreriaEventManager) {
        val context = context ?: return
        if (!isAdded) {
            return
        }
        val flags = eventManager.getFlags()
        if (FeatureOption.isTabletDevice()) {
            if (ValreriaEventManager.hasFlagBit(flags, 6)) {
                if (isNetworkSupported()) {
                    showTopTips(context.getString(StringRes.valreria_tips_network_notice), null)
                }
            } else if (ValreriaEventManager.hasFlagBit(flags, 5)) {
                if (isNetworkSupported()) {
                    showTopTips(
                        context.getString(StringRes.valreria_tips_tether_off),
                        context.getString(StringRes.valreria_tips_button_tether)
                    )
                }
            } else if (ValreriaEventManager.hasFlagBit(flags, 4)) {
                if (isNetworkSupported()) {
                    showTopTips(
                        context.getString(StringRes.valreria_tips_wlan_off),
                        context.getString(StringRes.valreria_tips_button_enable_wlan)
                    )
                }
            } else if (ValreriaEventManager.hasFlagBit(flags, 12)
                || ValreriaEventManager.hasFlagBit(flags, 15)
                || ValreriaEventManager.hasFlagBit(flags, 14)
            ) {
                if (isNetworkSupported()) {
                    val peer = eventManager.getPeer()
                    // A null or empty peer falls back to the default message with no peer name;
                    // the same rule holds in the connected branch below.
                    val message = if (!TextUtils.isEmpty(peer)) {
                        context.getString(StringRes.valreria_tips_peer_config, peer)
                    } else {
                        context.getString(StringRes.valreria_tips_peer_config_default)
                    }
                    showTopTips(message, null)
                }
            } else if (ValreriaEventManager.hasFlagBit(flags, 0)
                && !ValreriaEventManager.hasFlagBit(flags, 1)
                && !eventManager.isSharingSwitchesOff()
            ) {
                // Reached only when bit 0 is set, bit 1 is clear and not all sharing switches are
                // off. It is the one tablet branch that does not require network support.
                val peer = eventManager.getPeer()
                val message = if (!TextUtils.isEmpty(peer)) {
                    context.getString(StringRes.valreria_tips_connected_peer, peer)
                } else {
                    context.getString(StringRes.valreria_tips_connected_default)
                }
                showTopTips(message, null)
            } else {
                hideTopTips()
            }
        } else {
            // Phones never show the peer or connected banners; without bit 5 or bit 4 the banner
            // is hidden.
            if (ValreriaEventManager.hasFlagBit(flags, 5)) {
                if (isNetworkSupported()) {
                    showTopTips(
                        context.getString(StringRes.valreria_tips_tether_off),
                        context.getString(StringRes.valreria_tips_button_tether)
                    )
                }
            } else if (ValreriaEventManager.hasFlagBit(flags, 4)) {
                if (isNetworkSupported()) {
                    showTopTips(
                        context.getString(StringRes.valreria_tips_wlan_off),
                        context.getString(StringRes.valreria_tips_button_enable_wlan)
                    )
                }
            } else {
                hideTopTips()
            }
        }
    }

    /**
     * Clears both texts as well as hiding the group, so stale text is not left behind for the next
     * show.
     */
    private fun hideTopTips() {
        mTipsGroupPreference?.isVisible = false
        mTopTipsPreference?.apply {
            setStartText(null)
            setEndText(null)
        }
    }

    /**
     * Turns empty strings into null, so a null button text leaves the banner with no end button.
     * onTopTipsClicked depends on the end text matching a button label exactly.
     */
    private fun showTopTips(startText: String?, buttonTips: String?) {
        mTipsGroupPreference?.isVisible = true
        mTopTipsPreference?.apply {
            if (TextUtils.isEmpty(startText)) {
                setStartText(null)
            } else {
                setStartText(startText)
            }
            if (TextUtils.isEmpty(buttonTips)) {
                setEndText(null)
            } else {
                setEndText(buttonTips)
            }
        }
    }

    /**
     * The connected state wins over everything else. The notifiable text only appears while the
     * switch is checked. Example: isConnected false and isNotifiable true gives the notifiable
     * text with the switch on, but not connected with it off. Nothing changes if the fragment is
     * detached or the switch is null.
     */
    private fun updateSwitchSummary(
        shareSwitch: COUISwitchPreference?,
        isConnected: Boolean,
        isNotifiable: Boolean?
    ) {
        val context = context
        if (context != null && isAdded && shareSwitch != null) {
            shareSwitch.assignment = when {
                isConnected -> context.getString(StringRes.valreria_share_connected)
                isNotifiable == true && shareSwitch.isChecked -> context.getString(StringRes.valreria_share_notifiable)
                else -> context.getString(StringRes.valreria_share_not_connected)
            }
        }
    }

    /**
     * Detaches both manager listeners so no new callbacks reach this fragment, then cancels any
     * pending banner relayout and stops the share controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        mValreriaEventManager?.apply {
            attachListener(null)
            setFlagChangeListener(null)
        }

        mTopTipsPreference?.cancelRelayout()
        shareController.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Registers one observer per global key, without descendants. An exception skips the remaining
     * registrations and is only logged. All four switches are refreshed afterwards in every case,
     * so changes made while stopped are picked up.
     */
    override fun onStart() {
        super.onStart()
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onStart")
        try {
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("VALRERIA_SHARE_NETWORK"),
                false,
                mShareNetworkObserver
            )
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("VALRERIA_SHARE_PHONE"),
                false,
                mSharePhoneObserver
            )
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("VALRERIA_SHARE_SMS"),
                false,
                mShareSmsObserver
            )
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("VALRERIA_SHARE_GPS"),
                false,
                mShareGpsObserver
            )
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("SHARE_LOCATION_MODE"),
                false,
                mShareLocationModeObserver
            )
        } catch (e: Exception) {
            WirelessLogUtils.logError(LOG_TAG, "onStart, $e")
        }
        refreshNetworkSwitch()
        refreshPhoneSwitch()
        refreshSmsSwitch()
        refreshGpsSwitch()
    }

    /**
     * Mirrors onStart. An exception in one unregister call skips the calls after it and is only
     * logged.
     */
    override fun onStop() {
        super.onStop()
        WirelessLogUtils.logDebugIfEnabled(LOG_TAG, "onStop")
        try {
            contentResolver.unregisterContentObserver(mShareNetworkObserver)
            contentResolver.unregisterContentObserver(mSharePhoneObserver)
            contentResolver.unregisterContentObserver(mShareSmsObserver)
            contentResolver.unregisterContentObserver(mShareGpsObserver)
            contentResolver.unregisterContentObserver(mShareLocationModeObserver)
        } catch (e: Exception) {
            WirelessLogUtils.logError(LOG_TAG, "onStop, $e")
        }
    }

    /**
     * Converts the Boolean to 1 or 0 and writes the matching global setting. Returning true lets
     * the switch keep its new state; an unknown key returns false, which rejects the change. The
     * observers registered in onStart then refresh the switch from the stored value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        val value = if (newValue as Boolean) 1 else 0
        when (preference.key) {
            "key_valreria_share_network" -> {
                SettingsUtils.setValreriaShareNetwork(value)
            }

            "key_valreria_share_phone" -> {
                SettingsUtils.setValreriaSharePhone(value)
            }

            // request location permission
            "key_valreria_share_gps" -> {
                onGpsShareModeChanged(value)
            }

            "key_valreria_share_sms" -> {
                SettingsUtils.setValreriaShareSms(value)
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * The GPS setting is always written first. Only on a phone, when turning sharing on while the
     * configured location package lacks fine-location permission, is that package launched with
     * the configured action in a new task. Turning it off never starts anything.
     */
    private fun onGpsShareModeChanged(value: Int) {
        SettingsUtils.setValreriaShareGps(value)
        val locationPkg = WirelessConfig.getPkgNameFromConfig(
            requireContext(),
            20
        )
        if (BrandResourceUtils.isPhone && value == 1
            && !CommonUtils.checkPermissionGranted(
                locationPkg,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            val intent = Intent().apply {
                setPackage(locationPkg)
                action = WirelessConfig.getActionFromConfig(
                    requireContext(),
                    519
                )
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                )
            }
            CommonUtils.startActivitySafely(requireContext(), intent)
        }
    }

    private fun isNetworkSupported() = mNetworkSupportFlag

    private fun isGpsSupported() = mGpsSupportFlag

    /**
     * The connected state needs both the GPS setting and the location mode to equal 1; notifiable
     * means a location mode of 2. Example: GPS 1 and mode 2 with the switch checked shows
     * notifiable, while GPS 0 and mode 1 shows not connected.
     */
    private fun updateGpsSummary() {
        val gpsState = SettingsUtils.getValreriaShareGps()
        val locationMode = SettingsUtils.getShareLocationMode()
        WirelessLogUtils.logDebugIfEnabled(
            LOG_TAG,
            "mShareGpsObserver state = $gpsState , connection = $locationMode"
        )
        updateSwitchSummary(
            mShareGpsPreference,
            gpsState == 1 && locationMode == 1,
            locationMode == 2
        )
    }

    /**
     * Sets the checked state before updating the summary, because updateSwitchSummary reads
     * isChecked when choosing the notifiable text.
     */
    private fun refreshGpsSwitch() {
        mShareGpsPreference?.apply {
            isChecked =
                SettingsUtils.getValreriaShareGps() == 1
        }
        updateGpsSummary()
    }

    /**
     * Only the checked state is refreshed here; the network summary changes only through
     * onNetworkShareChanged.
     */
    private fun refreshNetworkSwitch() {
        mShareNetworkPreference?.apply {
            isChecked =
                SettingsUtils.getValreriaShareNetwork() == 1
        }
    }

    /**
     * Connected needs both the virtual state and phone sharing to be on in the manager. With no
     * manager, both checks are false and notifiable is null, giving not connected. The checked
     * state is set first because updateSwitchSummary reads it.
     */
    private fun refreshPhoneSwitch() {
        mSharePhonePreference?.apply {
            isChecked =
                SettingsUtils.getValreriaSharePhone() == 1
        }
        val isConnected = mValreriaEventManager?.isVirtualStateOn() == true
                && mValreriaEventManager?.isPhoneShareEnabled() == true
        updateSwitchSummary(
            mSharePhonePreference,
            isConnected,
            mValreriaEventManager?.isPeerNotifiable()
        )
    }

    /**
     * Same as refreshPhoneSwitch, with the manager's SMS share check in place of the phone check.
     */
    private fun refreshSmsSwitch() {
        mShareSmsPreference?.apply {
            isChecked = SettingsUtils.getValreriaShareSms() == 1
        }
        val isConnected =
            mValreriaEventManager?.isVirtualStateOn() == true && mValreriaEventManager?.isSmsShareEnabled() == true
        updateSwitchSummary(
            mShareSmsPreference,
            isConnected,
            mValreriaEventManager?.isPeerNotifiable()
        )
    }

    companion object {
        private const val LOG_TAG = "WS_WLAN_ValreriaShareSettingsFragment"
    }
}
