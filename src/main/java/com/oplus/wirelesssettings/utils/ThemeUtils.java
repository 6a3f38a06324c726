/*
 * Reads the tablet-layout flag from resources, and applies theme overlays and then the app theme
 * to an activity; a null argument gives false or does nothing.
 */
package com.oplus.wirelesssettings.utils;

import android.app.Activity;
import android.content.Context;

import com.garberex.appcompat.theme.COUIThemeOverlay;

import resources.R;

public class ThemeUtils {
    public static boolean isTabletLayout(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static void applyTheme(Activity activity) {
        if (activity == null) {
            return;
        }
        COUIThemeOverlay.getInstance().applyThemeOverlays(activity);
        activity.setTheme(R.style.appTheme);
    }
}
