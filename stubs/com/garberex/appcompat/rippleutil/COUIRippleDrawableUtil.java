// Stand-in for the UI library's ripple helper: press feedback on an icon button.
package com.garberex.appcompat.rippleutil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;

public final class COUIRippleDrawableUtil {
    private COUIRippleDrawableUtil() {
    }

    /**
     * Gives the view a ripple in the theme's highlight color, kept within a rounded rectangle
     * whose corner radius is radiusDp.
     */
    public static void setPressRippleDrawable(View view, int radiusDp) {
        int highlight = COUIContextUtil.getAttrColor(view.getContext(), android.R.attr.colorControlHighlight);
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                view.getResources().getDisplayMetrics()));
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(highlight), null, mask));
    }
}
