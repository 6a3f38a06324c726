/*
 * Installs test apps with a label and an icon through the shadow package manager. It also keeps
 * the package-monitor callbacks registered with it in one static set. Registering and
 * unregistering only add and remove a callback; no code here calls a callback back.
 */
package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.IRemoteCallback;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's package manager service takes the callbacks of package monitors (PackageMonitor
 * registers one on SDK 34 and later); Robolectric's refuses them.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
    /**
     * A concurrent set, so adds and removes need no locking; being a set, a callback registered
     * twice is held once.
     */
    private static final Set<IRemoteCallback> sMonitors = ConcurrentHashMap.newKeySet();

    /** Installs an app that shows label and an icon. */
    public static void installApp(Context context, String packageName, String label) {
        // The label set on applicationInfo is the one the app shows. The plain ColorDrawable gives
        // icon lookups something to return.
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    @Implementation
    protected void registerPackageMonitorCallback(IRemoteCallback callback, int userId) {
        sMonitors.add(callback);
    }

    @Implementation
    protected void unregisterPackageMonitorCallback(IRemoteCallback callback) {
        // Removing a callback that was never registered leaves the set as it was.
        sMonitors.remove(callback);
    }
}
