// Stand-in for the device's satellite service readiness record (com.oplus.evolution).
package com.oplus.evolution;

public class SatelliteReadyInfo {
    /** The satellite_mode_enabled value the readiness was read from. */
    final int state;

    public SatelliteReadyInfo(int state) {
        this.state = state;
    }
}
