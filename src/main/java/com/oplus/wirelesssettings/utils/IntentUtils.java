/*
 * Reads Intent and Bundle extras while tolerating a null container and any exception thrown during
 * reading, for example while unparcelling, and also checks whether a package has an activity for
 * an action. Each getter logs what it catches and returns a fallback: the caller's default for
 * primitives, null for bundles, parcelables and char sequences, an empty list for the string list
 * and an empty string for the string readers. Outside these cases, whatever the intent or bundle
 * holds is returned as is.
 */
package com.oplus.wirelesssettings.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class IntentUtils {
    /**
     * The default parameter doubles as the result, so when reading throws, the caller's original
     * default comes back.
     */
    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            defaultValue = intent.getBooleanExtra(key, defaultValue);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return defaultValue;
    }

    public static Bundle getBundleExtra(Intent intent, String key) {
        Bundle bundle = null;
        if (intent == null) {
            return null;
        }
        try {
            bundle = intent.getBundleExtra(key);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return bundle;
    }

    public static CharSequence getCharSequenceExtra(Intent intent, String key) {
        CharSequence charSequence = null;
        if (intent == null) {
            return null;
        }
        try {
            charSequence = intent.getCharSequenceExtra(key);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return charSequence;
    }

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            defaultValue = intent.getIntExtra(key, defaultValue);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return defaultValue;
    }

    /**
     * Reads through getExtras() rather than the intent itself; gives null when there are no extras
     * or no value under key.
     */
    public static <T extends Parcelable> Parcelable[] getParcelableArrayExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getParcelableArray(key);
            }
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return null;
    }

    /**
     * Checks containsKey first, so an absent key returns null without reading the array.
     */
    public static Parcelable[] getParcelableArrayFromBundle(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        try {
            if (bundle.containsKey(key)) {
                return bundle.getParcelableArray(key);
            }
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return null;
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getParcelableExtra(key);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return null;
    }

    /**
     * Uses the class-checked getParcelableExtra overload, and logs failures at error level where
     * the other getters use debug logging.
     */
    @SuppressLint(value={"NewApi"})
    public static <T extends Parcelable> T getParcelableExtraForClass(Intent intent, String key, Class<T> clazz) {
        if (intent == null) {
            return null;
        }
        try {
            return ((T) (intent.getParcelableExtra(key, clazz)));
        }
        catch (Exception e) {
            WirelessLogUtils.logError("WS_IntentUtils", e.toString());
        }
        return null;
    }

    public static short getShortExtra(Intent intent, String key, short defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            defaultValue = intent.getShortExtra(key, defaultValue);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return defaultValue;
    }

    public static ArrayList<String> getStringArrayListExtra(Intent intent, String key) {
        ArrayList<String> extra = new ArrayList<>();
        if (intent == null) {
            return extra;
        }
        try {
            // If this read throws, extra still holds the empty list created above.
            extra = intent.getStringArrayListExtra(key);
        }
        catch (Exception ex) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", ex.toString());
        }
        return extra;
    }

    public static String getStringExtra(Intent intent, String key) {
        String stringExtra = "";
        if (intent == null) {
            return "";
        }
        try {
            stringExtra = intent.getStringExtra(key);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return stringExtra;
    }

    /**
     * Gives an empty string for a null bundle, an absent key or a read that throws.
     */
    public static String getStringFromBundle(Bundle bundle, String key) {
        String string = "";
        if (bundle == null) {
            return "";
        }
        try {
            if (bundle.containsKey(key)) {
                string = bundle.getString(key);
            }
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IntentUtils", e.toString());
        }
        return string;
    }

    /**
     * Queries activities that match action, limited to pkgName, with the given flags. Returns true
     * only when at least one resolves, and false for a null context, an empty action or package, a
     * query that throws or an empty result.
     */
    public static boolean isActivityAvailable(Context context, String action, String pkgName) {
        if (context == null || TextUtils.isEmpty((CharSequence)action) || TextUtils.isEmpty((CharSequence)pkgName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(pkgName);
        List<ResolveInfo> appList = null;
        try {
            appList = packageManager.queryIntentActivities(intent, 65536);
        }
        catch (Exception exception) {
            return false;
        }
        if (appList != null && appList.size() > 0) {
            return true;
        }
        return false;
    }
}
