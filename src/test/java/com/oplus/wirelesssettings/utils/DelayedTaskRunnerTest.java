/*
 * Checks that DelayedTaskRunner's removeCallbacks cancels only the runnable it is given. Two
 * runnables are posted with the same 500 ms delay, and one of them is removed. Advancing the main
 * looper by one second must run only the one that was kept. A post of null must return false.
 */
package com.oplus.wirelesssettings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskRunnerTest {

    @Test
    public void removeCallbacksCancelsTheOriginalRunnableAndLeavesOthers() {
        DelayedTaskRunner runner = new DelayedTaskRunner(Looper.getMainLooper());
        List<String> ran = new ArrayList<>();
        Runnable cancelled = () -> ran.add("cancelled");
        Runnable kept = () -> ran.add("kept");

        runner.postDelayed(cancelled, 500);
        runner.postDelayed(kept, 500);
        // Removing the cancelled runnable must leave the other one, posted for the same time, in
        // the queue.
        runner.removeCallbacks(cancelled);
        // Advances the clock to 1000 ms, past the 500 ms delay, so every runnable still queued
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(List.of("kept"), ran);
        assertFalse(runner.post(null));
    }
}
