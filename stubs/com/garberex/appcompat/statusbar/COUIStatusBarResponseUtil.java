// Stand-in for the UI library's status-bar tap responder: the system's tap broadcast, heard while resumed.
package com.garberex.appcompat.statusbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class COUIStatusBarResponseUtil {
    /** Broadcast the system UI sends when the user taps the status bar. */
    public static final String ACTION_STATUS_BAR_CLICKED = "com.garberex.appcompat.action.STATUS_BAR_CLICKED";

    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    private final Activity mActivity;
    private StatusBarClickListener mListener;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StatusBarClickListener listener = mListener;
            if (listener != null && ACTION_STATUS_BAR_CLICKED.equals(intent.getAction())
                    && mActivity.hasWindowFocus()) {
                listener.onStatusBarClicked();
            }
        }
    };

    public COUIStatusBarResponseUtil(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        mListener = listener;
    }

    public void onResume() {
        if (!mRegistered) {
            mActivity.registerReceiver(mReceiver, new IntentFilter(ACTION_STATUS_BAR_CLICKED),
                    Context.RECEIVER_EXPORTED);
            mRegistered = true;
        }
    }

    public void onPause() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }
}
