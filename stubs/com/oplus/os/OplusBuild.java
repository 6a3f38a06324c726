// Stand-in for the vendor's build information: the OS version code from the system property "ro.build.version.os_version_code".
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {

    /** 0 when the build does not name a version. */
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.os_version_code", 0);
    }
}
