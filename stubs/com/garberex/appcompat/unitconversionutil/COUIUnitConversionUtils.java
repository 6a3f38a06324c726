// Stand-in for the UI library's unit converter: byte counts as localized sizes.
package com.garberex.appcompat.unitconversionutil;

import android.content.Context;
import android.text.format.Formatter;

public class COUIUnitConversionUtils {
    private final Context mContext;

    public COUIUnitConversionUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Formats a byte count with the unit that suits it (for example "1.5 MB").
     *
     * @throws IllegalArgumentException for a negative count
     */
    public String getUnitValue(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative byte count: " + value);
        }
        return Formatter.formatFileSize(mContext, value);
    }
}
