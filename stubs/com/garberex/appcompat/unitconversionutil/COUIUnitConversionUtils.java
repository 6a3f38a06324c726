// Stand-in for the UI library's unit converter: counts in the short form of the context's locale.
package com.garberex.appcompat.unitconversionutil;

import android.content.Context;
import android.icu.text.CompactDecimalFormat;

public class COUIUnitConversionUtils {
    private final Context mContext;

    public COUIUnitConversionUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Formats a count, with a unit once it is large (for example "2", or "1.5K" for 1500).
     *
     * @throws IllegalArgumentException for a negative count
     */
    public String getUnitValue(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative count: " + value);
        }
        return CompactDecimalFormat.getInstance(mContext.getResources().getConfiguration().getLocales().get(0),
                CompactDecimalFormat.CompactStyle.SHORT).format(value);
    }
}
