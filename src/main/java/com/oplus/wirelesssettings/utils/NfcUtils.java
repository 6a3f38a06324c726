/*
 * Holds shared NFC helpers for the wireless settings screens: adapter lookup and on/off control,
 * policy and restriction checks, payment preferences, and choosing the card-emulation security
 * mode for a payment app. The security-mode path is a two-step sequence: parseCardEmulationList
 * reads a comma-separated list into four static flags, and resolveSecurityMode then reads those
 * flags together with the package lists below. refreshSecurityMode runs both steps in that order.
 * The flags are static and shared, so whichever call parsed the list last determines what later
 * resolutions and the isSim1Enabled/isSim2Enabled getters see. Adapter helpers return null or
 * false instead of throwing when the context or adapter is missing.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.ApduServiceInfo;
import android.os.OplusSystemProperties;
import android.os.UserHandle;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.settings.nfc.PaymentBackend;
import com.android.settingslib.RestrictedLockUtils;
import com.android.settingslib.RestrictedLockUtilsInternal;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.WirelessSettingsApp;
import brand.config.WirelessConfig;
import nfc.overflow.NfcOverflowHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class NfcUtils {

    /**
     * Loaded once, at class initialization, from the brand config using the app context;
     * isPayAppPackage matches against this array.
     */
    public static final String[] payAppPackages = WirelessConfig.getPkgArrayFromConfig(
            WirelessSettingsApp.getAppContext(), 202);
    /**
     * resolveSecurityMode checks this list before anything else, so these packages always get
     * "Embedded SE" whatever the SIM flags or the app's isOnHost value.
     */
    public static final ArrayList<String> embeddedSePackages = new ArrayList<String>(Arrays.asList("com.finshell.wallet",
                                                                                             "com.heytap.tas"));
    /**
     * Matched exactly by isOffHostPayApp; an off-host app in this list is given "HCE" rather than
     * a SIM mode.
     */
    static final String[] offHostBankPackages = { "com.orangelabs.ctsoffhostbank1",
                                                  "com.orangelabs.ctsoffhostbank2",
                                                  "com.ing.mobile" };
    /**
     * Apps in this list prefer SIM1, then SIM2, and fall back to "HCE" when neither SIM appears in
     * the parsed card-emulation list.
     */
    static final String[] simPayPackages = { "com.taiwanmobile.wali", "tw.com.cht.easyhami" };
    // Packages that are always treated as off-host
    static final ArrayList<String> hostOverridePackages = new ArrayList<String>(Arrays.asList(
                                                                                        "com.cmcc.hebao",
                                                                                        "com.fet.fridaywallet"));

    /**
     * These four flags are written only by parseCardEmulationList, which resets them all to false
     * first; they hold the result of the most recent parse.
     */
    static boolean sim1Enabled = false;
    static boolean sim2Enabled = false;
    static boolean hceEnabled = false;
    static boolean embeddedSeEnabled = false;

    /**
     * Resolves the security mode for the given payment app.
     * When appInfo is null, oldMode is used.
     * @param appInfo
     * @return
     */
    static String resolveSecurityMode(PaymentBackend.PaymentAppInfo appInfo, String oldMode) {
        // Precedence: embedded-SE list, then SIM-pay list, then on-host, then off-host bank list,
        // then SIM1 and SIM2. Example: after parsing "SIM2,HCE", an off-host app in no list
        // resolves to "SIM2". The same app with no SIM in the list returns null.
        String newMode = null;
        boolean isOnHost = false;
        boolean isPaySim = false;
        if(appInfo != null) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "appInfo : " + appInfo.packageName + ", mode : " +  oldMode);

            if(embeddedSePackages.contains(appInfo.packageName)){
                newMode = "Embedded SE";
            }else{
                if (appInfo.isOnHost) {
                    isOnHost = true;
                }
                // Overrides the app's own isOnHost, so these packages go down the off-host branch
                // even when they declare host emulation.
                if(hostOverridePackages.contains(appInfo.packageName)){
                    isOnHost = false;
                }
                for (String pkgName : simPayPackages) {
                    if (pkgName.equals(appInfo.packageName)) {
                        isPaySim = true;
                        break;
                    }
                }

                if (isPaySim) {
                    WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "is specific PayAPP of SIM NFC Security-Mode.");
                    if (sim1Enabled) {
                        newMode = "SIM1";
                    } else if (sim2Enabled) {
                        newMode = "SIM2";
                    } else{
                        newMode = "HCE";
                    }
                } else if (isOnHost) {
                    newMode = "HCE";
                } else {
                    if (isOffHostPayApp(appInfo.packageName)) {
                      WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "is specific PayAPP : offHost app and set to HCE mode");
                      newMode = "HCE";
                    } else if (sim1Enabled) {
                        newMode = "SIM1";
                    } else if (sim2Enabled) {
                        newMode = "SIM2";
                    }
                }
            }
        } else {
            // With no app info, the caller's previous mode is passed through unchanged, and null
            // stays null.
            if(oldMode != null) {
                newMode = oldMode;
            }else {
                WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "setSecurityMode error!");
            }
        }
        return newMode;
    }

    public static String getDefaultPaymentType(String securityMode, boolean auto) {
        // auto takes priority over the mode: auto=true gives "app" even for "SIM1", while "SIM2"
        // with auto=false gives "sim" and "HCE" with auto=false gives "notDefault".
        boolean isSim = "SIM1".equals(securityMode) || "SIM2".equals(securityMode);
        if (isSim && !auto) {
            return "sim";
        } else if (auto) {
            return "app";
        } else {
            return "notDefault";
        }
    }

    /**
     * Reads the same private "nfc_payment_preference" file that putPaymentPreference writes; a
     * null context yields the default without touching storage.
     */
    public static boolean getPaymentPreference(Context context, String key, boolean defval) {
        if (context == null) {
            return defval;
        }
        SharedPreferences prefs = context.getSharedPreferences("nfc_payment_preference",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defval);
    }

    /**
     * Reports whether NFC is turned on, not whether the hardware exists; a missing context or
     * adapter counts as off.
     */
    public static boolean isNfcEnabled(Context context) {
        if (context == null) {
            return false;
        }
        NfcAdapter mAdapter = getNfcAdapter(context);
        if (mAdapter != null) {
            return mAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public static CharSequence getServiceLabel(ApduServiceInfo info, PackageManager pm) {
        // Tries the service label, then the app label, then the service description, and falls
        // back to "". The result is therefore never null, including when info or pm is null.
        CharSequence label = "";
        if (info != null && pm != null) {
            // get label from ApduServiceInfo
            label = info.loadLabel(pm);
            if (label == null) {
                // if label is still null, get label from application
                label = info.loadAppLabel(pm);
                if (label == null) {
                    // if label is still null, get description from ApduServiceInfo
                    label = info.getDescription();
                    if (label == null) {
                        label = "";
                    }
                }
            }
        }

        return label;
    }

    /**
     * Looks up the default adapter through the application context. Any exception from the lookup
     * is logged and turned into a null return, so callers only need a null check.
     */
    public static NfcAdapter getNfcAdapter(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return null;
        }
        NfcAdapter nfcAdapter = null;
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(appContext);
            if (nfcAdapter == null) {
                WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "getSafeAdapter nfcAdapter == null");
            }
        } catch(Exception ex) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "getSafeAdapter err: " + ex);
        }
        return nfcAdapter;
    }

    /**
     * Reloads the card emulation list and resolves the security mode again.
     * @param appInfo
     * @param oldSecurityMode
     * @return
     */
    public static String refreshSecurityMode(PaymentBackend.PaymentAppInfo appInfo, String oldSecurityMode) {
        // The list must be parsed first, because resolveSecurityMode reads the static flags that
        // parseCardEmulationList sets.
        Context context = WirelessSettingsApp.getAppContext();
        String list = Settings.Global.getString(context.getContentResolver(), "nfc_multise_list");
        parseCardEmulationList(list);

        return resolveSecurityMode(appInfo, oldSecurityMode);
    }

    /**
     * Matches tokens exactly and case-sensitively. "SIM1,HCE" sets sim1Enabled and hceEnabled,
     * while " SIM2" with a leading space or an unknown token is ignored. A null list leaves all
     * flags false, and so does "", which splits into a single empty token.
     */
    public static void parseCardEmulationList(String list){
        // Resetting all flags up front stops a SIM that has left the list from staying enabled
        // from an earlier parse.
        sim1Enabled = false;
        sim2Enabled = false;
        hceEnabled = false;
        embeddedSeEnabled = false;
        String[] tokens = null;
        if (list != null) {
            tokens = list.split("[,]");
        }
        if (tokens == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "getCardEmulationList() tokens is null");
            return;
        }

        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "getCardEmulationList() length is " + tokens.length);

        for (String item : tokens) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "getCardEmulationList() item is " + item);
            if ("SIM1".equals(item)) {
                sim1Enabled = true;
            } else if ("SIM2".equals(item)) {
                sim2Enabled = true;
            } else if ("HCE".equals(item)) {
                hceEnabled = true;
            } else if ("Embedded SE".equals(item)) {
                embeddedSeEnabled = true;
            }
        }
    }

    public static boolean isNfcSwitchDisabledByPolicy() {
        boolean isBusinessNfcSwitchDisable = false;
        // Without an app context, or when the restriction manager throws, the result is false,
        // meaning the switch is treated as not locked.
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeRestrictionManager restrictManager = OplusCustomizeRestrictionManager
                        .getInstance(context);
                int nfcSwitchPolicy = restrictManager.getNfcPolicies(null);
                // A policy of 0 or 1 means the NFC switch is turned off and cannot be changed.
                if (0 == nfcSwitchPolicy || 1 == nfcSwitchPolicy) {
                    isBusinessNfcSwitchDisable = true;
                } 
            } catch (Throwable se) {
                WirelessLogUtils.logError("WS_NFC_NfcUtils", "Exception" + se.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "isBusinessNfcSwitchDisable: "
                + isBusinessNfcSwitchDisable);
        return isBusinessNfcSwitchDisable;
    }

    /**
     * The user may toggle NFC only when no enterprise policy locks the switch and the
     * always-enable system property is not set.
     */
    public static boolean canToggleNfc() {
        return !isNfcSwitchDisabledByPolicy() && !isNfcAlwaysEnabled();
    }

    /**
     * Restricted if the user has the base "no_outgoing_beam" restriction or an admin enforces it
     * for the current user.
     */
    public static boolean isOutgoingBeamRestricted(Context context) {
        RestrictedLockUtils.EnforcedAdmin admin = RestrictedLockUtilsInternal.checkIfRestrictionEnforced(context,
                "no_outgoing_beam", UserHandle.myUserId());
        boolean base = RestrictedLockUtilsInternal.hasBaseUserRestriction(context, "no_outgoing_beam",
                UserHandle.myUserId());
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "handleNfcStateChanged: RestrictedLockUtils.DISALLOW_OUTGOING_BEAM: "
                + base + "; RestrictedLockUtils.EnforcedAdmin admin: " + admin);
        return base || admin != null;
    }

    /**
     * As with the NFC switch policy, errors and a missing context are logged and count as not
     * disabled.
     */
    public static boolean isAndroidBeamDisabledByPolicy() {
        boolean isNeedDisableAndroidBeamSwitch = false;
        Context context = WirelessSettingsApp.getAppContext();
        if (context != null) {
            try {
                OplusCustomizeRestrictionManager restrictManager = OplusCustomizeRestrictionManager
                        .getInstance(context);
                isNeedDisableAndroidBeamSwitch = restrictManager.isAndroidBeamDisabled(null);
            } catch (Throwable se) {
                WirelessLogUtils.logError("WS_NFC_NfcUtils", "Exception" + se.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "isNeedDisableAndroidBeamSwitch: "
                + isNeedDisableAndroidBeamSwitch);
        return isNeedDisableAndroidBeamSwitch;
    }

    /**
     * True only when the persistent property equals 1; an unset property reads as 0.
     */
    public static boolean isNfcAlwaysEnabled() {
        boolean nfcAlwaysEnabled = (1 == OplusSystemProperties.getInt(
                "persist.sys.oplus.nfc.always_enable", 0));
        if(nfcAlwaysEnabled){
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "Alwasys set NFC-Switch Open for GuoZhengXinTong");
        }
        return nfcAlwaysEnabled;
    }

    /**
     * All three conditions must hold: the routing-table feature is on, the overflow helper reports
     * isFirstOverflow, and it lists at least one payment service.
     */
    public static boolean isPaymentSupported(Context context) {
        if (context == null) {
            return false;
        }
        NfcOverflowHelper overflowHelper =
                NfcOverflowHelper.getInstance(context.getApplicationContext());
        int payAppSize = overflowHelper.getServiceSizes().size();

        return FeatureOption.isShowNfcRoutingTable()
                && overflowHelper.isFirstOverflow() && payAppSize > 0;
    }

    public static boolean isSim1Enabled() {
        return sim1Enabled;
    }

    public static boolean isSim2Enabled() {
        return sim2Enabled;
    }

    /**
     * @param pkgName packageName String
     * @return true if pkgName is in the pay app list
     */
    public static boolean isPayAppPackage(String pkgName) {
        // A null or empty name is never a pay app; otherwise the name must equal an entry exactly.
        if (!TextUtils.isEmpty(pkgName)) {
            for (String payAppPkg : payAppPackages) {
                if (payAppPkg.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isOffHostPayApp(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        for(String aOffHostBank : offHostBankPackages){
          if (pkgName.equals(aOffHostBank)){
            return true;
          }
        }
        return false;
    }
    /**
     * Compares the caller's area with the antenna-area property exactly, defaulting to "top" when
     * the property is unset. So "bottom" matches only on devices that set that value.
     */
    public static boolean isNfcAntennaArea(String area) {
        if (TextUtils.isEmpty(area)){
            return false;
        }

        String suitArea = OplusSystemProperties.get("persist.sys.oplus.nfc.antenna_area",
                "top");
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "isSuitNfcAntennaArea(): area = " + suitArea);
        return area.equals(suitArea);
    }
    public static void recoverDefaultNfcSetting() {
        // FeliCa devices keep their current NFC state. Elsewhere, NFC and NDEF push are both set
        // to the export-version flag, so they end up on when it is true and off otherwise.
        if (SettingsUtils.isFelicaSupported()) {
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "recoverDefaultNfcSetting isFelica, need't enable disable nfc.");
            return;
        }
        boolean defaultEnabled = FeatureOption.isExpVersion();
        setNfcEnabled(defaultEnabled);
        setNdefPushEnabled(defaultEnabled);
    }
    /**
     * Returns false without calling the adapter when Android Beam is unsupported or no adapter
     * exists; otherwise returns the adapter's own result.
     */
    public static boolean setNdefPushEnabled(boolean enabled) {
        if (FeatureOption.isSupportAndroidBeam()) {
            NfcAdapter adapter = getNfcAdapter(WirelessSettingsApp.getAppContext());
            if (adapter != null){
                return enabled ? adapter.enableNdefPush() : adapter.disableNdefPush();
            }
        }
        return false;
    }
    /**
     * The return value is the adapter's result from enable() or disable(), or false when there is
     * no adapter.
     */
    public static boolean setNfcEnabled(boolean enabled) {
        NfcAdapter adapter = getNfcAdapter(WirelessSettingsApp.getAppContext());
        if (adapter != null) {
            return enabled ? adapter.enable() : adapter.disable();
        }
        return false;
    }
    public static void putPaymentPreference(Context context, String key, Boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("nfc_payment_preference",
                Context.MODE_PRIVATE);
        // apply() writes asynchronously, but getPaymentPreference on the same file sees the new
        // value straight away through the shared in-memory preferences.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    /**
     * Decides availability only by whether an adapter exists, through NfcManager, whether or not
     * NFC is currently switched on.
     */
    public static boolean isNfcAvailable(Context context) {
        if (context == null) {
            return false;
        }
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager != null ? manager.getDefaultAdapter() : null;
        boolean showNfc = adapter != null;
        WirelessLogUtils.logDebugIfEnabled("WS_NFC_NfcUtils", "showNfc:" + showNfc);
        return showNfc;
    }
}
