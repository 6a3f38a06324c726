/*
 * Static helpers for the wireless settings screens. Most methods are thin readers and writers of
 * Settings.Global keys, and a few of System or Secure keys, turning 0/1 ints into booleans with a
 * default chosen per key. Others wrap one private SharedPreferences file, read system properties,
 * report fold and responsive-UI state, and attach a dialog animation. Passpoint support and the
 * two ModeFlags results are worked out once and cached in static fields, so later changes are not
 * seen within the same process. Setters for three of the Valreria share switches also send a
 * statistics event.
 */
package com.oplus.wirelesssettings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.OplusSystemProperties;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.settings.SettingsActivity;
import com.android.settingslib.RestrictedLockUtilsInternal;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.wirelesssettings.AnimResources;
import com.oplus.wirelesssettings.AutoChangeConstants;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.ModeFlags;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.SmallResourceIds;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import com.oplus.wirelesssettings.WlanAssistConstants;
import com.oplus.wirelesssettings.api.WifiManagerNative;
import wifi.connect.WifiMeteredText;

import java.util.HashMap;

public final class SettingsUtils {
    public static final int fourthSettingType = AnimResources.fourth_setting_type;
    private static Boolean sCachedFlag = null;
    private static Boolean sOtherCachedFlag = null;
    /**
     * Lazily filled caches: null means not yet computed, and once set the value is reused for the
     * life of the process.
     */
    private static Boolean sIsOps = null;
    private static Boolean sIsRlm = null;
    private static Boolean sPasspointSupported;
    public static final int thirdSettingType = AnimResources.third_setting_type;
    public static final int secondSettingType = AnimResources.second_setting_type;
    public static final int firstSettingType = AnimResources.first_setting_type;

    /**
     * A null context falls back to the application context. The result is true only when the
     * boolean resource is set and the device is not a TV.
     */
    public static boolean isFeatureSupported(Context context) {
        if (context == null) {
            context = WirelessSettingsApp.getAppContext();
        }
        boolean featureSupported = context.getResources().getBoolean(SmallResourceIds.thirdResId) && !FeatureOption.isTvDevice();
        return featureSupported;
    }

    /**
     * A non-null enforced-admin result from RestrictedLockUtilsInternal means a restriction on
     * private DNS applies to the current user.
     */
    public static boolean isPrivateDnsRestricted() {
        return RestrictedLockUtilsInternal.checkIfRestrictionEnforced(WirelessSettingsApp.getAppContext(), "disallow_config_private_dns", UserHandle.myUserId()) != null;
    }

    /**
     * The fragment path is passed to SettingsActivity as its show_fragment extra. The launch goes
     * through CommonUtils.startActivitySafely rather than calling startActivity directly.
     */
    public static void openSettingsFragment(Context appContext, String fragement_path) {
        Intent intent = new Intent();
        intent.setClass(appContext, SettingsActivity.class);
        intent.putExtra(":settings:show_fragment", fragement_path);
        CommonUtils.startActivitySafely(appContext, intent);
    }

    public static void setWifiAutoChangeAccessPoint(int mode) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_auto_change_access_point", mode);
    }

    public static int getWifiAutoChangeAccessPoint() {
        // When the key is missing, the default comes from WlanAssistConstants, not from a literal
        // here.
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_auto_change_access_point", WlanAssistConstants.WLAN_ASSIST_DEFAULT_VALUE);
    }

    public static int getWifiAutoChangeNetwork() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_auto_change_network", AutoChangeConstants.AUTO_CHANGE_DEFAULT_VALUE);
    }

    public static void setWifiAutoChangeAccessPointEnabled(boolean enabled) {
        // Maps true to 1, the only value isWlanAssistantOn treats as on.
        int value = enabled ? 1 : 0;
        setWifiAutoChangeAccessPoint(value);
    }

    public static void setWifiAutoChangeNetwork(int mode) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_auto_change_network", mode);
    }

    public static void setSoftApTriggerState(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "seed_soft_ap_trigger_state", state);
    }

    /**
     * Only exactly 1 counts as on. Any other stored value, such as 2, reads as off.
     */
    public static boolean isWifiAutoChangeNetworkOn() {
        int state = getWifiAutoChangeNetwork();
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "isWifiAutoChangeNetworkOn state: " + state);
        return state == 1;
    }

    public static boolean isWlanAssistantOn() {
        int state = getWifiAutoChangeAccessPoint();
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "isWlanAssistantOn state: " + state);
        return state == 1;
    }

    public static boolean isWifiScanAlwaysEnabled() {
        // A missing key reads as 0, so scanning stays off until it is written.
        int value = Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_scan_always_enabled", 0);
        return value == 1;
    }

    public static void setWifiScanAlwaysEnabled(boolean enable) {
        int value = enable ? 1 : 0;
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_scan_always_enabled", value);
    }

    public static boolean isWifiTechnicalStandardIconsOn() {
        return getWifiTechnicalStandardIcons() == 1;
    }

    public static int getWifiTechnicalStandardIcons() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_use_technical_standard_icons_switch_on", 0);
    }

    public static void setWifiTechnicalStandardIcons(boolean on) {
        int value = on ? 1 : 0;
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_use_technical_standard_icons_switch_on", value);
    }

    public static boolean isWlanBandLabelOn() {
        return getWlanBandLabel() == 1;
    }

    public static int getWlanBandLabel() {
        // The default is 1, so band labels count as on until the user turns them off.
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wlan_band_label_switch_on", 1);
    }

    public static void setWlanBandLabel(boolean on) {
        int value = on ? 1 : 0;
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wlan_band_label_switch_on", value);
    }

    public static boolean isDualStaOn(Context context) {
        return getDualStaSwitch(context) == 1;
    }

    public static int getDualStaSwitch(Context context) {
        // Defaults to 1 (on). Unlike most helpers here, it uses the caller's context with no null
        // check.
        return Settings.Global.getInt(context.getContentResolver(), "dual_sta_switch_on", 1);
    }

    public static void setDualStaSwitch(Context context, boolean on) {
        int value = on ? 1 : 0;
        Settings.Global.putInt(context.getContentResolver(), "dual_sta_switch_on", value);
    }

    public static boolean isWifiSlaOn() {
        int state = getWifiSlaSwitch();
        return state == 1;
    }

    public static int getWifiSlaSwitch() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_sla_switch_on", 0);
    }

    public static void setWifiSlaSwitch(boolean on) {
        int value = on ? 1 : 0;
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "wifi_sla_switch_on", value);
    }

    /**
     * Writes any caller-supplied name into Settings.System without checking it.
     */
    public static void putSystemInt(Context context, String name, int value) {
        Settings.System.putInt(context.getContentResolver(), name, value);
    }

    /**
     * Uses the application context when none is given. Because the default is 1, the feature
     * counts as enabled unless the key holds some other value.
     */
    public static boolean isWifiAssistantRomUpdateEnabled(Context context) {
        Context appContext = context != null ? context : WirelessSettingsApp.getAppContext();
        int nValue = Settings.Global.getInt(appContext.getContentResolver(), "rom.update.wifi.assistant", 1);
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "[rom.update.wifi.assistant]:" + nValue);
        return 1 == nValue;
    }

    /**
     * The int is turned into a string in a one-entry map keyed by the given name. It is then
     * reported with the fixed category "2010207" and the caller's event id.
     */
    public static void reportSwitchState(String paramNmae, int value, int eventID) {
        HashMap<String, String> map = new HashMap<>();
        map.put(paramNmae, String.valueOf(value));
        UserActionStatistics.reportCommonEvent(WirelessSettingsApp.getAppContext(), "2010207", eventID, map);
    }

    public static void setUserClickWlanAssistant(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "user_click_wlan_assistant_switch", state);
    }

    /**
     * Each of the phone, SMS and network setters writes its key and then reports the new state
     * under "switch_state" with its own event id. Their getters default to 1 when unset.
     */
    public static void setValreriaSharePhone(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_PHONE", state);
        reportSwitchState("switch_state", state, 2010207005);
    }

    public static int getValreriaSharePhone() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_PHONE", 1);
    }

    public static void setValreriaShareSms(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_SMS", state);
        reportSwitchState("switch_state", state, 2010207006);
    }

    public static int getValreriaShareSms() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_SMS", 1);
    }

    public static void setValreriaShareNetwork(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_NETWORK", state);
        reportSwitchState("switch_state", state, 2010207004);
    }

    /**
     * This setter sends no statistics event. Writing 0 also sets SHARE_LOCATION_MODE to 0, while
     * any other value leaves the location mode as it was.
     */
    public static void setValreriaShareGps(int state) {
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "setValreriaShareGps state = " + state);
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_GPS", state);
        if (state == 0) {
            setShareLocationMode(state);
        }
    }

    public static int getValreriaShareNetwork() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_NETWORK", 1);
    }

    public static int getValreriaShareGps() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "VALRERIA_SHARE_GPS", 1);
    }

    public static void setShareLocationMode(int state) {
        Settings.Global.putInt(WirelessSettingsApp.getAppContext().getContentResolver(), "SHARE_LOCATION_MODE", state);
    }

    /**
     * Sets all four switches back to 1. This sends three statistics events, and since 1 is not 0,
     * the location mode is left untouched.
     */
    public static void resetValreriaSwitches() {
        setValreriaShareNetwork(1);
        setValreriaSharePhone(1);
        setValreriaShareSms(1);
        setValreriaShareGps(1);
    }

    public static int getShareLocationMode() {
        return Settings.Global.getInt(WirelessSettingsApp.getAppContext().getContentResolver(), "SHARE_LOCATION_MODE", 0);
    }

    public static boolean isStealthSecurityMode(Context context) {
        Context appContext = context == null ? WirelessSettingsApp.getAppContext() : context;
        int stealthMode = Settings.Global.getInt(appContext.getContentResolver(), "stealth_security_mode", 0);
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "isStealthSecurityMode stealthMode: " + stealthMode);
        return stealthMode == 1;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Any non-zero stored value counts as airplane mode on.
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    /**
     * Outside airplane mode every radio counts as toggleable. Inside it, the radio must appear in
     * the toggleable list as a plain substring, and a missing list gives false.
     */
    public static boolean isAirplaneToggleableRadio(Context context, String radioName) {
        if (!isAirplaneModeOn(context)) {
            return true;
        }
        String toggleableRadios = Settings.Global.getString(context.getContentResolver(), "airplane_mode_toggleable_radios");
        return toggleableRadios != null && toggleableRadios.contains(radioName);
    }

    /**
     * SystemProperties.get returns an empty string for unset keys, so the first non-empty value in
     * array order wins. A null array, an empty array or all-empty values fall back to the fixed
     * string below.
     */
    public static String getFirstSystemProperty(String[] propertys) {
        if (propertys != null) {
            for (String s : propertys) {
                String property = SystemProperties.get(s);
                if (!TextUtils.isEmpty(property)) {
                    return property;
                }
            }
        }
        return "OPLUS";
    }

    /**
     * The first call asks WifiManagerNative and caches the answer. Later calls never query it
     * again.
     */
    public static boolean isPasspointSupported() {
        if (sPasspointSupported == null) {
            sPasspointSupported = Boolean.valueOf(WifiManagerNative.isPasspointFeatureSupport());
        }
        Boolean result = sPasspointSupported;
        return result.booleanValue();
    }

    /**
     * Only when the ops flag is on does this delegate to WifiMeteredText for a metered summary.
     * Otherwise it gives an empty string.
     */
    public static String getWifiConfigSummary(Context context, WifiConfiguration config, Boolean contains) {
        if (isOpsEnabled()) {
            WifiMeteredText.Companion companion = WifiMeteredText.Companion;
            return companion.getMeteredSummary(context, config, contains);
        }
        return "";
    }

    /**
     * A null context gives false, and only a stored 1 counts as on.
     */
    public static boolean isSoftApWifi6On(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), "soft_ap_wifi6_state", 0) == 1;
    }

    public static boolean isSoftApWifi6Available(Context context) {
        return isSoftApWifi6On(context);
    }

    /**
     * Only folding mode 0 counts as the small screen. A missing setting reads as -1 through
     * getFoldingMode and so gives false.
     */
    public static boolean isFoldSmallScreen(Activity activity) {
        if (activity == null) {
            WirelessLogUtils.qeAssert("WS_SettingsUtils", "isFoldSmallScreen activity is null");
            return false;
        }
        int foldMode = getFoldingMode(activity);
        return foldMode == 0;
    }

    public static boolean isFelicaSupported() {
        boolean felica = OplusSystemProperties.getBoolean("ro.oplus.nfc.support_japan_felica", false);
        WirelessLogUtils.qeAssert("WS_SettingsUtils", "isFelica= " + felica);
        return felica;
    }

    /**
     * With a null context nothing is written, and the call is only logged.
     */
    public static void setWifiApForeground(Context context, boolean enabled) {
        if (context == null) {
            WirelessLogUtils.qeAssert("WS_SettingsUtils", "setWifiApForegroundState: context is null.");
        } else {
            Settings.Global.putInt(context.getContentResolver(), "wifi_ap_foreground_state", enabled ? 1 : 0);
        }
    }

    public static void setWifiApWifi6State(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(), "soft_ap_wifi6_state", enabled ? 1 : 0);
    }

    public static void setSoftApWifi6Enabled(Context context, boolean enabled) {
        setWifiApWifi6State(context, enabled);
    }

    /**
     * Unlike the neighbouring setters, there is no null-context check here.
     */
    public static void setWifiApState(Context context, boolean enabled) {
        Settings.Global.putInt(context.getContentResolver(), "wifi_ap_state", enabled ? 1 : 0);
    }

    public static boolean isChildrenModeOn(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), "children_mode_on", 0) == 1;
    }

    public static boolean isNavigationBarHidden() {
        Context mContext = WirelessSettingsApp.getAppContext();
        // Only the value 3 counts as hidden. Any other value, including other non-zero ones, gives
        // false.
        int navigationBarHideSetting = Settings.Secure.getInt(mContext.getContentResolver(), "hide_navigationbar_enable", 0);
        return navigationBarHideSetting == 3;
    }

    public static boolean isResourceBooleanEnabled() {
        Context context = WirelessSettingsApp.getAppContext();
        return context.getResources().getBoolean(SmallResourceIds.fourthResId);
    }

    /**
     * A fresh config is created and flushed against the given context on every call, so the status
     * reflects that context's current configuration.
     */
    public static UIConfig.Status getResponsiveUiStatus(Context context) {
        ResponsiveUIConfig mResponsiveUIConfig = ResponsiveUIConfig.newInstance(context);
        mResponsiveUIConfig.flush(context);
        return (UIConfig.Status) mResponsiveUIConfig.getUiStatus().getValue();
    }

    /**
     * A null activity gives false. Any status other than UNFOLD, including a null one, gives true.
     */
    public static boolean isNotUnfolded(Activity activity) {
        if (activity == null) {
            return false;
        }
        UIConfig.Status status = getResponsiveUiStatus(activity);
        return status != UIConfig.Status.UNFOLD;
    }

    public static int getFoldingMode(Context context) {
        // Returns -1 when the setting has never been written.
        int mode = Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", -1);
        return mode;
    }

    public static boolean isThermalHighEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.System.getInt(context.getContentResolver(), "settings_thermal_high", 0) == 1;
    }

    /**
     * Built from its own ModeFlags instance using isRestricted(), while isOpsEnabled uses
     * isEnabled(). Each flag is cached separately on its first call.
     */
    public static boolean isRlmEnabled() {
        if (sIsRlm == null) {
            ModeFlags mModeFlags = new ModeFlags();
            sIsRlm = Boolean.valueOf(mModeFlags.isRestricted());
            WirelessLogUtils.qeAssert("WS_SettingsUtils", "sIsRLM: " + sIsRlm);
        }
        return sIsRlm.booleanValue();
    }

    public static boolean isOpsEnabled() {
        if (sIsOps == null) {
            ModeFlags mModeFlags = new ModeFlags();
            sIsOps = Boolean.valueOf(mModeFlags.isEnabled());
            WirelessLogUtils.qeAssert("WS_SettingsUtils", "sIsOPS: " + sIsOps);
        }
        return sIsOps.booleanValue();
    }

    /**
     * commit() writes synchronously before returning. value is unboxed, so it must not be null.
     */
    public static void putPreferenceBoolean(Context context, String name, Boolean value) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        SharedPreferences.Editor edit = per.edit();
        edit.putBoolean(name, value.booleanValue());
        edit.commit();
    }

    /**
     * defValue is unboxed for the lookup, so it must not be null.
     */
    public static Boolean getPreferenceBoolean(Context context, String name, Boolean defValue) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        boolean result = per.getBoolean(name, defValue.booleanValue());
        return Boolean.valueOf(result);
    }

    public static void putPreferenceInt(Context context, String name, int value) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        SharedPreferences.Editor edit = per.edit();
        edit.putInt(name, value);
        edit.commit();
    }

    public static void putPreferenceString(Context context, String name, String value) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        SharedPreferences.Editor edit = per.edit();
        edit.putString(name, value);
        edit.commit();
    }

    /**
     * The long helpers treat a null context as a no-op or as 0, whereas the other preference
     * helpers in this file expect a non-null context.
     */
    public static void putPreferenceLong(Context context, String name, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        SharedPreferences.Editor edit = per.edit();
        edit.putLong(name, value);
        edit.commit();
    }

    public static int getPreferenceInt(Context context, String name, int defValue) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        int result = per.getInt(name, defValue);
        return result;
    }

    public static String getPreferenceString(Context context, String name) {
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        // Returns null when the name has never been stored.
        String result = per.getString(name, null);
        return result;
    }

    public static long getPreferenceLong(Context context, String name) {
        if (context == null) {
            return 0L;
        }
        SharedPreferences per = context.getSharedPreferences("com_oplusos_wirelesssettings_preference", 0);
        long result = per.getLong(name, 0L);
        return result;
    }

    /**
     * Does nothing when the dialog or its decor view is missing. The message text is still set
     * when the layout has no animation view.
     */
    public static void bindWindowAnimation(final androidx.appcompat.app.AlertDialog dialog, int messageResIds) {
        if (dialog == null) {
            return;
        }
        final View dialogView = dialog.getWindow().getDecorView();
        if (dialogView == null) {
            return;
        }
        final EffectiveAnimationView animationView = (EffectiveAnimationView) dialogView.findViewById(ResourceIds2.dialog_animation_view);
        TextView messageView = (TextView) dialogView.findViewById(ResourceIds2.dialog_message);
        if (messageView != null) {
            messageView.setText(messageResIds);
        }
        if (animationView == null) {
            return;
        }
        // Play the animation only while the dialog window is attached
        dialogView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                animationView.playAnimation();
            }

            @Override
            public void onWindowDetached() {
                animationView.pauseAnimation();
            }
        });
    }
}
