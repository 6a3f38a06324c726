/*
 * Keeps one process-wide instance that reads subscription info from a monitor and passes change
 * events on to refresh callbacks. Two sources trigger a notification. The first is the monitor's
 * subscription-change hook. The second is a listener on the global airplane_mode_on setting, which
 * first has the monitor refresh its state and then notifies. Lifecycle start and stop events start
 * and stop the monitor. Destroy closes both listeners and clears the cached instance, so the next
 * getInstance call builds a fresh one. The subscription getters hand straight through to the
 * monitor.
 */
package com.oplus.wirelesssettings.network;

import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that exposes subscription information and notifies callbacks
 * when subscriptions or the airplane mode setting change.
 */
public class ProxySubscriptionManager implements LifecycleObserver {

    private static ProxySubscriptionManager sInstance;

    /**
     * Created empty in the constructor; callbacks are visited in list order on each notification.
     */
    private List<SubscriptionRefreshCallback> callbacks;
    private SubscriptionMonitor monitor;
    private Lifecycle lifecycle;
    private GlobalSettingsChangeListener settingsListener;

    private ProxySubscriptionManager(Context context) {
        // The monitor and the settings listener are both given the main looper.
        Looper looper = Looper.getMainLooper();

        callbacks = new ArrayList<>();
        monitor = new SubscriptionMonitor(looper, context) {
            @Override
            public void onSubscriptionsChanged() {
                notifyCallbacks();
            }
        };
        settingsListener = new GlobalSettingsChangeListener(looper, context, "airplane_mode_on") {
            @Override
            public void onChanged(String name) {
                // Refreshing before notifying means callbacks that read subscriptions in refresh
                // see the state after the airplane-mode change.
                monitor.refreshState();
                notifyCallbacks();
            }
        };
        // The monitor is started here as well as in onStart, so it is running before any lifecycle
        // event arrives.
        monitor.start();
    }

    public interface SubscriptionRefreshCallback {
        void refresh();
        /**
         * return callback lifecycle, null means subscriptions will be forced to refresh,
         * non-null refresh only when the lifecycle is active
         * @return current lifecycle
         */
        default Lifecycle getLifecycle() {
            return null;
        }
    }

    public static ProxySubscriptionManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity context passed by a caller.
        sInstance = new ProxySubscriptionManager(context.getApplicationContext());
        return sInstance;
    }

    private void notifyCallbacks() {
        for (SubscriptionRefreshCallback callback : callbacks) {
            Lifecycle lifecycle = callback.getLifecycle();
            // A callback with no lifecycle is always refreshed. One with a lifecycle is refreshed
            // only in STARTED or RESUMED, so a stopped screen skips the update.
            if (lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                callback.refresh();
            }
        }
    }

    public SubscriptionInfo getSubscriptionInfo(int slotId) {
        return monitor.getSubscriptionInfo(slotId);
    }

    public List<SubscriptionInfo> getActiveSubscriptions() {
        return monitor.getActiveSubscriptions();
    }

    public List<SubscriptionInfo> getAllSubscriptions() {
        return monitor.getAllSubscriptions();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        monitor.close();
        settingsListener.close();
        // sInstance is cleared on destroy. getInstance builds a new instance only
        // after it has been cleared.
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
        // Only the cached instance clears the static field, so destroying an older instance does
        // not drop a newer one.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        monitor.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        monitor.stop();
    }
}
