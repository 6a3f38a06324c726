package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.IRemoteCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's package manager service takes the callbacks of package monitors (PackageMonitor
 * registers one on SDK 34 and later); Robolectric's refuses them. This adds that part to the
 * service behind a context's package manager and leaves the rest as it is.
 */
public final class HostPackageManager {
    private static final List<IRemoteCallback> sMonitors = new ArrayList<>();

    private HostPackageManager() {
    }

    /** Installs an app that shows label and an icon. */
    public static void installApp(Context context, String packageName, String label) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    public static List<IRemoteCallback> acceptPackageMonitors(Context context) {
        final Object packageManager = context.getPackageManager();
        final IPackageManager service = ReflectionHelpers.getField(packageManager, "mPM");
        sMonitors.clear();
        final IPackageManager host = (IPackageManager) Proxy.newProxyInstance(
                IPackageManager.class.getClassLoader(), new Class<?>[] {IPackageManager.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "registerPackageMonitorCallback":
                            sMonitors.add((IRemoteCallback) args[0]);
                            return null;
                        case "unregisterPackageMonitorCallback":
                            sMonitors.remove(args[0]);
                            return null;
                        default:
                            try {
                                return method.invoke(service, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
        ReflectionHelpers.setField(packageManager, "mPM", host);
        return sMonitors;
    }
}
