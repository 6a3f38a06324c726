package com.oplus.wirelesssettings.utils;

import android.widget.ListView;

/**
 * Scrolls a ListView back to its top after a status bar tap: far lists first jump to the limit
 * row, then glide to the top within the duration. running is set by the caller and cleared here.
 */
public class DelayedTask implements Runnable {
    private final ListView listView;
    private final int limit;
    private final long duration;
    public boolean running = false;

    public DelayedTask(ListView listView, int limit, long duration) {
        this.listView = listView;
        this.limit = limit;
        this.duration = duration;
    }

    public void start() {
        listView.post(this);
    }

    @Override
    public void run() {
        if (listView.getFirstVisiblePosition() > limit) {
            listView.setSelection(limit);
        }
        listView.smoothScrollToPositionFromTop(0, 0, (int) duration);
        running = false;
    }

    public void cancel() {
        listView.removeCallbacks(this);
        listView.smoothScrollBy(0, 0);
        running = false;
    }
}
