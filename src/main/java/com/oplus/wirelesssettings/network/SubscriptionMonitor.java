/*
 * Caches the active and available SIM subscriptions and tells a subclass when they change. The
 * constructor reads the lists once. start registers with SubscriptionManager, and its callbacks
 * are posted to the given looper. There the cache is refreshed before onSubscriptionsChanged runs,
 * so the subclass reads the new lists. stop and close unregister, and a later start resumes
 * listening.
 */
package com.oplus.wirelesssettings.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's subscriptions and reports changes on the given looper while started.
 */
public abstract class SubscriptionMonitor {
    private final SubscriptionManager subscriptionManager;
    private final Handler handler;
    /**
     * Both lists start empty. refreshState replaces them rather than editing them, and the getters
     * return them as held.
     */
    private List<SubscriptionInfo> active = new ArrayList<>();
    private List<SubscriptionInfo> all = new ArrayList<>();
    /**
     * Guards against adding the listener twice or removing one that was never added.
     */
    private boolean listening;

    private final SubscriptionManager.OnSubscriptionsChangedListener listener =
            new SubscriptionManager.OnSubscriptionsChangedListener() {
                @Override
                public void onSubscriptionsChanged() {
                    refreshState();
                    SubscriptionMonitor.this.onSubscriptionsChanged();
                }
            };

    public SubscriptionMonitor(Looper looper, Context context) {
        this.handler = new Handler(looper);
        this.subscriptionManager = context.getSystemService(SubscriptionManager.class);
        refreshState();
    }

    public abstract void onSubscriptionsChanged();

    public void start() {
        // Without a SubscriptionManager, start does nothing and the lists stay empty.
        if (!listening && subscriptionManager != null) {
            listening = true;
            // handler::post acts as the executor, so callbacks run on the looper given to the
            // constructor.
            subscriptionManager.addOnSubscriptionsChangedListener(handler::post, listener);
        }
    }

    public void stop() {
        if (listening) {
            listening = false;
            subscriptionManager.removeOnSubscriptionsChangedListener(listener);
        }
    }

    public void close() {
        stop();
    }

    /** Reads the subscriptions again; a missing manager or permission leaves empty lists. */
    public void refreshState() {
        if (subscriptionManager == null) {
            return;
        }
        try {
            List<SubscriptionInfo> activeList = subscriptionManager.getActiveSubscriptionInfoList();
            List<SubscriptionInfo> allList = subscriptionManager.getAvailableSubscriptionInfoList();
            active = activeList == null ? new ArrayList<>() : activeList;
            all = allList == null ? new ArrayList<>() : allList;
        } catch (SecurityException e) {
            active = new ArrayList<>();
            all = new ArrayList<>();
        }
    }

    public List<SubscriptionInfo> getActiveSubscriptions() {
        return active;
    }

    public List<SubscriptionInfo> getAllSubscriptions() {
        return all;
    }

    /** The active subscription in the given SIM slot, or null. */
    public SubscriptionInfo getSubscriptionInfo(int slotId) {
        // Only active subscriptions are searched, and the first match in list order wins. For
        // example, slot 1 with active subscriptions in slots 0 and 1 returns the second entry.
        for (SubscriptionInfo info : active) {
            if (info.getSimSlotIndex() == slotId) {
                return info;
            }
        }
        return null;
    }
}
