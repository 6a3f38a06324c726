// Stand-in for the vendor's split-screen service: split screen is on while the app's last resumed activity is in multi-window mode.
package com.oplus.splitscreen;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class OplusSplitScreenManager {
    private static OplusSplitScreenManager sInstance;

    private WeakReference<Activity> mResumed = new WeakReference<>(null);
    private final Application mApplication;

    private OplusSplitScreenManager(Application application) {
        mApplication = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    mResumed = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (mResumed.get() == activity) {
                        mResumed = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Only resumes and pauses change which activity is in front.
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Only resumes and pauses change which activity is in front.
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Only resumes and pauses change which activity is in front.
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    // Only resumes and pauses change which activity is in front.
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only resumes and pauses change which activity is in front.
                }
            });
        }
    }

    /** A new application (a new test environment) gets a new watcher. */
    public static synchronized OplusSplitScreenManager getInstance() {
        final Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new OplusSplitScreenManager(application);
        }
        return sInstance;
    }

    public boolean isInSplitScreenMode() {
        final Activity activity = mResumed.get();
        return activity != null && activity.isInMultiWindowMode();
    }
}
