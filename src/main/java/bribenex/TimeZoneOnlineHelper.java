/*
 * Finds the device's time zone from its location. It listens for a network or GPS fix, and if that
 * fix lies at least 10 km from the last successful one, it asks TimezoneCityFetcher for a zone ID
 * on a worker thread and passes the zone and its MCC to a ResultCallback. TimeZoneHandler messages
 * drive the steps: start2 posts the network start, a 10 s timeout falls back to GPS, a 60 s GPS
 * timeout ends the attempt, and any fix posts a message that cancels the timeouts and listeners.
 * Callers set the callback before start2 and call stop to cancel; without a callback, a found zone
 * is handled like a failed lookup. onFinished marks the end of an attempt whether or not a zone
 * was found, and a failed lookup clears the stored coordinates and retries once per instance.
 */
package bribenex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import tzhelper.DeviceStateHelper;
import tzhelper.StatsLogger;
import tzupdateutil.WeakContextHandler;

import java.math.BigDecimal;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("MissingPermission")
public class TimeZoneOnlineHelper {

    private Context context;
    private LocationManager locationManager;
    private TimeZoneHandler handler;

    /**
     * -1 means no fix yet; isLocationFarEnough treats a current longitude of -1 as nothing to
     * compare and lets the lookup go ahead.
     */
    private double longitude = -1;
    private double latitude = -1;
    /**
     * Kept so removeLocationUpdates can unregister them; each provider start replaces the field
     * with a fresh listener.
     */
    private LocationListener gpsListener;
    private LocationListener networkListener;
    private ResultCallback callback;
    /**
     * Counts tryAgain calls over the whole life of the instance; only the first one leads to
     * another server request.
     */
    private AtomicInteger retryCount;
    /**
     * Set after a zone reaches the callback; once true, tryAgain neither retries nor reports
     * failure.
     */
    private boolean resultDelivered;
    /**
     * Only when true does start2 look for a location; false makes start2 call onFinished at once.
     */
    private boolean networkFirst;

    /**
     * Turns starting, timing out and cancelling the providers into queued messages, so each step
     * runs in queue order and a pending timeout can be withdrawn.
     */
    public class TimeZoneHandler extends WeakContextHandler<Context> {
        public TimeZoneHandler(Context context) {
            super(context);
        }

        @Override 
        protected void handleMessage(Message message, Context context) {
            switch (message.what) {
                case START_GPS_LOCATION:
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "START_GPS_LOCATION");
                    startGpsLocation();
                    break;
                case REMOVE_GPS_LOCATION:
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "REMOVE_GPS_LOCATION");
                    // 60 s passed with no GPS fix: drop any queued GPS start, stop listening, and
                    // end the attempt with onFinished.
                    removeMessages(START_GPS_LOCATION);
                    removeLocationUpdates();
                    notifyFailed();
                    break;
                case START_NETWORK_LOCATION:
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "START_NETWORK_LOCATION");
                    startNetworkLocation();
                    break;
                case REMOVE_NETWORK_LOCATION:
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "REMOVE_NETWORK_LOCATION");
                    removeLocationUpdates();
                    removeMessages(START_NETWORK_LOCATION);
                    // Network location timed out: fall back to GPS
                    sendEmptyMessage(START_GPS_LOCATION);
                    break;
                case REMOVE_ALL_LOCATION:
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "REMOVE_ALL_LOCATION");
                    // Posted after a fix arrives; clearing every queued message here cancels the
                    // pending 10 s or 60 s timeout, which would otherwise fall back to GPS or
                    // report failure after the lookup has already started.
                    removeCallbacksAndMessages(null);
                    removeLocationUpdates();
                    break;
            }
        }
    }

    public TimeZoneOnlineHelper(Context context, boolean networkFirst) {
        this.context = context;
        this.networkFirst = networkFirst;

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        handler = new TimeZoneHandler(this.context);
        retryCount = new AtomicInteger(0);
    }

    public interface ResultCallback {
        void onFinished();

        void onTimeZoneResolved(TimeZone timeZone, String mcc);
    }

    /**
     * Message codes for TimeZoneHandler; they are only compared with each other, so any distinct
     * values work.
     */
    private static final int START_GPS_LOCATION = 106;
    private static final int REMOVE_GPS_LOCATION = 107;
    private static final int START_NETWORK_LOCATION = 109;
    private static final int REMOVE_NETWORK_LOCATION = 110;
    private static final int REMOVE_ALL_LOCATION = 108;

    /**
     * Requests GPS updates at most every 3000 ms and only after 10000 m of movement; the first fix
     * goes to onLocationUpdated, which then tears the listener down. The provider state callbacks
     * only log.
     */
    private void useGpsLocations(Context context) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "useGpsLocations");
        gpsListener = new LocationListener() {
            @Override 
            public void onLocationChanged(Location location) {
                if (location != null) {
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "GPS Location changed ");
                    onLocationUpdated(location.getLongitude(), location.getLatitude());
                }
            }

            @Override 
            public void onProviderDisabled(String provider) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onProviderDisabled");
            }

            @Override 
            public void onProviderEnabled(String provider) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onProviderEnabled");
            }

            @Override 
            public void onStatusChanged(String provider, int status, Bundle extras) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onStatusChanged");
            }
        };
        locationManager.requestLocationUpdates("gps", 3000, 10000.0f, gpsListener);
    }

    /**
     * Same flow as useGpsLocations but with the network provider, using the same 3000 ms and 10000
     * m limits.
     */
    private void useNetworkLocations(Context context) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "useNetworkLocations");
        networkListener = new LocationListener() {
            @Override 
            public void onLocationChanged(Location location) {
                if (location != null) {
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "Network Location changed ");
                    onLocationUpdated(location.getLongitude(), location.getLatitude());
                }
            }

            @Override 
            public void onProviderDisabled(String provider) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onProviderDisabled");
            }

            @Override 
            public void onProviderEnabled(String provider) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onProviderEnabled");
            }

            @Override 
            public void onStatusChanged(String provider, int status, Bundle extras) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "onStatusChanged");
            }
        };
        locationManager.requestLocationUpdates("network", 3000, 10000.0f, networkListener);
    }

    /**
     * Runs the server lookup on its own thread; onTimeZoneResolved, onFinished and the retry
     * decision therefore happen on this worker thread, and each retry starts a fresh UpdateThread.
     */
    private class UpdateThread extends Thread {
        @Override
        public void run() {
            BigDecimal longitudeDecimal;
            BigDecimal latitudeDecimal;
            WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneOnlineHelper", "TimeZoneOnlineUpdateThread running..");
            // Round the coordinates to one decimal place (half up) before the lookup
            longitudeDecimal = new BigDecimal(longitude).setScale(1, 4);
            // Example: 116.3974 becomes 116.4 and 39.9087 becomes 39.9; new BigDecimal(double)
            // takes the exact binary value, so 0.15, stored just under 0.15, rounds to 0.1.
            latitudeDecimal = new BigDecimal(latitude).setScale(1, 4);
            // fetchTimezone takes latitude before longitude, the reverse of the order
            // onLocationUpdated uses.
            String zoneId = TimezoneCityFetcher.fetchTimezone(context, latitudeDecimal.doubleValue(), longitudeDecimal.doubleValue());
            if (!TextUtils.isEmpty(zoneId)) {
                // The unrounded coordinates are stored as the last success, so the next distance
                // check compares raw fixes, not the rounded lookup values.
                DeviceStateHelper.putString(context, "key_last_success_longitude", DeviceStateHelper.doubleToString(longitude));
                DeviceStateHelper.putString(context, "key_last_success_latitude", DeviceStateHelper.doubleToString(latitude));

                // TimeZone.getTimeZone returns the GMT zone for an ID it does not recognise, so
                // such an ID yields a zone with GMT rules that still reports the fetched ID.
                TimeZone timeZoneObj = TimeZone.getTimeZone(zoneId);
                // The zone is looked up by the fetched ID, and that ID is set on the returned object.
                timeZoneObj.setID(zoneId);
                String mcc = getMccForZone(zoneId);
                // An unknown zone, or a callback cleared by stop, goes down the same retry
                // path as an empty lookup result.
                if (callback == null || mcc == null) {
                    tryAgain();
                } else {
                    // onTimeZoneResolved is followed by onFinished, so the callback gets the end
                    // signal on success as well; resultDelivered is set only after both calls
                    // return.
                    callback.onTimeZoneResolved(timeZoneObj, mcc);
                    notifyFailed();
                    resultDelivered = true;
                }
            } else {
                tryAgain();
            }
        }
    }

    private String getMccForZone(String zoneId) {
        return TimeZoneManager.getMccForZone(context, zoneId);
    }

    private void requestFromServer() {
        WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneOnlineHelper", "handleTimeZoneFromServer..");
        new UpdateThread().start();
    }

    private boolean isGpsEnabled() {
        return locationManager.isProviderEnabled("gps");
    }

    private boolean isNetworkEnabled() {
        return locationManager.isProviderEnabled("network");
    }

    // True when there is no previous successful location or the device moved at least 10 km since it
    private boolean isLocationFarEnough() {
        double lastLongitude;
        double lastLatitude;
        boolean farEnough;
        // Missing entries read as "-1", the marker for no stored point; tryAgain writes the same
        // value to clear them.
        String lastLongitudeText = DeviceStateHelper.getString(context, "key_last_success_longitude", "-1");
        String lastLatitudeText = DeviceStateHelper.getString(context, "key_last_success_latitude", "-1");
        try {
            lastLongitude = Double.parseDouble(lastLongitudeText);
            lastLatitude = Double.parseDouble(lastLatitudeText);
        } catch (NumberFormatException e) {
            WirelessLogUtils.logErrorWithThrowable("ZensaTra TimeZoneOnlineHelper", "NumberFormatException", e);
            // Unparsable stored text counts as not far enough, so onLocationUpdated ends the
            // attempt without a lookup.
            return false;
        }
        // A stored or current longitude of exactly -1.0 counts as missing and lets the lookup go
        // ahead without measuring.
        if (longitude == -1.0d || lastLongitude == -1.0d || lastLatitude == -1.0d) {
            farEnough = true;
        } else {
            float[] results = new float[1];
            try {
                // The arguments are latitude before longitude for both points. If this throws,
                // results[0] stays 0 and the result is "not far enough".
                Location.distanceBetween(latitude, longitude, lastLatitude, lastLongitude, results);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The distance is truncated twice: the float cast drops the fraction of a metre and
            // integer division drops the leftover metres, so 10,999.7 m gives 10 km (far enough)
            // and 9,999 m gives 9 (not).
            int distanceKm = ((int) results[0]) / 1000;
            WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "locationDistanceMatch distance=" + distanceKm);
            farEnough = distanceKm >= 10;
        }
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "locationDistanceMatch result=" + farEnough);
        return farEnough;
    }

    /**
     * Calls onFinished on failure paths and, from UpdateThread, after a success too; with no
     * callback set it does nothing.
     */
    private void notifyFailed() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Can be replaced or cleared at any time; stop passes null, after which a resolved zone goes
     * to tryAgain and onFinished is dropped.
     */
    public void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * With GPS off the attempt ends at once with onFinished; otherwise a 60 s REMOVE_GPS_LOCATION
     * timeout bounds the wait for a fix.
     */
    private void startGpsLocation() {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "startGpsLocation");
        if (isGpsEnabled()) {
            WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "GPS on!");
            StatsLogger.logEvent("location_from", "location_from_gps");
            useGpsLocations(context);
            handler.sendEmptyMessageDelayed(REMOVE_GPS_LOCATION, 60000);
            return;
        }
        notifyFailed();
    }

    /**
     * Network gets only 10 s before the handler falls back to GPS, but if the network provider is
     * off by the time this runs, the attempt ends without trying GPS.
     */
    private void startNetworkLocation() {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "startNetworklocation");
        if (isNetworkEnabled()) {
            WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "Network Location Provider on!");
            StatsLogger.logEvent("location_from", "location_from_network_system");
            useNetworkLocations(context);
            handler.sendEmptyMessageDelayed(REMOVE_NETWORK_LOCATION, 10000);
            return;
        }
        notifyFailed();
    }

    // Clears the stored location and retries the server lookup once before reporting failure
    private void tryAgain() {
        WirelessLogUtils.logDebugIfEnabled("ZensaTra TimeZoneOnlineHelper", "tryAgain count: " + (retryCount.get() + 1));
        // Writing -1 makes the next fix pass isLocationFarEnough without a distance test.
        DeviceStateHelper.putString(context, "key_last_success_longitude", "-1");
        DeviceStateHelper.putString(context, "key_last_success_latitude", "-1");
        // Trace: the first call gives 1 and starts a new UpdateThread; the second gives 2 and
        // reports failure. Nothing resets the counter, so a later failed lookup on the same
        // instance goes straight to failure.
        if (retryCount.incrementAndGet() <= 1 && !resultDelivered) {
            requestFromServer();
        } else if (!resultDelivered) {
            StatsLogger.logEvent("zensatra_time_zone_set_finish", "zensatra_time_zone_set_zone_network_service_failed");
            StatsLogger.logFailure(context, "fail_network_service");
            notifyFailed();
        }
    }

    /**
     * Removes both listeners if they were ever created; the fields keep their references
     * afterwards.
     */
    private void removeLocationUpdates() {
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
    }

    /**
     * The longitude comes before the latitude, matching the listener calls.
     */
    private void onLocationUpdated(double newLongitude, double newLatitude) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "updateLocation");
        longitude = newLongitude;
        latitude = newLatitude;
        // A fix within 10 km of the last success ends the attempt with onFinished instead of
        // contacting the server.
        if (isLocationFarEnough()) {
            requestFromServer();
        } else {
            notifyFailed();
        }
        // Sent after either branch, so the first fix from whichever provider stops all listening
        // and cancels the pending timeout.
        handler.sendEmptyMessage(REMOVE_ALL_LOCATION);
    }

    /**
     * Network enabled: the start goes through the handler queue; network disabled: GPS starts
     * directly on the calling thread.
     */
    public void start2() {
        if (networkFirst) {
            if (isNetworkEnabled()) {
                WirelessLogUtils.logInfo("ZensaTra TimeZoneOnlineHelper", "NetworkLocation first");
                handler.sendEmptyMessage(START_NETWORK_LOCATION);
            } else {
                startGpsLocation();
            }
            return;
        }
        notifyFailed();
    }

    /**
     * Queued timeouts are removed first so none fires later; the callback is cleared last, so a
     * lookup still running in an UpdateThread reports nothing once it reads the cleared callback.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        removeLocationUpdates();
        setCallback(null);
    }
}
