/*
 * Counts a click as a duplicate if it comes within intervalTime ms of the last accepted click;
 * duplicates don't refresh that time, so with 500 ms, clicks at 1000, 1300 and 1600 give false,
 * true, false.
 */
package com.oplus.wirelesssettings.utils;

public class DuplicateClickHelper {
    private long lastClickTime = 0L;

    public boolean isDuplicateClick(long intervalTime) {
        boolean isDuplicate;
        long currTime = System.currentTimeMillis();
        if (Math.abs(currTime - this.lastClickTime) < intervalTime) {
            isDuplicate = true;
            WirelessLogUtils.logDebugIfEnabled("DuplicateClickHelper", "isDuplicateClick");
        } else {
            isDuplicate = false;
            this.lastClickTime = currTime;
        }
        return isDuplicate;
    }
}
