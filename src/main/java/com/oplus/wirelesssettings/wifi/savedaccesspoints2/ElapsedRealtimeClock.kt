/*
 * A Clock whose millis() returns SystemClock.elapsedRealtime(), so readings count from device boot
 * rather than wall-clock time.
 */
package com.oplus.wirelesssettings.wifi.savedaccesspoints2

import android.annotation.SuppressLint
import android.os.SimpleClock
import android.os.SystemClock
import java.time.ZoneOffset

class ElapsedRealtimeClock internal constructor(zoneId: ZoneOffset) : SimpleClock(zoneId) {
    @SuppressLint("Override")
    override fun millis(): Long {
        return SystemClock.elapsedRealtime()
    }
}
