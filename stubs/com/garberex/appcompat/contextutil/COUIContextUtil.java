// Stand-in for the UI library's context helper: resolves theme attributes of a Context.
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class COUIContextUtil {
    private COUIContextUtil() {
    }

    /**
     * Returns the color the context's theme gives the attribute, following a reference to a color
     * resource or selector (its default color); 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
