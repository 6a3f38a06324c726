// Stand-in for the outside time-zone (city data) service that bribenex.TimezoneCityFetcher asks: on 127.0.0.1 at a port chosen at start, it checks the request's signature and answers the zone of the nearest zone centre to the coordinates, a point it has not resolved yet first getting 204 with Retry-Count and Retry-Interval.
package com.oplus.zensatra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TimeZoneServer {
    public static final String PATH = "/weather/fusion/data/v1";
    private static final int RETRY_COUNT = 3;
    private static final long RETRY_INTERVAL_MS = 100;
    /** Zone id, latitude, longitude of a point inside the zone, for the zones of the operator table. */
    private static final Object[][] CENTRES = {
        {"Asia/Shanghai", 34.0, 108.0}, {"Asia/Hong_Kong", 22.3, 114.2}, {"Asia/Macau", 22.2, 113.5},
        {"Asia/Taipei", 23.7, 121.0}, {"Asia/Tokyo", 36.2, 138.3}, {"Asia/Seoul", 36.5, 127.9},
        {"Asia/Kolkata", 21.0, 78.0}, {"Asia/Karachi", 30.4, 69.3}, {"Asia/Dhaka", 23.7, 90.4},
        {"Asia/Colombo", 7.9, 80.8}, {"Asia/Ho_Chi_Minh", 14.1, 108.3}, {"Asia/Bangkok", 15.9, 100.9},
        {"Asia/Kuala_Lumpur", 4.2, 102.0}, {"Asia/Singapore", 1.35, 103.8}, {"Asia/Manila", 12.9, 121.8},
        {"Asia/Jakarta", -6.2, 106.8}, {"Asia/Makassar", -3.0, 120.0}, {"Asia/Jayapura", -4.0, 138.0},
        {"Asia/Dubai", 24.0, 54.0}, {"Asia/Riyadh", 24.0, 45.0}, {"Asia/Qatar", 25.3, 51.2},
        {"Asia/Tehran", 32.4, 53.7}, {"Asia/Jerusalem", 31.5, 34.9}, {"Europe/Istanbul", 39.0, 35.2},
        {"Africa/Cairo", 26.8, 30.8}, {"Africa/Lagos", 9.1, 8.7}, {"Africa/Nairobi", 0.0, 37.9},
        {"Africa/Johannesburg", -30.6, 22.9}, {"Africa/Casablanca", 31.8, -7.1}, {"Europe/London", 54.0, -2.0},
        {"Europe/Dublin", 53.4, -8.2}, {"Europe/Paris", 46.6, 2.2}, {"Europe/Berlin", 51.2, 10.4},
        {"Europe/Rome", 41.9, 12.6}, {"Europe/Madrid", 40.4, -3.7}, {"Atlantic/Canary", 28.3, -16.5},
        {"Europe/Lisbon", 39.4, -8.2}, {"Atlantic/Azores", 38.5, -28.0}, {"Europe/Amsterdam", 52.1, 5.3},
        {"Europe/Brussels", 50.5, 4.5}, {"Europe/Zurich", 46.8, 8.2}, {"Europe/Vienna", 47.5, 14.6},
        {"Europe/Stockholm", 60.1, 18.6}, {"Europe/Oslo", 60.5, 8.5}, {"Europe/Copenhagen", 56.3, 9.5},
        {"Europe/Helsinki", 61.9, 25.7}, {"Europe/Warsaw", 51.9, 19.1}, {"Europe/Prague", 49.8, 15.5},
        {"Europe/Bucharest", 45.9, 25.0}, {"Europe/Athens", 39.1, 21.8}, {"Europe/Kiev", 48.4, 31.2},
        {"Europe/Moscow", 55.0, 40.0}, {"Asia/Yekaterinburg", 58.0, 63.0}, {"Asia/Novosibirsk", 55.0, 83.0},
        {"Asia/Vladivostok", 48.0, 135.0}, {"Asia/Almaty", 45.0, 75.0}, {"Asia/Aqtobe", 48.0, 57.0},
        {"America/New_York", 38.0, -79.0}, {"America/Chicago", 37.0, -92.0}, {"America/Denver", 40.0, -106.0},
        {"America/Los_Angeles", 38.0, -120.0}, {"America/Anchorage", 63.0, -150.0},
        {"Pacific/Honolulu", 20.8, -157.0}, {"America/Toronto", 47.0, -78.0}, {"America/Winnipeg", 52.0, -97.0},
        {"America/Edmonton", 54.0, -115.0}, {"America/Vancouver", 52.0, -125.0},
        {"America/Halifax", 46.0, -63.0}, {"America/Mexico_City", 21.0, -100.0},
        {"America/Tijuana", 30.0, -115.0}, {"America/Cancun", 19.5, -88.0}, {"America/Sao_Paulo", -20.0, -47.0},
        {"America/Manaus", -5.0, -62.0}, {"America/Noronha", -3.85, -32.4},
        {"America/Argentina/Buenos_Aires", -36.0, -64.0}, {"America/Santiago", -33.0, -71.0},
        {"Pacific/Easter", -27.1, -109.4}, {"America/Bogota", 4.6, -74.1}, {"America/Lima", -10.0, -76.0},
        {"Australia/Sydney", -33.0, 148.0}, {"Australia/Adelaide", -30.0, 135.0},
        {"Australia/Perth", -26.0, 121.0}, {"Australia/Brisbane", -23.0, 145.0}, {"Pacific/Auckland", -41.0, 174.0},
    };

    private final HttpServer server;
    private final String appId;
    private final byte[] appKey;
    private final Set<String> resolved = ConcurrentHashMap.newKeySet();

    private TimeZoneServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts a server that accepts requests signed with the given application id and key. */
    public static TimeZoneServer start(String appId, String appKey) throws IOException {
        TimeZoneServer s = new TimeZoneServer(appId, appKey);
        s.server.start();
        return s;
    }

    /** The base address, as the setting com.oplus.zensatra.timezone_url holds it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, null);
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String stamp = ex.getRequestHeaders().getFirst("timeStamp");
            String pkg = ex.getRequestHeaders().getFirst("pkgName");
            if (!appId.equals(query.get("appId")) || stamp == null || pkg == null
                    || !signatureMatches(query.get("authCode"), appId + "&" + PATH + "&" + stamp + "&" + pkg)) {
                send(ex, 401, new JSONObject().put("message", "bad signature").toString());
                return;
            }
            JSONObject body;
            try (InputStream in = ex.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            double lat = body.optDouble("latitude");
            double lon = body.optDouble("longitude");
            if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                send(ex, 400, new JSONObject().put("message", "no coordinates").toString());
                return;
            }
            // A point seen for the first time is resolved after this answer: the caller is told to retry.
            if (resolved.add(lat + "," + lon)) {
                ex.getResponseHeaders().add("Retry-Count", String.valueOf(RETRY_COUNT));
                ex.getResponseHeaders().add("Retry-Interval", String.valueOf(RETRY_INTERVAL_MS));
                send(ex, 204, null);
                return;
            }
            JSONObject city = new JSONObject().put("timezone", nearestZone(lat, lon))
                    .put("latitude", lat).put("longitude", lon);
            send(ex, 200, new JSONObject().put("cityVO", city).toString());
        } catch (Exception e) {
            send(ex, 500, null);
        }
    }

    private boolean signatureMatches(String authCode, String content) throws Exception {
        if (authCode == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey, "HmacSHA256"));
        byte[] expected = Base64.getUrlEncoder().withoutPadding()
                .encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(expected, authCode.getBytes(StandardCharsets.UTF_8));
    }

    /** The zone whose centre is nearest along the great circle. */
    private static String nearestZone(double lat, double lon) {
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] c : CENTRES) {
            double p1 = Math.toRadians(lat);
            double p2 = Math.toRadians((Double) c[1]);
            double dp = p2 - p1;
            double dl = Math.toRadians((Double) c[2] - lon);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            if (h < bestDistance) {
                bestDistance = h;
                best = (String) c[0];
            }
        }
        return best;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
