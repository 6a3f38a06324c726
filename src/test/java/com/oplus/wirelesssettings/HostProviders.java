package com.oplus.wirelesssettings;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a process start: Android creates a process's providers, as the manifest
 * declares them, before anything runs in it; Robolectric leaves that to the test.
 */
public final class HostProviders {
    private HostProviders() {
    }

    public static <T extends ContentProvider> T start(Class<T> providerClass) {
        try {
            ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().getProviderInfo(
                    new ComponentName(RuntimeEnvironment.getApplication(), providerClass), 0);
            return Robolectric.buildContentProvider(providerClass).create(info).get();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(providerClass + " is not in the manifest", e);
        }
    }
}
