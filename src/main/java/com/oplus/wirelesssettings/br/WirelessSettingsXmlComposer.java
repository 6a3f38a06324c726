/*
 * Serializes a set of Wi-Fi, Bluetooth and sharing switch states into a text block for backup, and
 * writes restored values back through the settings helpers. getWirelessSettingsData reads each
 * value only when the device reports the matching capability. addWirelessSettingsData turns that
 * snapshot into CRLF-separated "KEY:value" lines between BEGIN and END markers.
 * setWirelessSettingsData takes a snapshot filled by a caller and applies each field only when it
 * holds a usable value and the current device supports the feature. A value of -1 marks a field
 * that was not captured, so it is neither written nor restored.
 */
package com.oplus.wirelesssettings.br;

import wifi.DeviceCapability;

import android.content.Context;

import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import com.oplus.wirelesssettings.bluetooth.BluetoothDisplayCodecController;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.wifi.wfd.tv.TVVideoCallingController;

import com.oplus.wirelesssettings.FeatureOption;
public class WirelessSettingsXmlComposer {
    /**
     * Each key prefix ends in a colon so the value can be appended directly, giving lines such as
     * "SLA_SWITCH_STATE:1".
     */
    public static final String BEGIN_WIRELESS_SETTINGS_DATA = "BEGIN:WIRELESS_SETTINGS_DATA";
    public static final String BK_KEY_BT_DISPLAY_CODEC = "BT_DISPLAY_CODEC:";
    public static final String BK_KEY_SHARE_NETWORK_SWITCH_STATE = "SHARE_NETWORK_SWITCH_STATE:";
    public static final String BK_KEY_SHARE_PHONE_SWITCH_STATE = "SHARE_PHONE_SWITCH_STATE:";
    public static final String BK_KEY_SHARE_SMS_SWITCH_STATE = "SHARE_SMS_SWITCH_STATE:";
    public static final String BK_KEY_SLA_SWITCH_STATE = "SLA_SWITCH_STATE:";
    public static final String BK_KEY_SUB_WIFI_SWITCH_STATE = "SUB_WIFI_SWITCH_STATE:";
    public static final String BK_KEY_TV_VIDEO_TOGGLE = "OPLUS_TV_VIDEO_TOGGLE:";
    public static final String BK_KEY_WIFI_AUTO_CHANGE_NETWORK_STATUS = "WIFI_AUTO_CHANGE_NETWORK_STATUS:";
    public static final String BK_KEY_WIFI_USE_TECHNICAL_STANDARD_SWITCH_STATE = "WIFI_USE_TECHNICAL_STANDARD_SWITCH_STATE:";
    public static final String BK_KEY_WLAN_BAND_LABEL_SWITCH_STATE = "WLAN_BAND_LABEL_SWITCH_STATE:";
    public static final String END_OF_LINE = "\r\n";
    public static final String END_WIRELESS_SETTINGS_DATA = "END:WIRELESS_SETTINGS_DATA";
    public static final String TAG = "WirelessSettingsXmlComposer";

    private Context mContext;

    /**
     * Plain snapshot of the backed-up values. Every int starts at -1, meaning "not captured", and
     * the Boolean starts as null for the same purpose.
     */
    public static class WirelessSettingsData {
        int mWifiAutoChangeNetworkStatus = -1;
        Boolean mOplusBtDisplayCodec;
        int mOplusTVVideoToggle = -1;

        int mSlaSwitchState = -1;
        /**
         * Holds the dual-STA switch read through getDualStaSwitch, and is written under the
         * SUB_WIFI_SWITCH_STATE key.
         */
        int mCalviToSwitchState = -1;
        int mWlanBandLabelSwitchState = -1;
        int mWifiUseTechnicalStandardSwitchState = -1;
        int mValreriaShareNetworkSwitchState = -1;
        int mValreriaSharePhoneSwitchState = -1;
        int mValreriaShareSmsSwitchState = -1;

        /**
         * Multi-line dump, used only by the debug log lines.
         */
        @Override
        public String toString() {
            return "WirelessSettingsData\n" +
                    "mWifiAutoChangeNetworkStatus=" + mWifiAutoChangeNetworkStatus + "\n" +
                    "mOplusBtDisplayCodec=" + mOplusBtDisplayCodec + "\n" +
                    "mOplusTVVideoToggle=" + mOplusTVVideoToggle + "\n" +
                    "mSlaSwitchState=" + mSlaSwitchState + "\n" +
                    "mCalviToSwitchState=" + mCalviToSwitchState + "\n" +
                    "mWlanBandLabelSwitchState=" + mWlanBandLabelSwitchState + "\n" +
                    "mWifiUseTechnicalStandardSwitchState=" + mWifiUseTechnicalStandardSwitchState + "\n" +
                    "mValreriaShareNetworkSwitchState=" + mValreriaShareNetworkSwitchState + "\n" +
                    "mValreriaSharePhoneSwitchState=" + mValreriaSharePhoneSwitchState + "\n" +
                    "mValreriaShareSmsSwitchState=" + mValreriaShareSmsSwitchState;
        }
    }

    public WirelessSettingsXmlComposer(Context context) {
        mContext = context;
    }

    /**
     * Builds the backup text from a fresh snapshot. The auto-change and display-codec lines are
     * always present, while every other line appears only when its value was captured.
     */
    public String addWirelessSettingsData() {
        WirelessSettingsData data = getWirelessSettingsData();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(BEGIN_WIRELESS_SETTINGS_DATA).append("\r\n");
        stringBuilder.append(BK_KEY_WIFI_AUTO_CHANGE_NETWORK_STATUS).append(String.valueOf(data.mWifiAutoChangeNetworkStatus)).append("\r\n");
        // String.valueOf on the Boolean field yields "true", "false", or "null" when it was never
        // set.
        stringBuilder.append(BK_KEY_BT_DISPLAY_CODEC).append(String.valueOf(data.mOplusBtDisplayCodec)).append("\r\n");
        // Any non-negative toggle is written, not just 0 or 1, unlike the switch fields below.
        if (data.mOplusTVVideoToggle > -1) {
            stringBuilder.append(BK_KEY_TV_VIDEO_TOGGLE).append(String.valueOf(data.mOplusTVVideoToggle)).append("\r\n");
        }

        // Skipping fields left at -1 keeps unsupported features out of the block; for example, a
        // device without SLA writes no SLA line at all.
        if (isValidSwitchState(data.mSlaSwitchState)) {
            stringBuilder.append(BK_KEY_SLA_SWITCH_STATE).append(data.mSlaSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mCalviToSwitchState)) {
            stringBuilder.append(BK_KEY_SUB_WIFI_SWITCH_STATE).append(data.mCalviToSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mWlanBandLabelSwitchState)) {
            stringBuilder.append(BK_KEY_WLAN_BAND_LABEL_SWITCH_STATE).append(data.mWlanBandLabelSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mWifiUseTechnicalStandardSwitchState)) {
            stringBuilder.append(BK_KEY_WIFI_USE_TECHNICAL_STANDARD_SWITCH_STATE).append(data.mWifiUseTechnicalStandardSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mValreriaShareNetworkSwitchState)) {
            stringBuilder.append(BK_KEY_SHARE_NETWORK_SWITCH_STATE).append(data.mValreriaShareNetworkSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mValreriaSharePhoneSwitchState)) {
            stringBuilder.append(BK_KEY_SHARE_PHONE_SWITCH_STATE).append(data.mValreriaSharePhoneSwitchState).append("\r\n");
        }
        if (isValidSwitchState(data.mValreriaShareSmsSwitchState)) {
            stringBuilder.append(BK_KEY_SHARE_SMS_SWITCH_STATE).append(data.mValreriaShareSmsSwitchState).append("\r\n");
        }

        // Logs the whole snapshot only when QE assertions are enabled.
        if (WirelessLogUtils.isQeAssertEnabled()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "addWirelessSettingsData: " + data);
        }
        // The END marker gets no trailing line break, so the result ends exactly with
        // END:WIRELESS_SETTINGS_DATA.
        stringBuilder.append(END_WIRELESS_SETTINGS_DATA);
        return stringBuilder.toString();
    }

    /**
     * Reads current values through the app-wide context, and keeps each capability-gated value
     * only if it is 0 or 1; otherwise the field stays -1. Example: with SLA supported and
     * getWifiSlaSwitch returning 1, the field becomes 1. If it returned 2, the field stays -1 and
     * the line is later omitted.
     */
    public WirelessSettingsData getWirelessSettingsData() {
        Context context = WirelessSettingsApp.getAppContext();
        WirelessSettingsData data = new WirelessSettingsData();
        data.mWifiAutoChangeNetworkStatus = SettingsUtils.getWifiAutoChangeNetwork();
        data.mOplusBtDisplayCodec = BluetoothDisplayCodecController.isDisplayCodecEnabled();
        // When video calling is unsupported, the toggle stays -1 and is neither written nor
        // restored.
        if (FeatureOption.isSupportVideoCall()) {
            data.mOplusTVVideoToggle = TVVideoCallingController.getVideoCallingState();
        }
        if (DeviceCapability.isSlaSupported()) {
            int slaSwitchState = SettingsUtils.getWifiSlaSwitch();
            if (isValidSwitchState(slaSwitchState)) {
                data.mSlaSwitchState = slaSwitchState;
            }
        }
        if (DeviceCapability.isCalviToSupported(context)) {
            int calviToSwitchState = SettingsUtils.getDualStaSwitch(context);
            if (isValidSwitchState(calviToSwitchState)) {
                data.mCalviToSwitchState = calviToSwitchState;
            }
        }
        if (DeviceCapability.isWifi5GHzSupported()) {
            int wlanBandLabelSwitchState = SettingsUtils.getWlanBandLabel();
            if (isValidSwitchState(wlanBandLabelSwitchState)) {
                data.mWlanBandLabelSwitchState = wlanBandLabelSwitchState;
            }
        }
        if (DeviceCapability.isWifiStandardSupported()) {
            int wifiUseTechnicalStandardSwitchState = SettingsUtils.getWifiTechnicalStandardIcons();
            if (isValidSwitchState(wifiUseTechnicalStandardSwitchState)) {
                data.mWifiUseTechnicalStandardSwitchState = wifiUseTechnicalStandardSwitchState;
            }
        }
        if (DeviceCapability.isDataSharedSupported()) {
            int valreriaShareNetworkState = SettingsUtils.getValreriaShareNetwork();
            if (isValidSwitchState(valreriaShareNetworkState)) {
                data.mValreriaShareNetworkSwitchState = valreriaShareNetworkState;
            }
        }
        if (DeviceCapability.isCallSharedSupported()) {
            int valreriaSharePhoneState = SettingsUtils.getValreriaSharePhone();
            if (isValidSwitchState(valreriaSharePhoneState)) {
                data.mValreriaSharePhoneSwitchState = valreriaSharePhoneState;
            }
        }
        if (DeviceCapability.isSmsSharedSupported()) {
            int valreriaShareSmsState = SettingsUtils.getValreriaShareSms();
            if (isValidSwitchState(valreriaShareSmsState)) {
                data.mValreriaShareSmsSwitchState = valreriaShareSmsState;
            }
        }
        return data;
    }

    /**
     * Applies a restored snapshot, checking each feature against the current device. A value
     * backed up on a device with a feature is silently dropped on one without it.
     */
    public void setWirelessSettingsData(WirelessSettingsData data) {
        Context context = WirelessSettingsApp.getAppContext();
        // Auto-change is applied for any value other than -1, and only when the Wi-Fi layer does
        // not report the feature as unsupported.
        if (data.mWifiAutoChangeNetworkStatus != -1 && !WifiManagerNative.isAutoChangeNetworkNotSupport()) {
            SettingsUtils.setWifiAutoChangeNetwork(data.mWifiAutoChangeNetworkStatus);
        }
        // Null means no codec value was provided, so the existing setting is kept.
        if (data.mOplusBtDisplayCodec != null) {
            BtUtils.setDisplayCodecEnabled(data.mOplusBtDisplayCodec);
        }
        if (FeatureOption.isSupportVideoCall() && data.mOplusTVVideoToggle > -1) {
            // Only 1 enables video calling; 0 or any other non-negative value disables it.
            TVVideoCallingController.setVideoCallingState(data.mOplusTVVideoToggle == 1);
        }

        // Validity is tested before the capability call, so capability queries are skipped for
        // absent fields. The SLA, dual-STA, band label and standard-icon switches are converted to
        // booleans, with 1 meaning on.
        if (isValidSwitchState(data.mSlaSwitchState) && DeviceCapability.isSlaSupported()) {
            SettingsUtils.setWifiSlaSwitch(data.mSlaSwitchState == 1);
        }
        if (isValidSwitchState(data.mCalviToSwitchState) && DeviceCapability.isCalviToSupported(context)) {
            SettingsUtils.setDualStaSwitch(context, data.mCalviToSwitchState == 1);
        }
        if (isValidSwitchState(data.mWlanBandLabelSwitchState) && DeviceCapability.isWifi5GHzSupported()) {
            SettingsUtils.setWlanBandLabel(data.mWlanBandLabelSwitchState == 1);
        }
        if (isValidSwitchState(data.mWifiUseTechnicalStandardSwitchState) && DeviceCapability.isWifiStandardSupported()) {
            SettingsUtils.setWifiTechnicalStandardIcons(data.mWifiUseTechnicalStandardSwitchState == 1);
        }
        // The three sharing switches are passed on as the raw 0 or 1 value rather than as a
        // boolean.
        if (isValidSwitchState(data.mValreriaShareNetworkSwitchState) && DeviceCapability.isDataSharedSupported()) {
            SettingsUtils.setValreriaShareNetwork(data.mValreriaShareNetworkSwitchState);
        }
        if (isValidSwitchState(data.mValreriaSharePhoneSwitchState) && DeviceCapability.isCallSharedSupported()) {
            SettingsUtils.setValreriaSharePhone(data.mValreriaSharePhoneSwitchState);
        }
        if (isValidSwitchState(data.mValreriaShareSmsSwitchState) && DeviceCapability.isSmsSharedSupported()) {
            SettingsUtils.setValreriaShareSms(data.mValreriaShareSmsSwitchState);
        }
        if (WirelessLogUtils.isQeAssertEnabled()) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "setWirelessSettingsData: " + data);
        }
    }

    /**
     * Only 0 and 1 count as valid; -1 and any other number mark a value to skip.
     */
    public static boolean isValidSwitchState(int state) {
        return state == 1 || state == 0;
    }
}
