/*
 * Turns two-finger pinch movement on the preview surface into separate zoom-in and zoom-out
 * callbacks. onTouch sends a down event to onDown, which records up to two pointer ids and the
 * distance between them. Each move goes to trackPointers, which follows the same pointers by id
 * and compares their distance with the distance at the last callback. When the change reaches a
 * pixel threshold read from resources, one PinchListener callback fires and that distance becomes
 * the new baseline.
 */
package com.oplus.wirelesssettings.wifi.dpp.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.DimenRes;

/**
 * Gesture detector for touch interactions on the barcode preview surface.
 */
public class BarcodeSurfaceMotionDetector implements View.OnTouchListener {
    private final Context context;
    private PinchListener listener;
    /**
     * Pointer ids are kept rather than indexes because a pointer's index can change between
     * events; -1 marks an empty slot.
     */
    private int primaryPointerId;
    private int secondaryPointerId;
    /**
     * Distance at the last callback, or the baseline stored when the pointer pair changed; small
     * moves add up against it until they pass minSpanDelta.
     */
    private float previousSpan;
    private int scaleEventCount;
    private float minSpanDelta;

    public BarcodeSurfaceMotionDetector(Context context) {
        this.context = context;
        initThreshold(context);
    }

    private float spanBetween(MotionEvent event, int leftIndex, int rightIndex) {
        float dx = Math.abs(event.getX(leftIndex) - event.getX(rightIndex));
        float dy = Math.abs(event.getY(leftIndex) - event.getY(rightIndex));
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void initThreshold(Context context) {
        minSpanDelta = context.getResources().getDimensionPixelSize(DimenRes.qrcode_zoom_gesture_distance);
    }

    private void trackPointers(MotionEvent event) {
        int primaryIndex = event.findPointerIndex(primaryPointerId);
        boolean rebaseSpan = false;

        // If the primary pointer has lifted, the secondary is promoted, or else the event's first
        // pointer is taken. A new pair makes the old distance meaningless, so the span is rebased
        // instead of compared.
        if (primaryIndex == -1) {
            if (secondaryPointerId != -1) {
                primaryPointerId = secondaryPointerId;
                secondaryPointerId = -1;
                primaryIndex = event.findPointerIndex(primaryPointerId);
            }
            if (primaryIndex == -1) {
                primaryPointerId = event.getPointerId(0);
                primaryIndex = 0;
            }
            rebaseSpan = true;
        }

        int secondaryIndex = secondaryPointerId != -1
                ? event.findPointerIndex(secondaryPointerId)
                : -1;

        // With no tracked secondary, the first pointer other than the primary becomes it; with one
        // finger down nothing is measured.
        if (secondaryIndex == -1) {
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                if (i != primaryIndex) {
                    secondaryIndex = i;
                    break;
                }
            }
            if (secondaryIndex != -1) {
                secondaryPointerId = event.getPointerId(secondaryIndex);
            } else {
                secondaryPointerId = -1;
            }
            rebaseSpan = true;
        }

        if (secondaryIndex == -1) {
            return;
        }

        float currentSpan = spanBetween(event, primaryIndex, secondaryIndex);
        // A rebase only stores the new distance, so switching fingers never fires a zoom step by
        // itself.
        if (rebaseSpan) {
            previousSpan = currentSpan;
            return;
        }

        float spanDelta = currentSpan - previousSpan;
        // Example: with a 20 px threshold and a baseline of 100, a move to 110 fires nothing and
        // keeps the baseline, while a later move to 125 fires onScaleUp and makes 125 the
        // baseline.
        if (Math.abs(spanDelta) < minSpanDelta) {
            return;
        }

        scaleEventCount++;
        previousSpan = currentSpan;
        if (listener != null) {
            if (spanDelta > 0) {
                listener.onScaleUp(this);
            } else {
                listener.onScaleDown(this);
            }
        }
    }

    /**
     * Starts a new gesture: the baseline is measured only when two pointers are already present,
     * and the callback count is reset.
     */
    private boolean onDown(MotionEvent event) {
        primaryPointerId = event.getPointerId(0);
        secondaryPointerId = -1;
        if (event.getPointerCount() >= 2) {
            secondaryPointerId = event.getPointerId(1);
        }
        if (secondaryPointerId != -1) {
            int primaryIndex = event.findPointerIndex(primaryPointerId);
            int secondaryIndex = event.findPointerIndex(secondaryPointerId);
            if (primaryIndex == -1 || secondaryIndex == -1) {
                primaryPointerId = -1;
                secondaryPointerId = -1;
            } else {
                previousSpan = spanBetween(event, primaryIndex, secondaryIndex);
            }
        }
        scaleEventCount = 0;
        return true;
    }

    private boolean onUpOrCancel(MotionEvent event) {
        WirelessLogUtils.logDebugIfEnabled(
                "WS_WLAN_BarcodeSurfaceMotionEventDetector",
                "onMotionEventLeave: count=" + scaleEventCount);
        return true;
    }

    private boolean onMove(MotionEvent event) {
        trackPointers(event);
        return true;
    }

    public void setListener(PinchListener listener) {
        this.listener = listener;
    }

    public interface PinchListener {
        void onScaleDown(BarcodeSurfaceMotionDetector detector);

        void onScaleUp(BarcodeSurfaceMotionDetector detector);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            // A second finger going down is not consumed here; the next move pairs it with the
            // primary pointer and rebases the span.
            case MotionEvent.ACTION_POINTER_DOWN:
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return onUpOrCancel(event);
            default:
                return false;
        }
    }
}
