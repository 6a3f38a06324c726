/*
 * Drives the "phone_link" preference row, shown only when a package taken from brand config is
 * installed, resolves the start-up action and has its start-up activity enabled. The summary shows
 * whether that package reports its tile as active, read by calling "method_is_tile_active" on a
 * content provider on a background thread and applied on the main thread. A content observer on
 * the provider's tile_state URI triggers that refresh; it is registered on create or resume and
 * removed on destroy, with observerRegistered preventing double registration. Clicking the row
 * reports a statistics event and launches the start-up action in that package.
 */
package com.oplus.wirelesssettings

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import brand.config.WirelessConfig
import com.android.settings.core.BasePreferenceController
import com.android.settingslib.utils.ThreadUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.wirelesssettings.utils.ClickThrottle
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.IntentUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.utils.isOplusOs33Plus

class PhoneLinkPreferenceController(context: Context, lifecycle: Lifecycle) : BasePreferenceController(context, PREFERENCE_KEY) {
    private var phoneLinkPreference: COUIJumpPreference? = null
    /**
     * Computed at construction and recomputed on every resume, so installing or disabling the
     * package while the screen is in the background takes effect when it returns.
     */
    private var available: Boolean
    private var observerRegistered = false
    /**
     * Last value read from the provider; false until the first query returns and whenever the
     * reply is null or lacks "param_active". Also sent with the click statistics.
     */
    private var phoneLinkActive = false
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            refreshTileState()
        }
    }
    private val appContext=context

    init {
        // Registering here makes the @OnLifecycleEvent methods below receive the host's create,
        // resume and destroy events.
        lifecycle.addObserver(this)
        available = isPhoneLinkSupported()
    }

    override fun displayPreference(screen: PreferenceScreen?) {
        super.displayPreference(screen)
        phoneLinkPreference=screen?.findPreference(PREFERENCE_KEY)
        if (available) {
            refreshTileState()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        if(!observerRegistered && available){
            mContext.contentResolver.registerContentObserver(tileStateUri, true, contentObserver)
            observerRegistered=true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The observer is unregistered whenever it was registered.
        if(observerRegistered){
            mContext.contentResolver.unregisterContentObserver(contentObserver)
            observerRegistered=false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
       // If availability turned true after onCreate skipped registration, the observer is
       // registered here instead.
       available = isPhoneLinkSupported()
        if(available){
            if(!observerRegistered){
                mContext.contentResolver.registerContentObserver(tileStateUri, true, contentObserver)
                observerRegistered=true
            }
            setVisible(preferenceScreen,PREFERENCE_KEY,true)
            refreshTileState()
        }else{
            setVisible(preferenceScreen,PREFERENCE_KEY,false)
        }
    }

    private fun refreshTileState() {
        ThreadUtils.postOnBackgroundThread {
            queryTileActive(this)
        }
    }

    private fun updateSummary(bundle: Bundle?) {
        getPhoneLinkActiveFromBundle(bundle)
       WirelessLogUtils.logDebugIfEnabled(TAG,"refresh preference summary  $phoneLinkActive")
        if(phoneLinkActive){
            phoneLinkPreference?.setAssignment(appContext.resources.getString(StringRes.PHONE_LINK_ACTIVE))
        }else{
            phoneLinkPreference?.setAssignment(appContext.resources.getString(StringRes.PHONE_LINK_INACTIVE))
        }
    }

    private fun getPhoneLinkActiveFromBundle(bundle: Bundle?) {
        phoneLinkActive = bundle?.getBoolean("param_active") ?: false
    }

    override fun handlePreferenceTreeClick(preference: Preference?): Boolean {
        // A rapid repeated tap returns false without reporting or launching anything, as decided
        // by ClickThrottle.
        if (ClickThrottle.isRapidClick()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "handlePreferenceTreeClick ${preference?.key} isFastClick, ignore!")
            return false
        }

        // preferenceKey is the "phone_link" key given to the base class, so only this row reports
        // and launches; every click still falls through to the base handler.
        if (preference?.key == preferenceKey) {
            val data =HashMap<String,String>().apply {
                // The state is sent as "1" or "0", e.g. an active tile gives {"phone_link_state":
                // "1"}.
                put("phone_link_state",if(phoneLinkActive) "1" else "0");
            }
            UserActionStatistics.reportCommonEvent(mContext, "2010207", 2010207007, data)
            val intent = Intent(START_UP_ACTIVITY_ACTION)
            intent.setPackage(getPhoneLinkPackage())
            CommonUtils.startActivitySafely(mContext, intent)
        }

        return super.handlePreferenceTreeClick(preference)
    }

    override fun isAvailable(): Boolean {
        return available
    }


    companion object {
        private const val TAG = "WS_PhoneLinkPreferenceController"
        private const val PREFERENCE_KEY = "phone_link"
        private const val START_UP_ACTIVITY_ACTION = "com.microsoft.appmanager.intent.action.START_UP"
        /**
         * These companion values are resolved once, when the companion is first initialized, using
         * WirelessSettingsApp's context; tileStateUri appends "/tile_state" to the configured
         * authority string.
         */
        private val authority = WirelessConfig.getProviderFromConfig(WirelessSettingsApp.getContext(), 904)
        private val authorityUri = Uri.parse(authority)
        private val tileStateUri = Uri.parse("$authority/tile_state")
        /**
         * Lazy, but forced during companion initialization by startUpActivityName just below, so
         * the package is read once and then reused.
         */
        private val targetPackage = lazy { WirelessConfig.getPkgNameFromConfig(WirelessSettingsApp.getContext(), 16) }
        private val startUpActivityName = "${getPhoneLinkPackage()}.StartUpActivity"
        fun getPhoneLinkPackage(): String {
            return targetPackage.value
        }
        private fun isPhoneLinkInstalled(): Boolean {
            return CommonUtils.isPackageInstalled(WirelessSettingsApp.getContext(), getPhoneLinkPackage())
        }

        private fun isComponentEnabled(): Boolean {
            return CommonUtils.isComponentEnabled(WirelessSettingsApp.getContext(), getPhoneLinkPackage(), startUpActivityName)
        }

        fun isPhoneLinkSupported(): Boolean {
            var isPhoneLinkSupport = false
            // Only the owner user qualifies, and tablets also need isOplusOs33Plus; otherwise
            // false is returned without any package checks.
            if (
                CommonUtils.isOwnerUser() &&
                (!FeatureOption.isTabletDevice() || isOplusOs33Plus())) {
                val isPhoneLinkInstalled = isPhoneLinkInstalled()
                var isPhoneLinkActionSupport = false
                var isComponentEnabled = false
                // The action and component checks run only when the package is installed; all
                // three must hold for a true result.
                if (isPhoneLinkInstalled) {
                    isPhoneLinkActionSupport = isPhoneLinkActionSupported()
                    isComponentEnabled = isComponentEnabled()
                }
                WirelessLogUtils.logDebugIfEnabled(TAG,"isPhoneLinkSupport: isComponentEnabled = $isComponentEnabled , isPhoneLinkInstalled = $isPhoneLinkInstalled, isPhoneLinkActionSupport = $isPhoneLinkActionSupport")
               return isPhoneLinkInstalled && isPhoneLinkActionSupport && isComponentEnabled
            }
            return isPhoneLinkSupport
        }

        private fun isPhoneLinkActionSupported(): Boolean {
          return  IntentUtils.isActivityAvailable(WirelessSettingsApp.getContext(), START_UP_ACTIVITY_ACTION, getPhoneLinkPackage())
        }

        private fun queryTileActive(phoneLinkPreferenceController: PhoneLinkPreferenceController) {
            // Passes this app's package name as the call argument; a null reply Bundle ends up as
            // an inactive summary.
            val info = phoneLinkPreferenceController.mContext.contentResolver.call(authorityUri,
                "method_is_tile_active", phoneLinkPreferenceController.mContext.packageName,null)

            ThreadUtils.postOnMainThread {
                phoneLinkPreferenceController.updateSummary(info)
            }
        }
    }
}
