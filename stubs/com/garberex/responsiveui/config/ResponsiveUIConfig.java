// Stand-in for the responsive UI library's config holder: the fold status worked out from the context's configuration.
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ResponsiveUIConfig {
    /** Smallest width, in dp, from which a window counts as unfolded. */
    private static final int UNFOLD_SMALLEST_WIDTH_DP = 600;

    private final MutableLiveData<UIConfig.Status> mUiStatus;

    private ResponsiveUIConfig(Context context) {
        mUiStatus = new MutableLiveData<>(statusOf(context));
    }

    public static ResponsiveUIConfig newInstance(Context context) {
        return new ResponsiveUIConfig(context);
    }

    /** Reads the status again from the context's current configuration. */
    public void flush(Context context) {
        UIConfig.Status status = statusOf(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mUiStatus.setValue(status);
        } else {
            mUiStatus.postValue(status);
        }
    }

    public LiveData<UIConfig.Status> getUiStatus() {
        return mUiStatus;
    }

    private static UIConfig.Status statusOf(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= UNFOLD_SMALLEST_WIDTH_DP ? UIConfig.Status.UNFOLD : UIConfig.Status.FOLD;
    }
}
