// Stand-in for SettingsLib's dashboard Tile: an entry that another package declares through an activity, with that activity's meta-data.
package com.android.settingslib.drawer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class Tile {
    private final ActivityInfo mActivityInfo;

    public Tile(ActivityInfo activityInfo) {
        mActivityInfo = activityInfo;
    }

    public Bundle getMetaData() {
        return mActivityInfo.metaData;
    }

    public String getPackageName() {
        return mActivityInfo.packageName;
    }
}
