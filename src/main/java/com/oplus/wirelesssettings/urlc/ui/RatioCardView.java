/*
 * Card view whose height is tied to its width. The constructor reads a float ratio from XML
 * attributes, and onMeasure replaces the height spec with the width times that ratio whenever the
 * width is constrained.
 */
package com.oplus.wirelesssettings.urlc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.garberex.appcompat.cardview.COUICardView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import urlcres.StyleableRes;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public final class RatioCardView extends COUICardView {
    private float ratio;

    static {
        new Companion(null);
    }

    public RatioCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRatioAttributes(context, attrs);
    }

    private final void readRatioAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ratioStyleable, 0, 0);
        // Defaults to 0.5625 when the attribute is absent, and the TypedArray is recycled once
        // read.
        this.ratio = typedArray.getFloat(StyleableRes.ratio, 0.5625f);
        WirelessLogUtils.log("RatioCardView", "mRatio: " + this.ratio);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int reWidthMeasureSpec = heightMeasureSpec;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        // Integer.MIN_VALUE and 1073741824 are the AT_MOST and EXACTLY modes, and the width's mode
        // is reused for the height. Under UNSPECIFIED the incoming height spec passes through
        // unchanged. Example: an exact width of 1080 at ratio 0.5625 gives 607.5, which the +0.5
        // rounds to an exact height of 608 px.
        if (mode == Integer.MIN_VALUE || mode == 1073741824) {
            // Height follows the measured width scaled by the ratio attribute.
            reWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * this.ratio + 0.5f), mode);
        }
        super.onMeasure(widthMeasureSpec, reWidthMeasureSpec);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
