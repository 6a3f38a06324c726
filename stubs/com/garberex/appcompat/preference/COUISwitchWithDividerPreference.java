// Stand-in for the UI library's switch preference split by a divider: the row opens something, the switch toggles.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

public class COUISwitchWithDividerPreference extends COUISwitchPreference {
    public interface OnMainLayoutListener {
        /** The row beside the switch was tapped. */
        void onMainLayoutClick();
    }

    private OnMainLayoutListener mMainLayoutListener;

    public COUISwitchWithDividerPreference(Context context) {
        super(context);
    }

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnMainLayoutListener(OnMainLayoutListener listener) {
        mMainLayoutListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The switch takes its own taps, apart from the row's.
        View switchView = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (switchView != null) {
            switchView.setClickable(true);
            switchView.setFocusable(true);
        }
    }

    @Override
    protected void onClick() {
        if (mMainLayoutListener != null) {
            mMainLayoutListener.onMainLayoutClick();
        } else {
            super.onClick();
        }
    }
}
