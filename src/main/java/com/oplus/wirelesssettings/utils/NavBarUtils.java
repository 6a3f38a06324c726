/*
 * Static helpers that style, show or hide the navigation bar and report the status and navigation
 * bar heights. Gesture navigation is detected when the secure navigation_mode setting equals 2.
 * That check decides the bar color in applyNavBarStyle and whether getNavBarHeight reports any
 * height. Heights are looked up by name among the platform's dimen resources and are returned in
 * pixels.
 */
package com.oplus.wirelesssettings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Navigation and status bar helpers for the app's windows.
 */
public class NavBarUtils {
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAV_BAR_MODE_GESTURAL = 2;

    /**
     * With gesture navigation the system draws no button bar, so the window's bar is left
     * transparent.
     */
    public static boolean isGestureNavigation(Context context) {
        // A null context, or a missing setting that reads as 0, counts as button navigation.
        return context != null && Settings.Secure.getInt(context.getContentResolver(),
                NAVIGATION_MODE, 0) == NAV_BAR_MODE_GESTURAL;
    }

    /**
     * Transparent under gesture navigation, the window background otherwise; the bar's icons are
     * dark outside night mode.
     */
    public static void applyNavBarStyle(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        if (isGestureNavigation(activity)) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            // Resolves the theme's colorBackground, following references, so the bar color matches
            // the window behind it.
            android.util.TypedValue value = new android.util.TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            window.setNavigationBarColor(value.data);
        }
        // Keeps only the night bits of uiMode. Dark icons are requested whenever night mode is not
        // YES, including when it is undefined.
        int night = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightNavigationBars(night != Configuration.UI_MODE_NIGHT_YES);
    }

    public static void setNavBarVisible(Activity activity, boolean visible) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null) {
            return;
        }
        // hide and show act only on the navigation bars and leave the status bar as it is.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.navigationBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * Gesture navigation takes no room at the bottom.
     */
    public static int getNavBarHeight(Context context) {
        return isGestureNavigation(context) ? 0 : getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform defines no such dimen, so 0 is returned instead of
        // looking up a resource that does not exist.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
