// Stand-in for AOSP Settings' SubSettingLauncher: starts the SubSettings host with a fragment class name, its arguments and a title.
package com.android.settings.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class SubSettingLauncher {
    /** The host activity, named here so this launcher does not depend on its class. */
    private static final String SUB_SETTINGS = "com.android.settings.SubSettings";

    private final Context mContext;
    private final Intent mIntent = new Intent(Intent.ACTION_MAIN);
    private String mDestination;

    public SubSettingLauncher(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must be non-null.");
        }
        mContext = context;
    }

    public SubSettingLauncher setDestination(String fragmentName) {
        mDestination = fragmentName;
        return this;
    }

    public SubSettingLauncher setArguments(Bundle arguments) {
        mIntent.putExtra(":settings:show_fragment_args", arguments);
        return this;
    }

    public SubSettingLauncher setTitleText(CharSequence title) {
        mIntent.putExtra(":settings:show_fragment_title", title);
        return this;
    }

    public SubSettingLauncher setSourceMetricsCategory(int sourceMetricsCategory) {
        mIntent.putExtra(":settings:source_metrics", sourceMetricsCategory);
        return this;
    }

    public SubSettingLauncher setIsSupportSplitScreen(boolean supportSplitScreen) {
        mIntent.putExtra(":settings:support_split_screen", supportSplitScreen);
        return this;
    }

    public SubSettingLauncher addFlags(int flags) {
        mIntent.addFlags(flags);
        return this;
    }

    /** A launch from a context that is not an activity starts a new task. */
    public void launch() {
        if (TextUtils.isEmpty(mDestination)) {
            throw new IllegalArgumentException("Destination fragment must be set.");
        }
        mIntent.setClassName(mContext.getPackageName(), SUB_SETTINGS);
        mIntent.putExtra(":settings:show_fragment", mDestination);
        if (!(mContext instanceof Activity)) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(mIntent);
    }
}
