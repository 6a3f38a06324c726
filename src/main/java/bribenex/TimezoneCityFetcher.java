/*
 * Asks a remote HTTP service for the time zone ID at a latitude and longitude. fetchTimezone reads
 * the base URL from a setting and signs the fixed path with Signer. It builds a POST with appId
 * and authCode query parameters, device headers and a JSON body, and runs it synchronously on one
 * shared OkHttpClient. A 204 reply is retried as the server's headers direct. The result is
 * cityVO.timezone from the JSON reply, or null on any failure.
 */
package bribenex;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.oplus.os.OplusBuild;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okhttp3.internal.Util;
import feature.SettingsProvider;
import auth.Signer;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TimezoneCityFetcher {

    private static final String TAG = "ZensaTra ObtainCityInfo";

    // HTTP 请求超时时间
    private static long sConnectTimeout = 300;
    /**
     * Both timeouts are in seconds, because the builder passes TimeUnit.SECONDS.
     */
    private static long sReadTimeout = 300;

    // 线程池：核心线程数10、最大线程数 1000、空闲线程存活时间60秒
    private static OkHttpClient sHttpClient = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(new ThreadPoolExecutor(10,1000,
                    60L,TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                    Util.threadFactory("OkHttp Dispatcher", false))))
            .connectionPool(new ConnectionPool(1000, 30, TimeUnit.MINUTES))
            .connectTimeout(sConnectTimeout, TimeUnit.SECONDS)
            .readTimeout( sReadTimeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();

    static {
        // 可同时执行1000个异步请求
        sHttpClient.dispatcher().setMaxRequests(1000);
        // These dispatcher limits govern only enqueued calls; fetchTimezone uses execute, which
        // does not go through them.
        sHttpClient.dispatcher().setMaxRequestsPerHost(1000);
    }

    /**
     * 构造请求
     *
     * @param appId 应用标识ID
     * @param authCode 动态鉴权代码
     * @param urlObject 请求地址
     * @param headerMap 请求头
     * @param body 请求消息体
     *
     * @return 请求对象，地址无法解析时为 null
     */
    private static Request buildRequest(String appId, String authCode,
                                         String urlObject, Map<String, Object> headerMap, String body) {

        // parse returns null for a malformed or non-HTTP URL. For example, an empty setting leaves
        // only "/weather/fusion/data/v1", which gives a null request.
        HttpUrl httpUrl = HttpUrl.parse(urlObject);
        if (httpUrl == null) {
            return null;
        }

        HttpUrl.Builder m1 = httpUrl.newBuilder();
        m1.addQueryParameter("appId", appId);
        m1.addQueryParameter("authCode", authCode);

        Request.Builder builder = new Request.Builder();
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                String key = entry.getKey();
                // The cast relies on every value being a String, which holds for the map from
                // buildParams.
                String value = (String)entry.getValue();
                if (value == null) {
                    continue;
                }
                builder.addHeader(key, value);
            }
        }

        return builder
                .url(m1.build())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }

    /**
     * These entries are sent as request headers, not as body fields.
     */
    private static Map<String, Object> buildParams(String pkgName, String timeStamp) {
        Map<String, Object> params = new HashMap<>();
        params.put("timeStamp", timeStamp);
        params.put("pkgName", pkgName);
        params.put("authType", "3");
        params.put("versionName", String.valueOf(Build.VERSION.RELEASE));
        params.put("versionCode", String.valueOf(OplusBuild.getOplusOSVERSION()));
        params.put("model", Build.MODEL);
        return params;
    }

    /**
     * put throws JSONException only for NaN or infinite doubles. The object built so far is still
     * returned.
     */
    private static String buildCityInfoJson(double latitude, double longitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("version", "1.0");
            jsonObject.put("dataType", "0");
        } catch (JSONException e) {
            WirelessLogUtils.logError(TAG, "JSONException " + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Returns the setting unchanged, or "" when it is unset. The domain is only logged: the text
     * from the first "weather" up to the last ".com", or "" when either is missing or ".com" comes
     * first.
     */
    public static String getTimezoneUrl(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String url =
                SettingsProvider.getString(contentResolver,"com.oplus.zensatra.timezone_url","");
        String domain = "";
        if (!TextUtils.isEmpty(url)) {
            int start = url.indexOf("weather");
            int end = url.lastIndexOf(".com");
            if (start != -1 && end >= start) {
                domain = url.substring(start, end);
            }
        }
        WirelessLogUtils.logDebugIfEnabled(TAG,
                "getTimezoneUrl, domain: " + domain);
        return url;
    }

    public static String fetchTimezone(Context context, double latitude, double longitude) {
        WirelessLogUtils.logDebugIfEnabled(TAG,
                "requestTimezone");
        String timezoneUrl = getTimezoneUrl(context);
        String urlName = timezoneUrl + "/weather/fusion/data/v1";

        long timestamp = System.currentTimeMillis();
        String appId = "YOUR_APP_ID";
        String key = "YOUR_APP_KEY";
        String pkgName = context.getPackageName();

        // The signature covers the path, not the full URL. The same timestamp goes into the
        // timeStamp header as a string.
        String token = Signer.sign(timestamp, appId, key, "/weather/fusion/data/v1", pkgName);
        String params = String.valueOf(timestamp);

        Request request = buildRequest(appId, token, urlName, buildParams(pkgName, params),
                buildCityInfoJson(latitude, longitude));
        if (request == null) {
            WirelessLogUtils.logWarning(TAG,
                    "request is null, return");
            return null;
        }
        Call call = sHttpClient.newCall(request);
        Response response = null;
        try {
            // A failure leaves response null, which is handled just below.
            response = call.execute();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG,
                    "request execute, exception: " + e.getMessage());
        }

        if (response == null) {
            WirelessLogUtils.logWarning(TAG,
                    "response is null, return");
            return null;
        }

        WirelessLogUtils.logDebugIfEnabled(TAG,
                "response code:" + response.code());

        final int HTTP_NO_CONTENT = 204;
        if (response.code() == HTTP_NO_CONTENT) {
            try {
                // A missing header makes parse throw. That is caught here, so no retry happens and
                // the 204 reply goes on to parsing.
                int retryCount = Integer.parseInt(response.header("Retry-Count"));
                long retryInterval = Long.parseLong(response.header("Retry-Interval"));
                WirelessLogUtils.logDebugIfEnabled(TAG,
                        "no content, need retry, retryCount: " + retryCount
                                + ", retryInterval: " + retryInterval);
                // The check reads the count before decrementing it. A header of 10 gives ten
                // tries, with counts 9 down to 0. A header of 11 drops to 10 on the first check,
                // fails the second test and gives no retries.
                while (retryCount-- > 0 && retryCount < 10) {
                    Thread.sleep(retryInterval);
                    if (response != null) {
                        // Each earlier reply is closed before it is replaced, so its connection
                        // goes back to the pool.
                        response.close();
                    }
                    response = sHttpClient.newCall(request).execute();
                    WirelessLogUtils.logDebugIfEnabled(TAG,
                            "retry, retryCount: " + retryCount);
                    // On a non-200 reply the loop keeps trying; after the last try that reply is
                    // parsed as it is.
                    if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                        WirelessLogUtils.logDebugIfEnabled(TAG,
                                "retry success");
                        break;
                    }
                }
            } catch (Exception e) {
                // Restores the interrupt flag that Thread.sleep clears when it throws.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                WirelessLogUtils.logError(TAG,
                        "retry, catch exception:" + e.getMessage());
            }
            if (response == null) {
                WirelessLogUtils.logWarning(TAG,
                        "retry, response is null, return");
                return null;
            }
        }

        String ret = null;
        try {
            // The body can be read once. Any reply without a cityVO.timezone string, including a
            // non-200 one, is logged and gives null.
            JSONObject jsonObject = new JSONObject(response.body().string());
            JSONObject jsonCity = jsonObject.getJSONObject("cityVO");
            ret = jsonCity.getString("timezone");
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG,
                    "convert failure: " + e.getMessage());
        } finally {
            // The reply is closed after parsing, whether parsing succeeds or fails.
            response.close();
        }

        WirelessLogUtils.logDebugIfEnabled(TAG, "zoneId: " + ret);
        return ret;
    }

}
