/*
 * Forwards enabled and disabled notifications to one optional StateListener, as the scanner does
 * on resume and pause; with no listener set each notification does nothing.
 */
package com.oplus.settingslib.wifi;

public class WifiStateNotifier {
    private int mState = 0;
    private StateListener mStateListener;

    public interface StateListener {
        void onDisabled();

        void onEnabled();
    }

    void notifyDisabled() {
        StateListener stateListener = this.mStateListener;
        if (stateListener != null) {
            stateListener.onDisabled();
        }
    }

    void notifyEnabled() {
        StateListener stateListener = this.mStateListener;
        if (stateListener != null) {
            stateListener.onEnabled();
        }
    }
}
