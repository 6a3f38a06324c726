/*
 * Reads identity details of the app that owns the given context: its package name, the version
 * name from its package info and its user-visible label.
 */
package app.track;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The calling package's name, version name and label, read from the package manager.
 */
public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than throwing when the package manager cannot find
            // the package.
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info == null ? "" : String.valueOf(info.loadLabel(context.getPackageManager()));
    }
}
