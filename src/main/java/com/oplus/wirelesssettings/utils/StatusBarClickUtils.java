/*
 * Handles a status-bar click on a list screen using static state shared by all callers. The click
 * is ignored when there is no list, when skipNext is set (reading it clears it), when the activity
 * lacks window focus, or when statusBarView has visibility 0. Otherwise one shared DelayedTask is
 * started, and listAdapter is refreshed first only if the task isn't yet marked running.
 */
package com.oplus.wirelesssettings.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

public class StatusBarClickUtils {
    private static View statusBarView;
    public static boolean skipNext = false;
    private static CursorAdapter listAdapter;
    private static DelayedTask pendingTask;

    /**
     * Exceptions from cancel are ignored and the task is dropped anyway, so the next click builds
     * a new one.
     */
    public static void cancelPendingTask() {
        if (pendingTask != null) {
            try {
                pendingTask.cancel();
            } catch (Exception exception) {
            }
            pendingTask = null;
        }
    }

    public static void onStatusBarClicked(Activity activity, ListView listView) {
        WirelessLogUtils.logDebugIfEnabled("WS_StatusBarClickUtils", "onStatusBarClicked");
        if (listView == null) {
            return;
        }
        if (skipNext) {
            skipNext = false;
            return;
        }
        if (activity != null && !activity.hasWindowFocus()) {
            return;
        }
        if (statusBarView != null && statusBarView.getVisibility() == 0) {
            return;
        }
        // Created with the first listView it sees and reused for later clicks until
        // cancelPendingTask clears it.
        if (pendingTask == null) {
            pendingTask = new DelayedTask(listView, 10, 600L);
        }
        if (listAdapter != null && !pendingTask.running) {
            listAdapter.notifyDataSetChanged();
            pendingTask.running = true;
        }
        pendingTask.start();
    }
}
