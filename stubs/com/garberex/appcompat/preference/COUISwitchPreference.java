// Stand-in for the UI library's switch preference, on SwitchPreferenceCompat with a COUISwitch and an assignment text.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.oplus.wirelesssettings.R;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    private CharSequence mAssignment;

    public COUISwitchPreference(Context context) {
        super(context);
        init();
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        int widget = getWidgetLayoutResource();
        if (widget == 0 || widget == androidx.preference.R.layout.preference_widget_switch_compat) {
            setWidgetLayoutResource(R.layout.coui_preference_widget_switch);
        }
    }

    /** A short status shown before the switch. */
    public void setAssignment(CharSequence assignment) {
        if (!TextUtils.equals(mAssignment, assignment)) {
            mAssignment = assignment;
            notifyChanged();
        }
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        COUIPreference.bindAssignment(holder, mAssignment);
    }
}
