// Stand-in for the FeliCa chip SDK's FelicaAdapter: the device's one FeliCa adapter, handed out per application.
package com.felicanetworks.felica;

import android.content.Context;

public class FelicaAdapter {
    private static FelicaAdapter sDefault;
    private final Context mContext;

    private FelicaAdapter(Context context) {
        mContext = context;
    }

    public static synchronized FelicaAdapter getDefaultAdapter(Context context) {
        if (sDefault == null && context != null) {
            final Context app = context.getApplicationContext();
            sDefault = new FelicaAdapter(app != null ? app : context);
        }
        return sDefault;
    }

    public Context getContext() {
        return mContext;
    }
}
