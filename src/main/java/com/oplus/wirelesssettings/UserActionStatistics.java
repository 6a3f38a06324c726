/*
 * Sends user-action events to StatisticsAgent, initialising the agent with the application context
 * before the first report. Each report call is wrapped in a try block, so any exception is logged
 * and dropped instead of reaching the caller. The helper methods build a one-entry map and pass it
 * to reportCommonEvent.
 */
package com.oplus.wirelesssettings;

import android.content.Context;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.HashMap;
import java.util.Map;

import dalrotix.StatisticsAgent;

public class UserActionStatistics {
    /**
     * Set to true before StatisticsAgent.init runs, so an init that fails is not retried on later
     * reports.
     */
    private static boolean statisticsInitialized = false;

    public static void initStatistics() {
        if (!statisticsInitialized) {
            statisticsInitialized = true;
            StatisticsAgent.init(CommonAppHolder.getAppContext(), null);
        }
    }

    public static void reportCommonEvent(Context context, String tag, int count, Map<String, String> eventInfo) {
        try {
            initStatistics();
            // The count is sent as its decimal text, for example 3 becomes "3".
            StatisticsAgent.onCommon(context, tag, String.valueOf(count), eventInfo);
        } catch (Exception e) {
            WirelessLogUtils.logD("WS_UserActionStatistics", "onCommon Exception: " + e);
        }
    }

    public static void reportCommonEventWithStringId(Context context, String eventID, String stringId, Map<String, String> map) {
        try {
            initStatistics();
            StatisticsAgent.onCommon(context, eventID, stringId, map);
        } catch (Exception e) {
            WirelessLogUtils.logD("WS_UserActionStatistics", "onCommon Exception: " + e);
        }
    }

    public static void reportEventWithParam(Context context, String tagId, int count, String key, String value) {
        Map<String, String> eventInfo = new HashMap<>();
        eventInfo.put(key, value);
        // The map holds only the single key and value given.
        reportCommonEvent(context, tagId, count, eventInfo);
    }

    public static void reportSsidDiscoverChange(Context context, int count, boolean allowSsidDiscover) {
        Map<String, String> eventInfo = new HashMap<>();
        // The boolean is sent as "1" or "0" under a fixed event id.
        eventInfo.put("allow_ssid_discover", allowSsidDiscover ? "1" : "0");
        reportCommonEvent(context, "2010203", count, eventInfo);
    }
}
