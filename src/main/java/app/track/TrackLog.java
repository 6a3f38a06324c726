/*
 * Sends tracking log messages to android.util.Log under tags prefixed with "OplusTrack-". Debug,
 * info and verbose output depend on a static flag that stays off until setEnabled(true), and their
 * suppliers are not called while it is off. Warn and error always log and always call the
 * supplier.
 */
package app.track;

import android.util.Log;

public class TrackLog {

    private static boolean enabled;

    public static void debug(String tag, LogMessageSupplier<String> msg) {
        if (enabled) {
            Log.d("OplusTrack-" + tag, msg.get());
        }
    }

    public static void error(String tag, LogMessageSupplier<String> msg) {
        Log.e("OplusTrack-" + tag, msg.get());
    }

    public static void info(String tag, LogMessageSupplier<String> msg) {
        if (enabled) {
            Log.i("OplusTrack-" + tag, msg.get());
        }
    }

    public static void setEnabled(boolean enabled) {
        TrackLog.enabled = enabled;
    }

    public static void verbose(String tag, LogMessageSupplier<String> msg) {
        if (enabled) {
            Log.v("OplusTrack-" + tag, msg.get());
        }
    }

    public static void warn(String tag, LogMessageSupplier<String> msg) {
        Log.w("OplusTrack-" + tag, msg.get());
    }
}
