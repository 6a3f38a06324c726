// Stand-in for the vendor's stage-protect list: packages kept from being killed until a deadline.
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusWhiteListManager {
    private static final Map<String, Long> sProtectedUntil = new ConcurrentHashMap<>();

    public OplusWhiteListManager(Context context) {
        // The list is kept for the whole process, so the context selects nothing.
    }

    public void addStageProtectInfo(String packageName, long timeoutMillis) {
        sProtectedUntil.put(packageName, SystemClock.elapsedRealtime() + timeoutMillis);
    }

    public void removeStageProtectInfo(String packageName) {
        sProtectedUntil.remove(packageName);
    }
}
