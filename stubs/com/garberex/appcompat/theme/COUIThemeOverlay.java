// Stand-in for the UI library's theme overlay, on material's system dynamic colors.
package com.garberex.appcompat.theme;

import android.content.Context;

import com.google.android.material.color.DynamicColors;

public final class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * Lays the system's color overlay over the context's theme when the device offers one;
     * otherwise the theme stays as it is.
     */
    public void applyThemeOverlays(Context context) {
        if (context != null && DynamicColors.isDynamicColorAvailable() && hasDynamicPalette(context)) {
            context.getTheme().applyStyle(
                    com.google.android.material.R.style.ThemeOverlay_Material3_DynamicColors_DayNight, true);
        }
    }

    /**
     * The overlay reads the system palette through the app's API 31 colour resources; a build
     * without them has no palette to lay over the theme.
     */
    private static boolean hasDynamicPalette(Context context) {
        return context.getResources().getIdentifier("m3_sys_color_dynamic_light_primary", "color",
                context.getPackageName()) != 0;
    }
}
