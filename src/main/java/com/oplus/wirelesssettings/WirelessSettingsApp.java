/*
 * Sets up each app process at startup and holds process-wide references: the first Application
 * instance, an application context, and a config flag. onCreate records the instance and the
 * context, then initForProcess picks setup by process name. The seed and qrscan processes each
 * initialize their own manager. The main process posts background warm-up work and starts
 * recovery, upload scheduling and the global Wi-Fi manager. onConfigurationChanged tracks the
 * language and, in the seed process only, refreshes the card when soft AP is supported.
 */
package com.oplus.wirelesssettings;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import app.wirelesssettings.dcs.DcsUploadTask;
import app.factoryreset.OperatorDataRecovery;
import pods.PodsDataManager;
import cyrato.WifiApSeedManager;
import seedling.tool.LocalSeedlingTool;
import wifi.WifiGlobalManager;

import java.util.concurrent.atomic.AtomicReference;

public class WirelessSettingsApp extends Application {
    /**
     * onCreate fills this with compareAndSet, so the first Application instance is kept and later
     * ones are ignored.
     */
    private static final AtomicReference<Application> currentApplication = new AtomicReference<>(null);
    /**
     * Only ever set while it is null, both here and in onCreate, so the first non-null application
     * context wins.
     */
    private static Context appContext;
    private static boolean configFlag = false;
    private String currentLanguage = "";

    public static Application getCurrentApplication() {
        return currentApplication.get();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The zensatra process gets no setup at all. Any name that is not matched, including the main
     * process, takes the default branch.
     */
    private void initForProcess() {
        String processName = getProcessName();
        switch (processName) {
            case "com.oplus.wirelesssettings:zensatra":
                return;
            case "com.oplus.wirelesssettings:seed":
                // Both the holder and the seed manager read appContext, which onCreate sets before
                // calling this method.
                WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "WIFI_AP_SEED_PROCESS, init");
                // No provider of this process fills the common holder that the feature checks read.
                CommonAppHolder.INSTANCE.init(appContext);
                WifiApSeedManager.getInstance().init(appContext);
                return;
            case "com.oplus.wirelesssettings:qrscan":
                WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "QR_SCAN_PROCESS, init");
                QrScanProcessManager.INSTANCE.init(appContext);
                return;
            default:
                WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "MAIN_PROCESS, init");
                // These warm-up calls run on a background thread via ThreadUtils so they stay off
                // the main thread during startup.
                ThreadUtils.postOnThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.enableBackgroundService();
                        PodsDataManager.getInstance();
                        LocalSeedlingTool localSeedlingTool = LocalSeedlingTool.INSTANCE;
                        LocalSeedlingTool.isSupportSoftAp(WirelessSettingsApp.appContext);
                        WifiApSeedManager.getInstance().sendRefreshBroadcast(WirelessSettingsApp.appContext);
                    }
                });
                // Unlike the posted work, these three run synchronously on the calling thread
                // inside onCreate.
                new OperatorDataRecovery().startRecovery();
                new DcsUploadTask(getApplicationContext()).scheduleUploadIfDue();
                WifiGlobalManager.Companion.getInstance().init(getAppContext());
                return;
        }
    }

    public static boolean isConfigFlag() {
        return configFlag;
    }

    public static void setAppContext(Context context) {
        // Null contexts are ignored and an existing value is never replaced.
        if (appContext == null && context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                appContext = applicationContext;
            }
        }
    }

    public static void setConfigFlag(boolean flag) {
        configFlag = flag;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "onConfigurationChanged");
        if (configuration != null) {
            String language = configuration.locale.getLanguage();
            // Only a language change continues. For example, en to en returns here, while en to fr
            // records fr and, in the seed process, refreshes the card if soft AP is supported.
            if (TextUtils.equals(language, this.currentLanguage)) {
                return;
            }
            this.currentLanguage = language;
            if ("com.oplus.wirelesssettings:seed".equals(getProcessName())) {
                if (!LocalSeedlingTool.isSupportSoftAp(getAppContext())) {
                    return;
                }
                WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "support card and language changed, update Card");
                WifiApSeedManager.getInstance().updateCard();
            }
        }
    }

    @Override
    public void onCreate() {
        WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "onCreate.");
        super.onCreate();
        // Done before initForProcess so getCurrentApplication already returns this instance during
        // per-process setup.
        currentApplication.compareAndSet(null, this);
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        initForProcess();
        Configuration configuration = getResources().getConfiguration();
        // Records the startup language so the first configuration change compares against it
        // instead of the empty initial value.
        this.currentLanguage = configuration.locale.getLanguage();
        // 48 is the value of Configuration.UI_MODE_NIGHT_MASK, so the logged nightMode is the
        // night-mode bits of uiMode.
        WirelessLogUtils.logDebugIfEnabled("WS_WirelessSettingsApp", "catch uiMode = " + configuration.uiMode + ", nightMode = " + (configuration.uiMode & 48));
    }
}
