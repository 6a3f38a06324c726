// Stand-in for the device's satellite service proxy (com.oplus.evolution): reports readiness from the satellite_mode_enabled global setting.
package com.oplus.evolution;

import android.content.Context;
import android.provider.Settings;

public class SatelliteProxy {
    private final Context context;

    SatelliteProxy(Context context) {
        this.context = context;
    }

    /**
     * The state code is the current satellite_mode_enabled value (0 when unset).
     */
    public void setSatelliteReadyCallback(SatelliteReadyCallback callback) {
        int state = Settings.Global.getInt(context.getContentResolver(), "satellite_mode_enabled", 0);
        callback.onSatelliteReady(state, new SatelliteReadyInfo(state));
    }
}
