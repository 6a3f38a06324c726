/*
 * Static helpers for screen geometry and display setup: converting dp to pixels, reading display
 * sizes and rotation, detecting split screen and fold state, clamping and interpolating numbers,
 * choosing an activity's requested orientation from fold mode and device type, and building a
 * context with an adjusted display density. Size and rotation checks read the default display's
 * real metrics through WindowManager. The density path reads a system property before falling back
 * to a reflective query of the initial display density.
 */
package com.oplus.wirelesssettings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.wirelesssettings.FeatureOption;

import java.lang.reflect.Method;

public class ScreenUtils {
    private static final String TAG = "ScreenUtils";

    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is
            // 27.5, which becomes 28; a null context gives -1.
            return (int) ((dp * scale) + 0.5f);
        }
        return -1;
    }

    public static UIConfig.Status getResponsiveStatus(Context context) {
        ResponsiveUIConfig config = ResponsiveUIConfig.newInstance(context);
        config.flush(context);
        return config.getUiStatus().getValue();
    }

    public static int getScreenWidth(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.widthPixels;
        }
        // A null context gives a fixed 1080 instead of a measured width.
        return 1080;
    }

    /**
     * Returns the long side when shortSideFirst is true and the short side when it is false.
     */
    public static int getLongSide(Context context, boolean shortSideFirst) {
        int[] size = getOrientedScreenSize(context, shortSideFirst);
        return size[1];
    }

    public static int[] getScreenSize(Context context) {
        return getOrientedScreenSize(context, true);
    }

    // Returns {short side, long side} when shortSideFirst is true, otherwise {long side, short side}.
    public static int[] getOrientedScreenSize(Context context, boolean shortSideFirst) {
        // A null context gives {0, 0}. Real metrics cover the full display. For example, 1080x2400
        // in either rotation gives {1080, 2400} when shortSideFirst is true.
        int[] sizeInt = new int[2];
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "getScreenSize context is null");
            return sizeInt;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        int[] sizeScreen = new int[2];
        // Equal sides take the else branch, and both entries then hold the same value, so a square
        // display gives the same pair in either order.
        if (screenHeight > screenWidth) {
            sizeScreen[1] = screenHeight;
            sizeScreen[0] = screenWidth;
        } else {
            sizeScreen[0] = screenHeight;
            sizeScreen[1] = screenWidth;
        }

        int[] sizeResult = new int[2];
        if (shortSideFirst) {
            sizeResult[0] = sizeScreen[0];
            sizeResult[1] = sizeScreen[1];
        } else {
            sizeResult[0] = sizeScreen[1];
            sizeResult[1] = sizeScreen[0];
        }

        return sizeResult;
    }

    /**
     * Returns the short side when shortSideFirst is true and the long side when it is false.
     */
    public static int getShortSide(Context context, boolean shortSideFirst) {
        int[] size = getOrientedScreenSize(context, shortSideFirst);
        return size[0];
    }

    private static int getSystemDefaultDpi() {
        try {
            Class<?> wmgClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = wmgClass.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object wm = method.invoke(wmgClass);
            method = wm.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            // Reads the initial density of display 0 from the window manager service;
            // getWindowManagerService is static, so the class passed as receiver above is ignored.
            return (int) method.invoke(wm, 0);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "getSystemDefaultDpi exception: " + e.getMessage());
        } catch (Throwable t) {
            WirelessLogUtils.logError(TAG, "getSystemDefaultDpi throw: " + t.getMessage());
        }
        return 480;
    }

    public static boolean isLandscape(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // getOrientation returns the rotation, where 0 and 2 are the natural and upside-down
        // rotations and 1 and 3 the quarter turns.
        int orientation = display.getOrientation();
        WirelessLogUtils.logDebugIfEnabled(TAG, "getRealScreenSize: orientation" + orientation);
        WirelessLogUtils.logDebugIfEnabled(TAG, "getRealScreenSize: (widthPixels > heightPixels)" + (screenWidth > screenHeight));
        // True when an unrotated display is wider than tall or a quarter-turned one is taller than
        // wide: 2560x1600 at rotation 0 gives true, while 1080x2400 at rotation 0 and 2400x1080 at
        // rotation 1 both give false.
        return (((orientation == 0 || orientation == 2) && screenWidth > screenHeight) || ((orientation == 1 || orientation == 3) && screenWidth < screenHeight));
    }

    public static boolean isInSplitScreen() {
        try {
            // Any Exception or Error, such as the split-screen class being absent at runtime, is
            // logged and reported as not in split screen.
            boolean isScreenResize = OplusSplitScreenManager.getInstance().isInSplitScreenMode();
            WirelessLogUtils.logDebugIfEnabled(TAG, "isScreenResize: " + isScreenResize);
            return isScreenResize;
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isScreenResize failed to get dock side: " + e);
        } catch (Error error) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isScreenResize failed to get dock side: " + error);
        }
        return false;
    }

    public static boolean isNotUnfolded(Activity activity) {
        if (activity == null) {
            return false;
        }
        UIConfig.Status foldStatus = getResponsiveStatus(activity);
        // Any status other than UNFOLD counts as not unfolded; a null activity gives false.
        return foldStatus != UIConfig.Status.UNFOLD;
    }

    public static int lerpInt(int a, int b, float rate) {
        // rate is not clamped, so values outside 0..1 extrapolate, and the cast truncates toward
        // zero: lerpInt(100, 200, 0.25f) is 125 and lerpInt(0, 10, 0.33f) is 3.
        return (int) (a + (b - a) * rate);
    }

    public static float clampFloat(float x, float low, float high) {
        // low is tested first, so when low exceeds high any input below low returns low and every
        // other input returns high; clampFloat(5, 10, 0) returns 10.
        if (x < low) {
            return low;
        }
        if (x > high) {
            return high;
        }
        return x;
    }

    public static int clampInt(int x, int low, int high) {
        if (x < low) {
            return low;
        }
        if (x > high) {
            return high;
        }
        return x;
    }

    public static long clampLong(long x, long low, long high) {
        if (x < low) {
            return low;
        }
        if (x > high) {
            return high;
        }
        return x;
    }

    public static void applyDefaultOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        int foldMode = CommonUtils.getFoldingMode(activity);
        // && binds tighter than ||, so portrait (1) is requested when fold remap is disabled, or
        // when fold mode is not 1 and the device is not a tablet; otherwise the user orientation
        // (2) is requested.
        if (FeatureOption.isFoldRemapDisplayDisabled() || foldMode != 1 && !FeatureOption.isTabletDevice()) {
            activity.setRequestedOrientation(1);
        } else {
            activity.setRequestedOrientation(2);
        }
    }

    public static void applyAlternateOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        int foldMode = CommonUtils.getFoldingMode(activity);
        // Fold mode 1 or a tablet requests the user orientation (2); any other device gets behind
        // (3), which follows the activity beneath it.
        if (foldMode == 1 || FeatureOption.isTabletDevice()) {
            activity.setRequestedOrientation(2);
        } else {
            activity.setRequestedOrientation(3);
        }
    }

    public static void applyOrientationByDisplay(Activity activity) {
        if (activity == null) {
            return;
        }
        int foldMode = CommonUtils.getFoldingMode(activity);
        // The tablet check comes first, so a tablet requests the user orientation (2) whatever its
        // fold mode; other devices get nosensor (5) in fold mode 1 and portrait (1) otherwise.
        if (FeatureOption.isTabletDevice()) {
            activity.setRequestedOrientation(2);
        } else {
            if (foldMode != 1) {
                activity.setRequestedOrientation(1);
            } else {
                activity.setRequestedOrientation(5);
            }
        }
    }

    public static Context applyDisplayDensity(Context context) {
        // Copying the configuration leaves the context's own configuration unchanged; only the
        // returned context uses the new density.
        Configuration fullConfiguration = new Configuration(context.getResources().getConfiguration());
        // A value that is not an integer makes parseInt throw NumberFormatException, which is not
        // caught here; 0, also used when the property is absent, selects the fallback below.
        int sysDisplayDensity = Integer.parseInt(SystemProperties.get("persist.sys.display.density", "0"));
        WirelessLogUtils.logDebugIfEnabled(TAG, "sys density is: " + sysDisplayDensity);

        int origDensity = fullConfiguration.densityDpi;

        if (sysDisplayDensity == 0) {
            sysDisplayDensity = getSystemDefaultDpi();
            WirelessLogUtils.logDebugIfEnabled(TAG, "setDefaultDisplay = " + sysDisplayDensity + " and orig is: " + origDensity);
            // The initial density is replaced by the current one only when it is above both the
            // current density and 480: initial 560 with current 480 gives 480, while initial 440
            // with current 400 keeps 440.
            if (sysDisplayDensity > origDensity && sysDisplayDensity > 480) {
                sysDisplayDensity = origDensity;
            }
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, "use display density is: " + sysDisplayDensity);
        fullConfiguration.densityDpi = sysDisplayDensity;
        return context.createConfigurationContext(fullConfiguration);
    }

    public static boolean showToastInSplitScreen(Context context, String message) {
        if (isInSplitScreen()) {
            // Shows a short toast only in split screen and returns whether it was shown.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
