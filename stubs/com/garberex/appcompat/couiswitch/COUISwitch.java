// Stand-in for the UI library's switch, on SwitchCompat: in loading style a tap starts a loading state instead of toggling.
package com.garberex.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    public interface OnLoadingStateChangedListener {
        /** Loading began; the switch still shows the state from before the tap. */
        void onStartLoading();

        void onStopLoading();
    }

    private static final float LOADING_ALPHA = 0.5f;

    private boolean mLoadingStyle;
    private boolean mLoading;
    private int mLoadingCycles;
    private boolean mShouldPlaySound = true;
    private boolean mTactileFeedbackEnabled = true;
    private OnLoadingStateChangedListener mLoadingListener;

    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** In loading style a tap calls startLoading; the owner sets the new state and stops loading. */
    public void setLoadingStyle(boolean loadingStyle) {
        mLoadingStyle = loadingStyle;
    }

    public void setOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        mLoadingListener = listener;
    }

    public void setShouldPlaySound(boolean shouldPlaySound) {
        mShouldPlaySound = shouldPlaySound;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedbackEnabled = enabled;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void startLoading() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mLoadingCycles++;
        setAlpha(LOADING_ALPHA);
        if (mLoadingListener != null) {
            mLoadingListener.onStartLoading();
        }
    }

    public void stopLoading() {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        setAlpha(1f);
        if (mLoadingListener != null) {
            mLoadingListener.onStopLoading();
        }
    }

    @Override
    public boolean performClick() {
        if (!mLoadingStyle) {
            return super.performClick();
        }
        if (mShouldPlaySound) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        // The tap's click listener runs before loading starts, as with a plain switch; a tap runs
        // one loading cycle, so none starts here when the listener started it.
        int cycles = mLoadingCycles;
        boolean handled = callOnClick();
        if (cycles == mLoadingCycles) {
            startLoading();
        }
        return handled || isLoading();
    }
}
