// Stand-in for the UI library's number picker, on the framework NumberPicker.
package com.garberex.appcompat.picker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.wirelesssettings.R;

public class COUINumberPicker extends NumberPicker {
    public COUINumberPicker(Context context) {
        super(context);
    }

    public COUINumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With a background the wheel sits on a rounded panel in the theme's highlight color. */
    public void setHasBackground(boolean hasBackground) {
        if (!hasBackground) {
            setBackground(null);
            return;
        }
        GradientDrawable panel = new GradientDrawable();
        panel.setCornerRadius(getResources().getDimension(R.dimen.coui_card_corner_radius));
        panel.setColor(COUIContextUtil.getAttrColor(getContext(), android.R.attr.colorControlHighlight));
        setBackground(panel);
    }
}
