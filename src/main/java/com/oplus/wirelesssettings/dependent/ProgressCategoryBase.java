/*
 * Abstract preference category contract for headers that can show a loading state and report check
 * changes. Subclasses supply the views and decide how loading is displayed.
 */
package com.oplus.wirelesssettings.dependent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.garberex.appcompat.preference.COUIPreferenceCategory;

public abstract class ProgressCategoryBase extends COUIPreferenceCategory {
    public abstract void setLoading(boolean loading);

    public abstract void setOnCheckedListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener);

    public ProgressCategoryBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
