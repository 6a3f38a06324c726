/*
 * Renders drawables into bitmaps at their intrinsic size and rescales them with a Matrix into a
 * new BitmapDrawable. zoomDrawable takes its target size from a dimension resource and returns the
 * input unchanged if scaling throws.
 */
package com.oplus.wirelesssettings.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import resources.R;

public final class IconUtils {
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Uses ARGB_8888 unless getOpacity() returns -1, in which case it picks RGB_565.
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, (Bitmap.Config)config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable zoomDrawable(Context context, Drawable drawable) {
        if (context == null) {
            return null;
        }
        // A null drawable makes scaleDrawable return null, so the result is null too; the size is
        // truncated to whole pixels.
        int iconSize = (int)context.getResources().getDimension(R.dimen.iconSize);
        try {
            drawable = IconUtils.scaleDrawable(context, drawable, iconSize, iconSize);
        }
        catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("WS_IconUtils", "zoomDrawable error: " + e);
        }
        return drawable;
    }

    public static Drawable scaleDrawable(Context context, Drawable drawable, int newWidth, int newHeight) {
        if (context == null || drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldBmp = IconUtils.toBitmap(drawable);
        Matrix matrix = new Matrix();
        // Scale factors are target over intrinsic size per axis; a 48×48 drawable with a 96×96
        // target gets 2.0 on each axis and comes out 96×96, drawn with filtering.
        float scaleWidth = (float)newWidth / (float)width;
        float scaleHeight = (float)newHeight / (float)height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap((Bitmap)oldBmp, (int)0, (int)0, (int)width, (int)height, (Matrix)matrix, (boolean)true);
        return new BitmapDrawable(context.getResources(), newBmp);
    }
}
