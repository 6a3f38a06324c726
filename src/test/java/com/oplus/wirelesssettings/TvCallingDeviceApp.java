package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

/**
 * A device with TV calling and device sharing: the features are there before the app starts,
 * because its start-up work reads and caches them on a background thread.
 */
public class TvCallingDeviceApp extends WirelessSettingsApp {
    @Override
    public void onCreate() {
        addFeatures(this);
        super.onCreate();
    }

    static void addFeatures(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature("oplus.software.tv_videocall.support", true);
        shadowOf(context.getPackageManager()).setSystemFeature("oplus.software.radio.virtualcomm_support", true);
    }
}
