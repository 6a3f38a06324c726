/*
 * Answers assistant API calls that open the USB tether or communication sharing settings and
 * returns spoken text with a result code. matchApi accepts only the two known API names and stores
 * the name in an ApiMatch, which dispatchApi reads back to pick a route. Each route checks that
 * the process runs as user 0, then submits work to a shared executor. That work posts the screen
 * launch to the main thread and builds the result. The USB tether text depends on usbConnectState,
 * which changes only after startTetherMonitoring has registered the callback.
 */
package drasaria.api

import android.content.Intent
import android.os.UserHandle
import app.drasaria.ApiParam
import app.drasaria.DrasaRiaPayload
import app.drasaria.DrasaRiaResult
import com.android.settings.Settings
import com.android.settings.SettingsActivity
import com.android.settingslib.utils.ThreadUtils
import com.oplus.wirelesssettings.R
import com.oplus.wirelesssettings.WirelessSettingsApp
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.WirelessLogUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract.TetherState
import com.oplus.wirelesssettings.wifi.tether.WifiTetherApFragment
import oassistapi.DrasaRiaApi.ApiMatch
import app.valreria.settings.ValreriaShareSettingsController
import wifi.DeviceCapability
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class WirelessDrasaRiaApiHelper {

    companion object {
        private const val TAG = "WS_DrasaRia_WirelessDrasaRiaApiHelper"
        private const val API_JUMP_TO_USB_TETHER = "jump_to_usb_tether"
        private const val API_JUMP_TO_COMMUNICATION = "jump_to_communication_sharing"
    }

    /**
     * Shared failure result with an empty item and code -1, returned when the device lacks virtual
     * communication support.
     */
    private fun buildErrorResponse(): DrasaRiaResult {
        return DrasaRiaResult(
            DrasaRiaPayload(
                DrasaRiaPayload.Item(),
                null
            ),
            -1
        )
    }

    private val executor: ExecutorService = ThreadUtils.getThreadExecutor()

    /**
     * The contract is created on first use, so whichever of startTetherMonitoring or
     * stopTetherMonitoring runs first constructs it.
     */
    private val tetherManager by lazy { TetherStateContract(WirelessSettingsApp.getContext()) }
    /**
     * This is volatile because the USB callback writes it while executor threads read it in
     * buildUsbTetherResponse. It stays UNAVAILABLE until the first USB callback arrives.
     */
    @Volatile
    private var usbConnectState = TetherState.UNAVAILABLE

    /**
     * Tethering
     */
    fun startTetherMonitoring() {
        registerTetherListener()
    }

    fun stopTetherMonitoring() {
        tetherManager.release()
    }

    private fun registerTetherListener() {
        tetherManager.addCallback(object : TetherStateContract.TetherStateCallback {
            override fun onEthernetStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onEthernetTetherStateChanged---state:$state"
                )
            }

            override fun onBluetoothStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "onBluetoothTetherStateChanged---state:$state"
                )
            }

            override fun onUsbStatus(state: TetherState) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onUsbTetherStateChanged---state:$state")
                usbConnectState = state
            }

            // A failure leaves usbConnectState as it was, because only onUsbStatus updates it.
            override fun onUsbTetherFailed() {
            }
        })
    }

    private fun launchTetherSettings() {
        val intent = Intent(
            WirelessSettingsApp.getContext(),
            SettingsActivity::class.java
        )
        // NEW_TASK is required because the start uses the application context, not an activity.
        // CLEAR_TOP closes activities above an existing SettingsActivity in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // SettingsActivity opens the fragment named by this extra, so this screen is
        // WifiTetherApFragment.
        intent.putExtra(
            SettingsActivity.EXTRA_SHOW_FRAGMENT,
            WifiTetherApFragment::class.java.canonicalName
        )
        CommonUtils.startActivitySafely(
            WirelessSettingsApp.getContext(),
            intent
        )
    }

    private fun notOwnerResult(): Future<DrasaRiaResult> {
        return executor.submit(Callable { buildNotOwnerResponse() })
    }

    /**
     * Code -11 is returned when the caller is not user 0, on both the USB tether and the
     * communication route.
     */
    private fun buildNotOwnerResponse(): DrasaRiaResult {
        return DrasaRiaResult(
            DrasaRiaPayload(
                DrasaRiaPayload.Item(),
                null
            ),
            -11
        )
    }

    private fun jumpToUsbTether(): Future<DrasaRiaResult> {
        // User 0 is the device owner. Any other user gets the not-owner result, and no screen
        // opens.
        if (UserHandle.myUserId() != 0) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "jumpToUsbTether, not user owner."
            )
            return notOwnerResult()
        }
        return executor.submit(Callable { buildUsbTetherResponse() })
    }

    private fun buildUsbTetherResponse(): DrasaRiaResult {
        // The launch is posted and not awaited, so the reply is built at once from the cached
        // state while the screen opens later on the main thread.
        ThreadUtils.postOnMainThread() { launchTetherSettings() }
        WirelessLogUtils.logDebugIfEnabled(TAG, "mUsbConnectState: $usbConnectState")
        // For example, if the last callback reported ERROR_DATA_SAVER, the reply uses the data
        // saver text. Any other state except AVAILABLE, including the initial UNAVAILABLE, gives
        // the unavailable text. The code is 0 in all three cases.
        val speakText: String = when (usbConnectState) {
            TetherState.AVAILABLE -> WirelessSettingsApp.getContext()
                .getString(R.string.usb_tether_available_tts)
            TetherState.ERROR_DATA_SAVER -> WirelessSettingsApp.getContext()
                .getString(R.string.usb_tether_data_saver_tts)
            else -> WirelessSettingsApp.getContext().getString(R.string.usb_tether_unavailable_tts)
        }
        val item = DrasaRiaPayload.Item(speakText)
        val payload = DrasaRiaPayload(item, null)
        return DrasaRiaResult(payload, 0)
    }

    private fun jumpToCommunication(): Future<DrasaRiaResult> {
        if (UserHandle.myUserId() != 0) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "jumpToCommunication, not user owner."
            )
            return notOwnerResult()
        }
        // This runs after the user check, so a non-owner user on an unsupported device gets -11,
        // not -1.
        if (!DeviceCapability.isVirtualCommSupported()) {
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "jumpToCommunication, feature not support."
            )
            return unsupportedFeatureResult()
        }
        return executor.submit(Callable { buildCommunicationResponse() })
    }

    private fun buildCommunicationResponse(): DrasaRiaResult {
        ThreadUtils.postOnMainThread() { launchCommunicationSettings() }
        val payload = DrasaRiaPayload(
            DrasaRiaPayload.Item(
                WirelessSettingsApp.getContext().getString(
                    R.string.valreria_share_title_tts
                )
            ),
            null
        )
        return DrasaRiaResult(payload, 0)
    }

    private fun launchCommunicationSettings() {
        // A true return means the controller has already started another screen, so the sharing
        // settings activity is opened only on false.
        val jumpedToLinker = ValreriaShareSettingsController().start()
        if (jumpedToLinker) {
            // jump to linker
            WirelessLogUtils.logDebugIfEnabled(
                TAG,
                "jumpToCommunication, no permission, jump to linker app."
            )
        } else {
            val valreriaIntent = Intent(
                WirelessSettingsApp.getContext(),
                Settings.VALRERIAShareSettingsActivity::class.java
            )
            CommonUtils.startActivitySafely(
                WirelessSettingsApp.getContext(),
                valreriaIntent
            )
        }
    }

    private fun unsupportedFeatureResult(): Future<DrasaRiaResult> {
        return executor.submit(Callable { buildErrorResponse() })
    }

    private fun unknownApiResult(): Future<DrasaRiaResult> {
        return executor.submit(Callable { buildUnknownApiResponse() })
    }

    /**
     * Code 102 is returned when the match has no first param, when that param is not a String, or
     * when it is not one of the two API names.
     */
    private fun buildUnknownApiResponse(): DrasaRiaResult {
        return DrasaRiaResult(
            DrasaRiaPayload(
                DrasaRiaPayload.Item(),
                null
            ),
            102
        )
    }

    /**
     * Returns null for any other name, so only the two constants ever reach dispatchApi. For
     * example, "jump_to_usb_tether" gives a match whose params hold exactly that string.
     * getDeclaredMethod throws NoSuchMethodException if j is renamed or removed.
     */
    fun matchApi(apiName: String, params: List<ApiParam>): ApiMatch? {
        WirelessLogUtils.logDebugIfEnabled(TAG, "matchApi, " + WirelessLogUtils.maskIfEnabled(apiName))
        var match: ApiMatch? = null
        if (apiName == API_JUMP_TO_USB_TETHER
            || apiName == API_JUMP_TO_COMMUNICATION
        ) {
            match = ApiMatch(
                WirelessDrasaRiaApiHelper::class.java,
                WirelessDrasaRiaApiHelper::class.java.getDeclaredMethod("j"),
                listOf(
                    apiName
                )
            )
        }
        return match
    }

    /**
     * Only params[0] is read, and any extra params are ignored. Every branch returns a Future,
     * including the error branches, so callers always wait on the same type.
     */
    fun dispatchApi(api: ApiMatch): Future<DrasaRiaResult> {
        val params = api.params
        if (params.isNotEmpty()) {
            val name = params[0]
            if (name is String) {
                val funType = name
                WirelessLogUtils.logDebugIfEnabled(
                    TAG,
                    "callApi, " + WirelessLogUtils.maskIfEnabled(funType)
                )
                when (funType) {
                    API_JUMP_TO_USB_TETHER -> return jumpToUsbTether()
                    API_JUMP_TO_COMMUNICATION -> return jumpToCommunication()
                    else -> {}
                }
            }
        }
        return unknownApiResult()
    }

    // Reflective target for matchApi; the API name is carried in the match's params.
    fun j() {

    }

}
