/*
 * Copies a string map into a new JSONObject and returns an empty object for a null or empty map.
 */
package app.track;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject toJson(Map<String, String> info) {
        JSONObject tmp = new JSONObject();
        if (info == null || info.isEmpty()) {
            return tmp;
        }
        try {
            for (String key : info.keySet()) {
                tmp.put(key, info.get(key));
            }
        } catch (Exception e) {
            TrackLog.error("CastUtil", e::toString);
        }
        return tmp;
    }
}
