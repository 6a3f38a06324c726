/*
 * Base for a Runnable that scrolls a view; it holds the view, an item limit, the computed
 * distance, a running flag and an optional completion listener.
 */
package com.oplus.wirelesssettings;

import android.view.View;

public abstract class ViewScrollTask<T extends View> implements Runnable {
    public interface CompletionListener {
        void onCompleted();
        default void onCancelled() {
        }
    }

    protected final T view;
    protected int limit;
    protected int distance = 0;
    protected boolean running = false;
    protected CompletionListener listener;

    public ViewScrollTask(T view, int limit, int limitWithEmail) {
        this.view = view;
        this.limit = limit;
    }

    /**
     * Clears state so a new scroll can start, and reports cancellation to the listener.
     */
    protected void reset() {
        running = false;
        distance = 0;
        notifyCancelled();
    }

    protected void notifyCompleted() {
        if (null != listener) {
            listener.onCompleted();
        }
    }

    private void notifyCancelled() {
        if (null != listener) {
            listener.onCancelled();
        }
    }
}
