/*
 * Builds the NFC settings screen from a preference resource and a fixed set of preference
 * controllers. createPreferenceControllers creates the controllers, and onCreate fetches them by
 * class with use(). onAttach, which runs before onCreate, gets an activity-scoped
 * NfcPaymentViewModel and initializes it. onCreate then hands that model to the foreground and
 * payment-jump controllers, and onActivityCreated observes its two LiveData streams. While the
 * fragment is started, six controllers are hooked to the NFC enabler and to the NFC preference
 * controller, and onStop unhooks them. The screen finishes when the device has no NFC adapter or
 * when a satellite network comes into use.
 */
package com.oplus.wirelesssettings.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.android.settings.dashboard.DashboardFragment
import com.android.settings.nfc.NfcEnabler
import com.android.settings.nfc.NfcForegroundPreferenceController
import com.android.settings.nfc.PaymentBackend
import com.android.settings.nfc.SecureNfcPreferenceController
import com.android.settingslib.core.AbstractPreferenceController
import com.android.settingslib.core.lifecycle.Lifecycle
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.wirelesssettings.ApPreferenceRes
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.dependent.ViewModelFactory
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.widget.GuidePreference

class NfcSettingsFragment : DashboardFragment() {
    /**
     * These controller fields are filled in onCreate by use(), which looks up the instance of each
     * class in the list built by buildPreferenceControllers.
     */
    private var blockNfcNotificationsPreferenceController: BlockNfcNotificationsPreferenceController? = null
    private var androidBeamJumpPreferenceController: AndroidBeamJumpPreferenceController? = null
    private var nfcBottomRecommendedPreferenceController: NfcBottomRecommendedPreferenceController? = null
    private var nfcForegroundPreferenceController: NfcForegroundPreferenceController? = null
    private var nfcPaymentJumpPreferenceController: NfcPaymentJumpPreferenceController? = null
    private var nfcPreferenceController: NfcPreferenceController? = null
    private var nfcRoutingTablePreferenceController: NfcRoutingTablePreferenceController? = null
    private var secureNfcPreferenceController: SecureNfcPreferenceController? = null
    private var guidePreference: GuidePreference? = null
    private var nfcAdapter: NfcAdapter? = null
    private var nfcEnabler: NfcEnabler? = null
    /**
     * Scoped to the activity, so every fragment of that activity shares one instance. It is set in
     * onAttach, so it is already non-null when onCreate passes it to controllers.
     */
    private var paymentViewModel: NfcPaymentViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observers are bound to viewLifecycleOwner, and LiveData hands its latest value to a
        // new observer. A list or satellite state posted before the view existed therefore still
        // arrives here.
        paymentViewModel?.paymentAppInfosLiveData?.observe(viewLifecycleOwner, { list ->
            observePaymentApps(list)
        })

        paymentViewModel?.satelliteStateLiveData?.observe(viewLifecycleOwner, { isSatelliteUsing ->
            observeSatelliteUsing(isSatelliteUsing)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Copies the activity into a local so the null check smart-casts it for the application
        // lookups below.
        val activity = activity
        if (activity == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onAttach, activity is null")
            finish()
            return
        }

        paymentViewModel = ViewModelProvider(requireActivity(), ViewModelFactory.getInstance(activity.application)).get(NfcPaymentViewModel::class.java)

        // Passing true means that, when the shared model was already set up by an earlier attach,
        // its backend is refreshed instead of being rebuilt.
        paymentViewModel?.initialize(activity.applicationContext, true)
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        addPreferencesFromResource(ApPreferenceRes.nfcPreferences)

        nfcPreferenceController = use(NfcPreferenceController::class.java)
        blockNfcNotificationsPreferenceController = use(BlockNfcNotificationsPreferenceController::class.java)
        androidBeamJumpPreferenceController = use(AndroidBeamJumpPreferenceController::class.java)
        nfcPaymentJumpPreferenceController = use(NfcPaymentJumpPreferenceController::class.java)
        secureNfcPreferenceController = use(SecureNfcPreferenceController::class.java)
        nfcRoutingTablePreferenceController = use(NfcRoutingTablePreferenceController::class.java)
        nfcForegroundPreferenceController = use(NfcForegroundPreferenceController::class.java)
        nfcBottomRecommendedPreferenceController = use(NfcBottomRecommendedPreferenceController::class.java)

        nfcEnabler = nfcPreferenceController?.enabler

        val activity = activity
        // The safe cast gives null when the service is absent, and that null flows into the
        // adapter check below.
        val nfcManager = activity?.getSystemService("nfc") as? NfcManager
        nfcAdapter = nfcManager?.defaultAdapter

        // finish() does not return from onCreate. The view-model wiring and the guide preference
        // setup below still run when the device has no adapter.
        if (nfcAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "NFC is not supported, so Finish.")
            finish()
        } else {
            updateNfcPreferences()
        }

        // Runs on both branches of the adapter check, so these controllers get the model, or null
        // if onAttach bailed out early.
        nfcForegroundPreferenceController?.setViewModel(paymentViewModel)
        nfcPaymentJumpPreferenceController?.setViewModel(paymentViewModel)

        guidePreference = findPreference("payment_instructions")
        guidePreference?.setGuideType(1)
    }

    override fun getTitle(): String {
        // Builds with customized NFC text use a different title string from the standard toggle
        // title.
        val resId = if (FeatureOption.isNfcTextCustomized()) StringRes.nfcTitle else StringRes.nfcToggleTitle
        return getString(resId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Each of the six controllers is registered both as an enabler callback and as a listener
        // on the NFC preference controller. onStop removes the same six from both, so a controller
        // added here needs a matching removal there.
        nfcEnabler?.let {
            it.registerCallback(androidBeamJumpPreferenceController)
            it.registerCallback(nfcPaymentJumpPreferenceController)
            it.registerCallback(secureNfcPreferenceController)
            it.registerCallback(blockNfcNotificationsPreferenceController)
            it.registerCallback(nfcRoutingTablePreferenceController)
            it.registerCallback(nfcForegroundPreferenceController)
        }
        nfcPreferenceController?.apply {
            addListener(androidBeamJumpPreferenceController)
            addListener(nfcPaymentJumpPreferenceController)
            addListener(secureNfcPreferenceController)
            addListener(blockNfcNotificationsPreferenceController)
            addListener(nfcRoutingTablePreferenceController)
            addListener(nfcForegroundPreferenceController)
        }
    }

    override fun onStop() {
        super.onStop()
        nfcEnabler?.let {
            it.unregisterCallback(androidBeamJumpPreferenceController)
            it.unregisterCallback(nfcPaymentJumpPreferenceController)
            it.unregisterCallback(secureNfcPreferenceController)
            it.unregisterCallback(blockNfcNotificationsPreferenceController)
            it.unregisterCallback(nfcRoutingTablePreferenceController)
            it.unregisterCallback(nfcForegroundPreferenceController)
        }
        nfcPreferenceController?.apply {
            removeListener(androidBeamJumpPreferenceController)
            removeListener(nfcPaymentJumpPreferenceController)
            removeListener(secureNfcPreferenceController)
            removeListener(blockNfcNotificationsPreferenceController)
            removeListener(nfcRoutingTablePreferenceController)
            removeListener(nfcForegroundPreferenceController)
        }
    }

    /**
     * Only tells the payment-jump controller that something changed; the controller reads the new
     * state on its own.
     */
    private fun onPaymentAppsChanged() {
        nfcPaymentJumpPreferenceController?.onPaymentAppsChanged()
    }

    private fun updateNfcPreferences() {
        val nfcSwitchPref = findPreference<COUISwitchPreference>("nfc_switch")
        val secureNfcPref = findPreference<COUISwitchPreference>("nfc_secure_settings")

        // Only builds with customized text swap these titles and summaries; otherwise the values
        // from the preference resource remain.
        if (FeatureOption.isNfcTextCustomized()) {
            nfcSwitchPref?.setTitle(StringRes.nfcSwitchTitle)
            secureNfcPref?.setTitle(StringRes.secureNfcTitle)
            nfcSwitchPref?.setSummary(StringRes.nfcSwitchSummary)
            secureNfcPref?.setSummary(StringRes.secureNfcSummary)
        }

        // Drop the recommendation category when its controller is missing or unavailable
        if (nfcBottomRecommendedPreferenceController?.isAvailable != true) {
            val category = findPreference<COUIPreferenceCategory>("nfc_bottom_recommended_category")
            category?.let {
                preferenceScreen.removePreference(it)
            }
        }
    }

    private fun observePaymentApps(list: List<PaymentBackend.PaymentAppInfo>?) {
        // The posted list itself is ignored; a change of any kind, including a null list, simply
        // triggers the notification.
        onPaymentAppsChanged()
    }

    private fun observeSatelliteUsing(isSatelliteUsing: Boolean) {
        // Only a true value finishes the screen. A later false does not reopen it.
        if (isSatelliteUsing) {
            finish()
        }
    }

    override fun createPreferenceControllers(context: Context): List<AbstractPreferenceController> {
        return buildPreferenceControllers(context, settingsLifecycle)
    }

    /**
     * Every controller gets the same context and settings lifecycle, so its lifecycle hooks follow
     * this fragment's.
     */
    private fun buildPreferenceControllers(context: Context, lifecycle: Lifecycle): List<AbstractPreferenceController> {
        val controllers = ArrayList<AbstractPreferenceController>()

        controllers.add(NfcPreferenceController(context, lifecycle))
        controllers.add(SecureNfcPreferenceController(context, lifecycle))
        controllers.add(BlockNfcNotificationsPreferenceController(context, lifecycle))
        controllers.add(AndroidBeamJumpPreferenceController(context, lifecycle))
        controllers.add(NfcPaymentJumpPreferenceController(context, lifecycle))
        controllers.add(NfcRoutingTablePreferenceController(context, lifecycle))
        controllers.add(NfcForegroundPreferenceController(context, lifecycle))
        controllers.add(NfcBottomRecommendedPreferenceController(context, lifecycle))

        return controllers
    }

    companion object {
        private const val TAG = "WS_NFC_NfcSettings"
    }
}
