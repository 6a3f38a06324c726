/*
 * Observes one Settings.Global key and passes each change to onChanged along with that key's name.
 * It registers itself in the constructor, and its callbacks run on the given looper's handler.
 * close must be called to unregister it.
 */
package com.oplus.wirelesssettings.network;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Watches one Settings.Global value on the given looper and reports each change with its name
 * until closed.
 */
public abstract class GlobalSettingsChangeListener extends ContentObserver {
    private final Context context;
    private final String field;

    public GlobalSettingsChangeListener(Looper looper, Context context, String field) {
        super(new Handler(looper));
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.field = field;
        this.context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(field), false, this);
    }

    public abstract void onChanged(String field);

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, so every notification is reported.
        onChanged(field);
    }

    public void close() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
