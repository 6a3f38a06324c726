package app.feature;

import android.content.Context;

import com.oplus.os.OplusBuild;

/**
 * Whether the device runs the vendor ROM that carries the tracking features: its build names an
 * OS version.
 */
public class RomFeatures {

    public static boolean isSupported(Context context) {
        return context != null && OplusBuild.getOplusOSVERSION() > 0;
    }
}
