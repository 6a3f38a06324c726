// Stand-in for the device's satellite service connector (com.oplus.evolution): the device has no satellite modem here, so connecting hands back a proxy over this device's satellite setting.
package com.oplus.evolution;

import android.content.Context;

public class EvolutionConnector {
    public interface ISatelliteConnectCallback {
        default void onSatelliteConnected(SatelliteProxy proxy) {
            // A listener overrides what it needs; the base has nothing to hold.
        }

        default void onSatelliteConnectFail() {
            // A listener overrides what it needs; the base has nothing to hold.
        }

        default void onSatelliteDisConnected() {
            // A listener overrides what it needs; the base has nothing to hold.
        }
    }

    private final Context context;

    public EvolutionConnector(Context context) {
        this.context = context;
    }

    public void connect(ISatelliteConnectCallback callback) {
        callback.onSatelliteConnected(new SatelliteProxy(context));
    }
}
