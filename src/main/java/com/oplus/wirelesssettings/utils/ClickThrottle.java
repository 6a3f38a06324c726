/*
 * Suppresses repeated clicks through shared static state: isRapidClick returns true for a call
 * made within 500 ms of the last accepted call.
 */
package com.oplus.wirelesssettings.utils;

/**
 * 抖动点击，禁止一定范围内只能点击一下
 */
public final class ClickThrottle {
    public static final ClickThrottle INSTANCE = new ClickThrottle();
    private ClickThrottle() {}
    private static long lastClickTime;
    private static long intervalMillis = 500;

    public static final boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeInternalMillis = Math.abs(time - lastClickTime);
        boolean isRapidClick;
        // The comparison is strictly greater, so a call exactly 500 ms later is still rapid; only
        // accepted calls move lastClickTime.
        if (timeInternalMillis > intervalMillis) {
            lastClickTime = time;
            isRapidClick = false;
        } else {
            isRapidClick = true;
        }
        return isRapidClick;
    }

}
