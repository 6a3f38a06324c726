// Stand-in for the UI library's orientation helper, read from the context's configuration.
package com.garberex.appcompat.orientationutil;

import android.content.Context;
import android.content.res.Configuration;

public final class COUIOrientationUtil {
    private COUIOrientationUtil() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
