// Stand-in for the vendor's virtual-communication service state: 0 when the service is on.
package com.oplus.virtualcomm;

public class VirtualCommServiceState {
    private final int mState;

    public VirtualCommServiceState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
