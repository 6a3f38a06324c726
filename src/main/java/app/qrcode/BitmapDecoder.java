/*
 * Decodes a barcode from an Android Bitmap with ZXing. The constructor fixes the decode hints: the
 * caller's map, or defaults that allow all ten formats from BarcodeFormats. decode copies the
 * bitmap's pixels into a luminance source, and decodeSource then tries two binarizers in turn.
 * When nothing is found it returns null rather than throwing.
 */
package app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

public class BitmapDecoder {
    private final Hashtable<DecodeHintType, Object> hints;

    public BitmapDecoder(Context context, Hashtable<DecodeHintType, Object> hintMap) {
        // A null map selects the defaults; a non-null map is used as given, even if it is empty.
        hints = (hintMap == null ? defaultHints() : hintMap);
    }

    private Hashtable<DecodeHintType, Object> defaultHints() {
        Hashtable<DecodeHintType, Object> hintsWithDefaults = new Hashtable<DecodeHintType, Object>(3);
        // TRY_HARDER is keyed here with a plain object as its value. The other two entries limit
        // the search to the eight 1-D formats plus QR Code and Data Matrix, and read the text as
        // UTF-8.
        hintsWithDefaults.put(DecodeHintType.TRY_HARDER, new Object());
        hintsWithDefaults.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats());
        hintsWithDefaults.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return hintsWithDefaults;
    }

    private Vector<BarcodeFormat> possibleFormats() {
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.addAll(BarcodeFormats.ONE_D_FORMATS);
        formats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        formats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        return formats;
    }

    private LuminanceSource createLuminanceSource(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows are packed back to back into width * height ARGB
        // ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    private Result decodeSource(LuminanceSource source) {
        if (null == source) {
            return null;
        }
        // HybridBinarizer is tried first. Any exception from it, including not-found, leads to one
        // retry with GlobalHistogramBinarizer on the same source, with a fresh reader. A failure
        // there returns null.
        try {
            MultiFormatReader reader = new MultiFormatReader();
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // Retry with the other binarizer
            try {
                MultiFormatReader reader = new MultiFormatReader();
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            } catch (Throwable th) {
                return null;
            }
        }
    }

    public Result decode(Bitmap bitmap) {
        // A recycled bitmap's pixels can no longer be read, so it is rejected before getPixels is
        // reached.
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        return decodeSource(createLuminanceSource(bitmap));
    }
}
