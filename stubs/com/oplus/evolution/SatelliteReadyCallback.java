// Stand-in for the device's satellite service readiness callback (com.oplus.evolution).
package com.oplus.evolution;

public abstract class SatelliteReadyCallback {
    public abstract void onSatelliteReady(int stateCode, SatelliteReadyInfo info);
}
