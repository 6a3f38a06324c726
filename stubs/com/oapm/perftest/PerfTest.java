// Stand-in for the performance-test SDK: leakWatch records weak references to the objects it is asked to watch.
package com.oapm.perftest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PerfTest {
    private static final List<WeakReference<Object>> WATCHED = new ArrayList<>();

    public static synchronized void leakWatch(Object obj) {
        WATCHED.add(new WeakReference<>(obj));
    }
}
