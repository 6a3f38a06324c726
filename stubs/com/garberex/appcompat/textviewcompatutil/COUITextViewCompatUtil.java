// Stand-in for the UI library's text-view helper: press feedback on a text button.
package com.garberex.appcompat.textviewcompatutil;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.widget.TextView;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public final class COUITextViewCompatUtil {
    private COUITextViewCompatUtil() {
    }

    /** Gives the text view a borderless ripple in the theme's highlight color. */
    public static void setPressRippleDrawable(TextView textView) {
        int highlight = COUIContextUtil.getAttrColor(textView.getContext(), android.R.attr.colorControlHighlight);
        textView.setBackground(new RippleDrawable(ColorStateList.valueOf(highlight), null, null));
        textView.setClickable(true);
    }
}
