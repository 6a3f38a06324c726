// Stand-in for the vendor's build information: the OS version code from the system property "ro.build.version.os_version_code",
// and the device name the user gave (Settings.Global "device_name", else the model).
package com.oplus.os;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

public class OplusBuild {

    /** 0 when the build does not name a version. */
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.os_version_code", 0);
    }

    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }
}
