// Stand-in for the UI library's tint manager, on AppCompat's resource loading and tinting.
package com.garberex.appcompat.tintimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public final class COUITintManager {
    private final Context mContext;

    private COUITintManager(Context context) {
        mContext = context;
    }

    public static COUITintManager get(Context context) {
        return new COUITintManager(context);
    }

    /** Loads the drawable (vector or not) with the tint the context's theme gives it. */
    public Drawable getDrawable(int resId) {
        return AppCompatResources.getDrawable(mContext, resId);
    }
}
