/*
 * Wraps android.util.Log with gates read from a system property and a Settings value, and masks
 * sensitive text. qeAssert and wifiOrBtLog start null and are filled together by initWirelessLog
 * the first time either is queried, then cached. Debug output passes when either flag is true.
 * Info, warning and error-with-throwable output need qeAssert, and plain errors always log for a
 * non-null tag. maskEnabled is never written in this class, so masking applies on every mask call.
 */
package com.oplus.wirelesssettings.utils;

import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.oplus.wirelesssettings.CommonAppHolder;
import com.oplus.wirelesssettings.FeatureOption;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.UninitializedPropertyAccessException;

public class WirelessLogUtils {

    /**
     * Null means initWirelessLog has not run yet; the getters below use that to decide when to
     * load.
     */
    public static Boolean qeAssert = null;
    private static boolean maskEnabled = true;
    private static final ArrayList<String> wifiOrBtTags = new ArrayList<>(Arrays.asList("wifi", "bluetooth"));
    public static Boolean wifiOrBtLog = null;
    public static String debugConfig = null;
    public static int logSwitchType = 0;

    public static void logDebugIfEnabled(String tag, String log) {
        if (tag == null) {
            return;
        }

        if (WirelessLogUtils.isQeAssertEnabled() || WirelessLogUtils.isWifiOrBtLogEnabled()) {
            Log.d(tag, log);
        }
    }

    public static String maskIfEnabled(String sensitiveText) {
        return maskEnabled ? maskSensitiveText(sensitiveText) : sensitiveText;
    }

    /**
     * Keeps only a few edge characters. Null or empty input gives "EMPTY". Five or more characters
     * keep the first two and last two, so "AA:BB:CC" becomes "AA****CC". Three or four characters
     * keep the first and last, so "abcd" becomes "a**d". One or two characters keep the first, so
     * "ab" becomes "a*".
     */
    public static String maskSensitiveText(String sensitiveText) {
        if (sensitiveText == null || sensitiveText.isEmpty()) {
            return "EMPTY";
        }

        char[] sensitiveArray = sensitiveText.toCharArray();
        StringBuilder builder = new StringBuilder();

        if (sensitiveArray.length > 4) {
            builder.append("");
            builder.append(sensitiveArray[0]);
            builder.append(sensitiveArray[1]);
            builder.append("****");
            builder.append(sensitiveArray[sensitiveArray.length - 2]);
            builder.append(sensitiveArray[sensitiveArray.length - 1]);
        } else if (sensitiveArray.length < 3) {
            builder.append(sensitiveArray[0]);
            builder.append("*");
        } else {
            builder.append(sensitiveArray[0]);
            builder.append("**");
            builder.append(sensitiveArray[sensitiveArray.length - 1]);
        }
        return builder.toString();
    }

    public static void logError(String tag, String log) {
        if (tag == null) {
            return;
        }

        Log.e(tag, log);
    }

    public static void logErrorWithThrowable(String tag, String log, Throwable throwable) {
        if (tag == null) {
            return;
        }

        if (WirelessLogUtils.isQeAssertEnabled()) {
            Log.e(tag, log, throwable);
        }
    }

    public static void logInfo(String tag, String log) {
        if (tag == null) {
            return;
        }

        if (WirelessLogUtils.isQeAssertEnabled()) {
            Log.i(tag, log);
        }
    }

    /**
     * Each call re-reads every source and overwrites the cached flags.
     */
    public static void initWirelessLog() {
        qeAssert = SystemProperties.getBoolean("persist.sys.assert.panic", false);

        try {
            if (CommonAppHolder.getAppContext() != null) {
                logSwitchType = Settings.System.getInt(CommonAppHolder.getAppContext().getContentResolver(), "log_switch_type", 0);
            }
        } catch (UninitializedPropertyAccessException e) {
            Log.d("LogUtils", "initWirelessLog UninitializedPropertyAccessException");
        }

        debugConfig = SystemProperties.get("persist.sys.debuglog.config", "");
        // True only when the switch type is 1 and the debug config is exactly "wifi" or
        // "bluetooth".
        wifiOrBtLog = logSwitchType == 1 && wifiOrBtTags.contains(debugConfig);
        Log.d("LogUtils", "initWirelessLog sIsQeAssert=" + qeAssert + ",sIsWifiOrBtLog=" + wifiOrBtLog);
    }

    public static boolean isMaskDisabled() {
        return !maskEnabled;
    }

    /**
     * Calling either getter initializes both flags, because initWirelessLog sets them together.
     */
    public static boolean isQeAssertEnabled() {
        if (qeAssert == null) {
            initWirelessLog();
        }
        return qeAssert;
    }

    public static boolean isWifiOrBtLogEnabled() {
        if (wifiOrBtLog == null) {
            initWirelessLog();
        }
        return wifiOrBtLog;
    }

    public static void logDebugIfAllowed(String tag, String log) {
        if (tag == null) {
            return;
        }

        // Both conditions must hold; qeAssert alone is not enough here.
        if (isQeAssertEnabled() && FeatureOption.isNeverSupported()) {
            Log.d(tag, log);
        }
    }

    public static void logWarning(String tag, String log) {
        if (tag == null) {
            return;
        }

        if (isQeAssertEnabled()) {
            Log.w(tag, log);
        }
    }

    /**
     * The aliases from here down forward to the core methods unchanged and add no gating of their
     * own.
     */
    public static void d(String tag, String log) {
        logDebugIfEnabled(tag, log);
    }

    public static void log(String tag, String log) {
        logDebugIfEnabled(tag, log);
    }

    public static void logD(String tag, String log) {
        logDebugIfEnabled(tag, log);
    }

    public static void debug(String tag, String log) {
        logDebugIfEnabled(tag, log);
    }

    public static void logDebugComWsIfEnabled(String tag, String log) {
        logDebugIfEnabled(tag, log);
    }

    public static void info(String tag, String log) {
        logInfo(tag, log);
    }

    public static void warn(String tag, String log) {
        logWarning(tag, log);
    }

    public static void error(String tag, String log) {
        logError(tag, log);
    }

    public static void logE(String tag, String log) {
        logError(tag, log);
    }

    public static void logErrorComWs(String tag, String log) {
        logError(tag, log);
    }

    /**
     * Debug output kept for the QE assert build only.
     */
    public static void qeAssert(String tag, String log) {
        if (tag != null && isQeAssertEnabled()) {
            Log.d(tag, log);
        }
    }

    /**
     * Output that holds unmasked private data: only when masking is off.
     */
    public static void logPrivate(String tag, String log) {
        // Emits only when masking is off, and even then the debug gates in logDebugIfEnabled still
        // apply.
        if (isMaskDisabled()) {
            logDebugIfEnabled(tag, log);
        }
    }

    public static String mask(String sensitiveText) {
        return maskIfEnabled(sensitiveText);
    }

    public static String getMaskLog(String sensitiveText) {
        return maskIfEnabled(sensitiveText);
    }
}
