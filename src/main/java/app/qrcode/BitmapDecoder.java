package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import m2.c_2;
import m2.e_2;
import m2.h_2;
import m2.i_2;
import m2.n_2;

import o2.j_2;

/**
 * Uses the given hints, or the defaults when hintMap is null. The context is not kept.
 */
public class BitmapDecoder {
    private final Hashtable<e_2, Object> hints;

    public BitmapDecoder(Context context, Hashtable<e_2, Object> hintMap) {
        hints = (hintMap == null ? defaultHints() : hintMap);
    }

    /**
     * The defaults are TRY_HARDER with a placeholder value, the 1D, QR and Data Matrix formats,
     * and utf-8 as the character set.
     */
    private Hashtable<e_2, Object> defaultHints() {
        Hashtable<e_2, Object> hintsWithDefaults = new Hashtable<e_2, Object>(3);
        hintsWithDefaults.put(e_2.TRY_HARDER, new Object());
        hintsWithDefaults.put(e_2.POSSIBLE_FORMATS, possibleFormats());
        hintsWithDefaults.put(e_2.CHARACTER_SET, "utf-8");
        return hintsWithDefaults;
    }

    private Vector<m2.a_2> possibleFormats() {
        Vector<m2.a_2> formats = new Vector<m2.a_2>();
        formats.addAll(BarcodeFormats.ONE_D_FORMATS);
        formats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        formats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        return formats;
    }

    private h_2 createLuminanceSource(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1080x1920 bitmap needs 2,073,600 ints, about 8.3 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new m2.k_2(width, height, pixels);
    }

    private n_2 decodeSource(h_2 source) {
        if (null == source) {
            return null;
        }
        try {
            i_2 reader = new i_2();
            return reader.a(new c_2(new j_2(source)), hints);
        } catch (Exception e) {
            // Retry with the other binarizer
            try {
                i_2 reader = new i_2();
                return reader.a(new c_2(new o2.h_2(source)), hints);
            } catch (Throwable th) {
                return null;
            }
        }
    }

    /**
     * Returns null for a null or recycled bitmap, and when both decoding attempts fail.
     */
    public n_2 decode(Bitmap bitmap) {
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        return decodeSource(createLuminanceSource(bitmap));
    }
}
