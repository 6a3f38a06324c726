// Stand-in for the UI library's switch preference with loading: a tap starts the COUISwitch's loading instead of toggling.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.couiswitch.COUISwitch;

public class COUISwitchLoadingPreference extends COUISwitchPreference {
    private COUISwitch.OnLoadingStateChangedListener mLoadingListener;
    private View mSwitch;

    public COUISwitchLoadingPreference(Context context) {
        super(context);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Told when a tap starts loading; the owner then sets the new state and stops loading. */
    public void setOnLoadingStateChangedListener(COUISwitch.OnLoadingStateChangedListener listener) {
        mLoadingListener = listener;
        if (mSwitch instanceof COUISwitch) {
            ((COUISwitch) mSwitch).setOnLoadingStateChangedListener(listener);
        }
    }

    /** The bound switch view, null before the row is first shown. */
    public View getSwitch() {
        return mSwitch;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mSwitch = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (mSwitch instanceof COUISwitch) {
            COUISwitch couiSwitch = (COUISwitch) mSwitch;
            couiSwitch.setLoadingStyle(true);
            couiSwitch.setOnLoadingStateChangedListener(mLoadingListener);
        }
    }

    @Override
    protected void onClick() {
        if (mSwitch instanceof COUISwitch) {
            ((COUISwitch) mSwitch).startLoading();
        } else if (mLoadingListener != null) {
            // Not shown yet: there is no switch to show the loading, the owner still acts on the tap.
            mLoadingListener.onStartLoading();
        }
    }
}
