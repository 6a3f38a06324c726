/*
 * Reads a snapshot of wireless settings (Wi-Fi, soft AP, Bluetooth, NFC, private DNS, airplane
 * mode and tethering) and reports it as statistics events through
 * UserActionStatistics.reportCommonEvent, each keyed by an event group string and an event id.
 * scheduleUploadIfDue moves the work to a background thread. There, uploadIfDue lets only the
 * primary user through and limits uploads to one a day with a stored timestamp, then uploadAll
 * runs the individual reporters in sequence. Most reporters read one value and send a one-entry
 * map. The Bluetooth tethering report is asynchronous: it finishes in a profile-service callback
 * that shares panProxy and bluetoothAdapter with the upload methods.
 */
package app.wirelesssettings.dcs;

import com.oplus.wirelesssettings.FeatureOption;
import wifi.DeviceCapability;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivitySettingsManager;
import android.net.TetheringManager;
import android.net.wifi.WifiManager;
import android.os.UserManager;
import android.provider.Settings;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.WlanAssistConstants;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.SoftApConfigHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.tether.WifiTetherWifiVersionPreferenceController;
import com.oplus.wirelesssettings.wifi.wfd.tv.TVVideoCallingController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DcsUploadTask {
    private static final String TAG_DCS = "WS_DcsUploadTask";
    private final Context context;
    /**
     * Values sent for static_pri_dns_switch; uploadPrivateDnsMode maps the platform's private DNS
     * modes onto these strings.
     */
    private static  String DEFAULT_DNS_STATE  = "0";             //1.private dns mode is off or unknown
    private static  String OPPORTUNISTIC_STATE  = "1";            //2.private dns mode is opportunistic
    private static  String HOSTNAME_STATE  = "2";                 //3.private dns mode is provider hostname
    /**
     * Set by the profile listener callback and read and cleared by the upload methods, so an
     * atomic reference is used for handoff between the callback and the background upload thread.
     */
    private AtomicReference<BluetoothPan> panProxy = new AtomicReference<>();

    /**
     * Null until queryBluetoothShare runs; uploadBluetoothShare needs it to close the PAN proxy
     * after reporting.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Receives the PAN proxy requested in queryBluetoothShare; onServiceConnected stores it, reads
     * the tethering state and reports it, and uploadBluetoothShare then closes and clears that
     * proxy.
     */
    private BluetoothProfile.ServiceListener profileListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    panProxy.set((BluetoothPan) proxy);
                    uploadBluetoothShare(isBluetoothTetheringOn());
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // Cleared so isBluetoothTetheringOn falls back to false once the service is
                    // gone.
                    panProxy.set(null);
                }
            };

    public DcsUploadTask(Context context) {
        this.context = context;
    }

    /**
     * upload on a background thread if the user is primary and
     * more than one day has passed since the last upload
     */
    public void scheduleUploadIfDue() {
        // The primary-user check, the timestamp check and every upload all run on the background
        // thread, not the caller's.
        ThreadUtils.postOnBackgroundThread(() -> {
            uploadIfDue();
        });
    }

    private void uploadIfDue () {
        if (!isPrimaryUser(context)) {
            return;
        }
        // A stored value of 0 is treated as never uploaded.
        final long timestamp = SettingsUtils.getPreferenceLong(context,
                "dcs_upload_timestamp");
        final long current = System.currentTimeMillis();
        // Math.abs also triggers an upload when the clock has moved back, e.g. stored 1,000 and
        // current 1,000 + 86,400,001 ms or 1,000 − 86,400,001 ms both exceed DAY_IN_MILLIS; a gap
        // of exactly one day does not.
        final boolean shouldUpload = timestamp == 0
                || Math.abs(current - timestamp) > DateUtils.DAY_IN_MILLIS;
        if (shouldUpload) {
            // The timestamp is written before uploading, so another call within the day is skipped
            // even while this upload is still running, and a failure inside uploadAll still waits
            // a day before retrying.
            SettingsUtils.putPreferenceLong(context,
                    "dcs_upload_timestamp", current);
            uploadAll();
        }
    }
    /**
     * upload all data to dcs
     */
    protected void uploadAll() {
        // Reporters run one after another on the same thread; feature checks decide which optional
        // events are sent at all.
        uploadWlanAssistant();
        if (DeviceCapability.isWifi6Supported(context) || DeviceCapability.isWifi7Supported(context)) {
            uploadStandardIconsMode();
        }
        uploadStandardIconsSwitch();
        // Wi-Fi 7 soft AP support is checked first, so a device supporting both sends only the
        // Wi-Fi 7 event.
        if (DeviceCapability.isSoftApWifi7Supported(context)) {
            uploadWifi7SoftAp();
        } else if (DeviceCapability.isSoftApWifi6Supported(context)) {
            uploadWifi6SoftAp();
        }
        uploadBluetoothDisplayCodec();
        if (FeatureOption.isSupportVideoCall()) {
            uploadTvVideoCalling();
        }
        uploadWlanSwitch();
        if (DeviceCapability.isSlaSupported()) {
            uploadWlanSla();
        }
        if (DeviceCapability.isCalviToSupported(context)) {
            uploadCalviToSwitch();
        }
        uploadBluetooth();
        uploadApSwitchState();
        uploadApHideSsid();
        uploadApAutoClose();
        uploadNfcSwitch();
        uploadPrivateDnsMode();
        uploadAirModeSwitch();
        // Runs last; its Bluetooth part reports later from the profile callback, after uploadAll
        // has returned.
        uploadNetShare();
    }

    private boolean isPrimaryUser(final Context context) {
        if (context == null) {
            // A null context, and below a null UserManager, both count as primary, so the upload
            // goes ahead.
            return true;
        }
        final UserManager userManager =
                (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null ? userManager.isPrimaryUser() : true;
    }

    /**
     * Upload wlan assistant params.
     */
    private void uploadWlanAssistant() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadWlanAssistantSwitchToDcs");
        // wlan assistant pre params
        final HashMap<String, String> paramsMap = new HashMap<>();
        // auto change wifi state. type:int. 1 is on,0 is off
        paramsMap.put("auto_connect_wifi_state_switch",
                String.valueOf(getAutoChangeAccessPoint(context)));
        // user click wifi switch type:int. 1 is on

        paramsMap.put("user_click_wifi_state_switch",
                String.valueOf(getUserClickWlanSwitch(context)));
        // wifi auto change network,1 is on;0 is off
        paramsMap.put("auto_connect_network_state_switch",
                String.valueOf(SettingsUtils.getWifiAutoChangeNetwork()));

        UserActionStatistics.reportCommonEvent(context,
                "2010204",
                2010204006, paramsMap);
    }

    private void uploadBluetoothDisplayCodec() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadBluetoothDisplayCodecToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final String op = BtUtils.getDisplayCodecState();
        // Only the exact string "on" counts as enabled; null or any other value reports 0.
        final int codecState = "on".equals(op) ? 1 : 0;
        // bluetooth display codec state. type:int. 1 is on, 0 is off
        paramsMap.put("bluetooth_display_codec_state",String.valueOf(codecState));
        UserActionStatistics.reportCommonEvent(context, "2010202",
                201020205, paramsMap);
    }

    private void uploadTvVideoCalling () {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadTVVideoCallingToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();
        // The controller's state is reported as-is, not normalised to 0/1.
        final int switchState = TVVideoCallingController.getVideoCallingState();
        paramsMap.put("switch_state",String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010207",
                2010207003, paramsMap);
    }

    /**
     * Standard Icons mode.
     */
    public void uploadStandardIconsMode() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadUseTechnicalStandardIcons");
        final HashMap<String, String> paramsMap = new HashMap<>();
        // Reports the raw setting value, whereas uploadStandardIconsSwitch below reduces a boolean
        // to 1 or 0.
        int switchState = SettingsUtils.getWifiTechnicalStandardIcons();

        paramsMap.put("switch_state",String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010204",
                2010204017, paramsMap);
    }

    /**
     * Standard Icons switch.
     */
    public void uploadStandardIconsSwitch() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadUseTechnicalStandardIcons");
        final HashMap<String, String> paramsMap = new HashMap<>();
        int switchState = SettingsUtils.isWifiTechnicalStandardIconsOn() ? 1 : 0;

        // switch status,1 is on,0 is off
        paramsMap.put("switch_state",String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010204",
                2010204018, paramsMap);
    }

    /**
     * the mode of wifi soft ap support wifi6
     */
    public void uploadWifi6SoftAp() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadWifi6SoftApSwitchToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final boolean open = WifiTetherWifiVersionPreferenceController.isWifiVersionEnabled();
        final int softApMode = open == true ? 1 : 0;

        paramsMap.put("soft_ap_support_wifi6_switch_state",String.valueOf(softApMode));
        UserActionStatistics.reportCommonEvent(context, "2010203",
                201020314, paramsMap);
    }

    /**
     * the mode of wifi soft ap support wifi7
     */
    public void uploadWifi7SoftAp() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadWifi7SoftApSwitchToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final boolean open = WifiTetherWifiVersionPreferenceController.isWifiVersionEnabled();
        final int softApMode = open == true ? 1 : 0;

        paramsMap.put("soft_ap_support_wifi7_switch_state",String.valueOf(softApMode));
        UserActionStatistics.reportCommonEvent(context, "2010203",
                201020314, paramsMap);
    }

    private int getAutoChangeAccessPoint(Context context) {
        // Both a null context and a missing global setting yield WLAN_ASSIST_DEFAULT_VALUE.
        return context == null ? WlanAssistConstants.WLAN_ASSIST_DEFAULT_VALUE : Settings.Global.getInt(
                context.getContentResolver(), "wifi_auto_change_access_point",
                WlanAssistConstants.WLAN_ASSIST_DEFAULT_VALUE);
    }

    /**
     * user click wlan switch.
     */
    private int getUserClickWlanSwitch(Context context) {
        // A null context or a missing setting reports 0.
        return context == null ? 0 : Settings.Global.getInt(
                context.getContentResolver(), "user_click_wlan_assistant_switch", 0);
    }

    /**
     * Upload wlan switch state to dcs.
     */
    public void uploadWlanSwitch() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadWlanSwitchToDcs");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final int switchState = DeviceCapability.isWifiEnabled(context) ? 1 : 0;

        paramsMap.put("static_wlan_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010201",
                2010201012, paramsMap);

    }

    /**
     * upload sla switch state
     */
    private void uploadWlanSla() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadWlanSlaSwitchToDcs");

        final HashMap<String, String> paramsMap = new HashMap<>();
        final boolean switchState = SettingsUtils.isWifiSlaOn();

        // String.valueOf of a boolean, so this event carries "true" or "false" rather than 1 or 0.
        paramsMap.put("static_wlan_sla_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010201",
                2010201013, paramsMap);
    }

    private void uploadCalviToSwitch() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadCalviToSwitchToDcs");
        final HashMap<String, String> paramsMap = new HashMap<>();
        // Get sub wifi switch status
        final int switchState = SettingsUtils.getDualStaSwitch(context);

        // The dual-STA value from SettingsUtils is sent unconverted.
        paramsMap.put("static_wlan_sub_switch", String.valueOf(switchState));

        UserActionStatistics.reportCommonEvent(context, "2010201",
                2010201014, paramsMap);
    }

    /**
     * Upload bluetooth switch state to dcs.
     */
    private void uploadBluetooth() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadBlueToothToDcs");

        final HashMap<String, String> paramsMap = new HashMap<>();
        final int switchValue = BtUtils.isBluetoothEnabled() ? 1 : 0;

        paramsMap.put("static_bt_switch", String.valueOf(switchValue));
        UserActionStatistics.reportCommonEvent(context, "2010202",
                201020207, paramsMap);
    }

    /**
     * Upload ap switch state to dcs.
     */
    private void uploadApSwitchState() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadApWifiSwitchApStateToDcs");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final WifiManager manager = DeviceCapability.getWifiManager(context);
        // Only WIFI_AP_STATE_ENABLED counts as on; enabling, disabling, disabled and failed states
        // all report 0.
        final int switchState = (manager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) ? 1 : 0;

        paramsMap.put("static_ap_wifi_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010203",
                201020322, paramsMap);
    }

    /**
     * Upload ap hide ssid switch state to dcs.
     */
    private void uploadApHideSsid() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadApApConfigurationHideSsidToDcs");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final int switchState = SoftApConfigHelper.isHiddenSsid(context) ? 1 : 0;

        paramsMap.put("static_ap_wifi_hide_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010203",
                201020324, paramsMap);
    }

    /**
     * Upload ap auto close switch state to dcs.
     */
    private void uploadApAutoClose() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadApConfigurationAutoCloseToDcs");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final int switchState = SoftApConfigHelper.isAutoShutdownEnabled(context) ? 1 : 0;

        paramsMap.put("static_ap_wifi_auto_close_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010203",
                201020323, paramsMap);
    }

    /**
     * Upload nfc switch state to dcs.
     */
    public void uploadNfcSwitch() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadNfcSwitchToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();
        final int switchState = NfcUtils.isNfcEnabled(context) ? 1 : 0;

        paramsMap.put("static_nfc_switch", String.valueOf(switchState));
        UserActionStatistics.reportCommonEvent(context, "2010207",
                201020708, paramsMap);
    }

    private void uploadBluetoothShare(boolean enable) {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadBlueToothShareNerWorkToDoc");
        final HashMap<String, String> paramsMap = new HashMap<>();

        int tetherEnable = enable ? 1 : 0;

        paramsMap.put("static_bt_share_net_switch",
                String.valueOf(tetherEnable));
        UserActionStatistics.reportCommonEvent(
                context,
                "2010203",
                201020325,
                paramsMap);
        // getAndSet(null) closes the proxy and clears the shared reference in one step, so a later
        // isBluetoothTetheringOn sees no proxy.
        if (panProxy != null && bluetoothAdapter != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.PAN, panProxy.getAndSet(null));
        }
    }

    private void queryBluetoothShare(String[] tetherableBT) {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadBlueToothShareNerWorkToDoc start");
        // The adapter is looked up again on each query and kept in the field for
        // uploadBluetoothShare.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null &&
                BtUtils.isOplusBtAvailable(tetherableBT)) {
            // Returns before any report is made; the value is sent later from
            // profileListener.onServiceConnected, so it can arrive after the ethernet and USB
            // events.
            bluetoothAdapter.getProfileProxy(
                    context.getApplicationContext(), profileListener, BluetoothProfile.PAN);
        } else {
            // With no adapter, or when the BtUtils check on the tetherable Bluetooth regexes
            // fails, Bluetooth sharing is reported as off at once, with no proxy request.
            uploadBluetoothShare(false);
        }
    }

    private boolean isBluetoothTetheringOn () {
        BluetoothPan pan;
        // The proxy is read once into pan so a concurrent clear by the callback cannot cause a
        // null dereference between the check and the call.
        if (context != null && panProxy != null && (pan = panProxy.get()) != null) {
            final int permissionResult = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH_CONNECT);
            // Without the BLUETOOTH_CONNECT permission, tethering is reported as off instead of
            // calling isTetheringOn.
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return pan.isTetheringOn();
        }
        return false;
    }

    /**
     * Private dns mode.
     */
    public void uploadPrivateDnsMode() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadPrivateDnsModeToDoc");
        int dnsMode = ConnectivitySettingsManager.getPrivateDnsMode(context);
        String mode = DEFAULT_DNS_STATE;
        final HashMap<String, String> paramsMap = new HashMap<>();

        // Maps e.g. PRIVATE_DNS_MODE_OPPORTUNISTIC to "1"; a mode not listed here falls to default
        // and keeps the initial "0".
        switch (dnsMode) {
            case ConnectivitySettingsManager.PRIVATE_DNS_MODE_OFF:
                mode = DEFAULT_DNS_STATE;
                break;
            case ConnectivitySettingsManager.PRIVATE_DNS_MODE_OPPORTUNISTIC:
                mode = OPPORTUNISTIC_STATE;
                break;
            case ConnectivitySettingsManager.PRIVATE_DNS_MODE_PROVIDER_HOSTNAME:
                mode = HOSTNAME_STATE;
                break;
            default:
                break;
        }
        paramsMap.put("static_pri_dns_switch", mode);
        UserActionStatistics.reportCommonEvent(context,
                "2010207",
                201020709, paramsMap);
    }

    /**
     * Air mode switch.
     */
    public void uploadAirModeSwitch() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadAirModeSwitchToDoc");
        // The raw global value is reported, with 0 when the setting is absent.
        int airModeSwitch = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        final HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("static_air_mode_switch", String.valueOf(airModeSwitch));
        UserActionStatistics.reportCommonEvent(context,
                "2010207",
                201020710, paramsMap);
    }

    /**
     * Upload net share states.
     */
    public void uploadNetShare() {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadNetShareToDoc");

        TetheringManager tm = context.getSystemService(TetheringManager.class);
        // The tethered interface list is fetched once and shared by the ethernet and USB checks;
        // the Bluetooth check uses the tetherable Bluetooth regexes instead.
        String[] tetheredIfaces = tm.getTetheredIfaces();

        // 1. read btshare status from bt api
        queryBluetoothShare(tm.getTetherableBluetoothRegexs());

        // 2. match tethered interfaces against the ethernet share regex
        uploadEthernetShare(tetheredIfaces);

        // 3. match tethered interfaces against the tetherable usb regexes
        uploadUsbShare(tm, tetheredIfaces);
    }

    private void uploadUsbShare(TetheringManager tm, String[] tetheredIfaces) {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadUsbShareNerWorkToDoc");
        String[] usbRegexs = tm.getTetherableUsbRegexs();
        // Stays "0" unless matching below finds a tethered USB interface.
        String state = String.valueOf(0);
        // A null or empty regex list or interface list skips matching and reports 0.
        if (usbRegexs != null && usbRegexs.length != 0 && tetheredIfaces != null
                && tetheredIfaces.length != 0) {
            state = matchTetherableIfaces(tetheredIfaces, usbRegexs);
        }

        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("static_usb_share_net_switch", state);
        UserActionStatistics.reportCommonEvent(context,
                "2010203",
                201020326,
                paramsMap);
    }

    private String matchTetherableIfaces(String[] ifaces, String[] regexes) {
        // Returns "1" if any interface matches any regex, stopping at the first hit; e.g. ifaces
        // ["wlan0", "usb0"] with regex "usb\\d" gives "1", because "wlan0" fails and "usb0"
        // matches.
        boolean state = Arrays.stream(ifaces).anyMatch(iface -> matchesAnyRegex(regexes, iface));
        return String.valueOf(state ? 1 : 0);
    }

    private static boolean matchesAnyRegex(String[] regexes, String target) {
        return Arrays.stream(regexes).anyMatch(regex -> matchesRegex(target, regex));
    }

    private static boolean matchesRegex(String target, String regex) {
        // String.matches needs the whole string to match, so regex "usb" does not match interface
        // "usb0".
        return target.matches(regex);
    }

    private void uploadEthernetShare(String[] tetheredIfaces) {
        WirelessLogUtils.logDebugIfEnabled(TAG_DCS, "uploadEthernetShareNerWorkToDoc");
        // Regex of ethernet tethering interfaces, taken from resources.
        String regex = context.getResources().getString(
                StringRes.ethernetShareRegexRes);
        boolean state = false;
        // An empty resource regex, or no tethered interfaces, leaves the state false without
        // matching.
        if (!regex.isEmpty() && tetheredIfaces != null
                && tetheredIfaces.length != 0) {
            // Each tethered interface name must match the regex in full; one match is enough to
            // report 1.
            state = Arrays.stream(tetheredIfaces).anyMatch(value -> matchesRegexOf(regex, value));
        }
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("static_eth_share_net_switch", state ? String.valueOf(1) : String.valueOf(0));
        UserActionStatistics.reportCommonEvent(context,
                "2010203",
                201020327,
                paramsMap);
    }

    private static boolean matchesRegexOf(String regex, String value) {
        return value.matches(regex);
    }
}
