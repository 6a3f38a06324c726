// Stand-in for the vendor's feature configuration: a feature is on when the system feature list declares it.
package com.oplus.content;

import android.app.ActivityThread;
import android.content.Context;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        final Context context = ActivityThread.currentApplication();
        return context != null && name != null && context.getPackageManager().hasSystemFeature(name);
    }
}
