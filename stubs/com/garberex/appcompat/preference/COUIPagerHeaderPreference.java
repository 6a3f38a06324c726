// Stand-in for the UI library's page header preference: a non-selectable row of tips, on androidx Preference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPagerHeaderPreference extends Preference {
    public COUIPagerHeaderPreference(Context context) {
        super(context);
        setSelectable(false);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    public COUIPagerHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelectable(false);
    }
}
