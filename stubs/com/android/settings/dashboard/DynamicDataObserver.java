// Stand-in for AOSP Settings' DynamicDataObserver: a main-thread ContentObserver for one URI that reports every change through onDataChanged.
package com.android.settings.dashboard;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public abstract class DynamicDataObserver extends ContentObserver {

    protected DynamicDataObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    /** The URI to observe; null when there is nothing to observe. */
    public abstract Uri getUri();

    public abstract void onDataChanged();

    @Override
    public void onChange(boolean selfChange) {
        onDataChanged();
    }
}
