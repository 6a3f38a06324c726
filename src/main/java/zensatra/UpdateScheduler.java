/*
 * Runs the time-zone update check on a new thread each time a message with what equal to 1 reaches
 * its handler.
 */
package zensatra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UpdateScheduler {
    /**
     * Handler() uses the looper of the thread that constructs the scheduler.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                UpdateScheduler.this.runUpdate();
            }
        }
    };
    private Context context = null;

    public UpdateScheduler(Context context) {
        this.context = context;
    }

    private void runUpdate() {
        TimeZoneUpdateThread updatethread = new TimeZoneUpdateThread(this.context);
        updatethread.start();
    }

    public void scheduleUpdate() {
        // Removing pending messages first merges several quick calls into one run.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(1);
    }
}
