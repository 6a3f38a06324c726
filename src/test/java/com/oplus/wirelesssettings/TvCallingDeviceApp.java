package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device with TV calling and device sharing: the features are there before the app starts,
 * because its start-up work reads and caches them on a background thread.
 */
public class TvCallingDeviceApp extends WirelessSettingsApp {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature("oplus.software.tv_videocall.support", true);
        shadowOf(getPackageManager()).setSystemFeature("oplus.software.radio.virtualcomm_support", true);
        super.onCreate();
    }
}
