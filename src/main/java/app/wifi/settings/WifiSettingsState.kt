/*
 * Gathers user, Wi-Fi, hotspot, tethering, NFC, DNS and satellite flags for wireless settings.
 * Each flag is computed on its first read through a lazy delegate and then kept for the life of
 * the instance, so later changes such as NFC turning on or power saving toggling stay unseen until
 * a new instance is made. Some flags are built from others, so reading one can start the
 * computation of its inputs. The get-only aliases near the end cache nothing themselves and just
 * return another flag's cached value.
 */
package app.wifi.settings

import android.content.Context
import android.net.ConnectivitySettingsManager
import android.net.TetheringManager
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.UserManager
import wifi.DeviceCapability
import com.android.settings.nfc.SecureNfcPreferenceController
import com.oplus.wirelesssettings.FeatureOption
import com.oplus.wirelesssettings.utils.BtUtils
import com.oplus.wirelesssettings.utils.CommonUtils
import com.oplus.wirelesssettings.utils.NfcUtils
import com.oplus.wirelesssettings.utils.SatelliteManager
import com.oplus.wirelesssettings.utils.SettingsUtils
import com.oplus.wirelesssettings.wifi.tether.TetherStateContract
import com.oplus.wirelesssettings.wifi.tether.TetherUtils
import tethering.TetheringEntitlementManager

class WifiSettingsState(
    val context: Context
) {
    val isWifiSettingsReady: Boolean by lazy { CommonUtils.isOwnerUser() }
    val isNoConfigWifi: Boolean by lazy {
        CommonUtils.hasUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI)
    }

    val isHotspotAvailable: Boolean by lazy { DeviceCapability.isWifiEnabled(context) }

    /**
     * Reading this also computes both inputs; it is true only when the hotspot is available and
     * DISALLOW_CONFIG_WIFI is not set.
     */
    val isWifiApOnlyNoConfig: Boolean by lazy { isHotspotAvailable && !isNoConfigWifi }

    private val wifiApEnabled: Boolean by lazy {
        DeviceCapability.getWifiManager(context).wifiApState == WifiManager.WIFI_AP_STATE_ENABLED
    }

    val isTetherEnabled: Boolean by lazy { TetherUtils.isTetheringSupportedForUser(context) }
    val isSatelliteCapable: Boolean by lazy { FeatureOption.isSupportAirplaneModeSettings(context) }
    val isSlaSupported: Boolean by lazy { DeviceCapability.isSlaSupported() }
    val isCloudConfigEnabled: Boolean by lazy { FeatureOption.isSupportVideoCall() }

    val isSecureNfcAllowed: Boolean by lazy {
        NfcUtils.isNfcAvailable(context) && FeatureOption.isShowNfcSettings()
    }

    val isDataDisabledByAdmin: Boolean by lazy { CommonUtils.isGuestUser(context) }

    val isNfcEnabled: Boolean by lazy {
        // The safe cast gives null if the service is missing, and a null manager or adapter makes
        // the comparison false. Only STATE_ON counts, so an adapter that is still turning on reads
        // as false.
        val mgr = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        mgr?.defaultAdapter?.adapterState == NfcAdapter.STATE_ON
    }

    val isNfcSecureSupported: Boolean by lazy {
        SecureNfcPreferenceController.isSupport(NfcAdapter.getDefaultAdapter(context))
    }

    val isShowNfcForegroundFavorSet: Boolean by lazy { FeatureOption.isShowNfcForgroundFavorSet() }
    val isExpVersion: Boolean by lazy { FeatureOption.isExpVersion() }
    val isFelicaSupported: Boolean by lazy { SettingsUtils.isFelicaSupported() }
    val isAndroidBeamSupported: Boolean by lazy { FeatureOption.isSupportAndroidBeam() }

    val isWifi6Supported: Boolean by lazy { DeviceCapability.isWifi6Supported(context) }
    val isWifi7Supported: Boolean by lazy { DeviceCapability.isWifi7Supported(context) }
    val isWifi5GHzBandSupported: Boolean by lazy { DeviceCapability.isWifi5GHzBandSupported() }

    /**
     * Requires an activity that resolves the view intent from BtUtils, and also that isExpVersion
     * is false.
     */
    val isHotspotBlocked: Boolean by lazy {
        CommonUtils.isActivityExist(context, BtUtils.createViewIntent()) && !isExpVersion
    }

    /**
     * Checks run left to right and stop at the first failure; for example, when tethering is
     * unsupported the local_hotspot_on preference is never read. A missing preference counts as
     * off.
     */
    val isHotspotSharing: Boolean by lazy {
        isTetherEnabled &&
            !SettingsUtils.getPreferenceBoolean(context, "local_hotspot_on", false) &&
            !TetherUtils.isApDisabledForBusiness() &&
            !SettingsUtils.isThermalHighEnabled(context)
    }

    val isNotPowerSaving: Boolean by lazy { !TetheringEntitlementManager.helper.isPowerSaving() }
    /**
     * Same expression as isNotPowerSaving, but in a separate lazy, so each one queries power
     * saving on its own first read. The two can therefore differ if power saving changes between
     * those reads.
     */
    val isPowerSavingOff: Boolean by lazy { !TetheringEntitlementManager.helper.isPowerSaving() }
    val isPrivateDnsCapable: Boolean by lazy { TetherStateContract.isAvailable(context) }
    val isCustomizeAutoShutdownTimeSupported: Boolean by lazy { FeatureOption.isSupportCustomizeAutoShutdownTime() }

    val isPrivateDnsStrict: Boolean by lazy {
        // Only the provider-hostname mode counts; the off and opportunistic modes give false.
        ConnectivitySettingsManager.getPrivateDnsMode(context) ==
            ConnectivitySettingsManager.PRIVATE_DNS_MODE_PROVIDER_HOSTNAME
    }

    val isMobileDataAllowed: Boolean by lazy {
        // Fails at once for a guest user, because isDataDisabledByAdmin is the guest-user check,
        // and then the later checks are skipped.
        !isDataDisabledByAdmin && !SettingsUtils.isPrivateDnsRestricted() && !FeatureOption.isSupportBasicSwitch()
    }

    val isAnyTetherRestricted: Boolean by lazy {
        // The three flags are declared below, which works because this lambda runs only on first
        // read. Evaluation stops at the first supported sharing feature.
        dataSharedSupported || callSharedSupported || smsSharedSupported
    }

    private val dataSharedSupported: Boolean by lazy { DeviceCapability.isDataSharedSupported() }
    private val callSharedSupported: Boolean by lazy { DeviceCapability.isCallSharedSupported() }
    private val smsSharedSupported: Boolean by lazy { DeviceCapability.isSmsSharedSupported() }

    val isVirtualCommNetworkAllowed: Boolean by lazy { DeviceCapability.isVirtualCommNetworkAllowed() }
    val isCustomizeUstPasspointSupported: Boolean by lazy { FeatureOption.isSupportUstPasspoint() }
    val isSatelliteUsing: Boolean by lazy { SatelliteManager.isSatelliteUsing(context) }
    /**
     * Aliases start here and read the lazy flag each time, so they share its single computed
     * value.
     */
    val isOsaifuNfcSupported: Boolean get() = isFelicaSupported
    val isNfcPaymentForegroundSupported: Boolean get() = isShowNfcForegroundFavorSet
    val isCustomApTimeoutEnabled: Boolean get() = isCustomizeAutoShutdownTimeSupported
    val isPasspointSupported: Boolean get() = isCustomizeUstPasspointSupported
    val isVersionFlag: Boolean get() = isCloudConfigEnabled
    val isValreriaGpsSupported: Boolean get() = isVirtualCommNetworkAllowed
    val isWlanVersionSupported: Boolean get() = isWifi6Supported
    val isWlanExtendedVersionSupported: Boolean get() = isWifi7Supported
    val isWlanBandLabelSupported: Boolean get() = isWifi5GHzBandSupported

    /** The device has USB interfaces that can be tethered. */
    val isUsbTetherSupported: Boolean by lazy {
        val tm = context.getSystemService(TetheringManager::class.java)
        // A null TetheringManager or an empty list of USB interface patterns both give false.
        tm?.tetherableUsbRegexs?.isNotEmpty() == true
    }

    /** USB tethering is supported and not turned off by the device's administrator. */
    val isUsbTetherAvailable: Boolean by lazy {
        // The business restriction is queried only when USB tethering is supported.
        isUsbTetherSupported && !TetherUtils.isUsbTetheringDisabledForBusiness()
    }
}
