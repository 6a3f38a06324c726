/*
 * Writes the wireless settings into one text file during a backup run driven by the backup SDK.
 * onPrepare opens a buffered writer on Setting/WirelessSettings/wireless_settings_backup.xml under
 * the backup root. onBackup later waits out any pause, builds the settings text through
 * WirelessSettingsXmlComposer and writes it in one call. onPause, onContinue and onCancel share
 * the mIsPause and mIsCancel flags with the backup thread and wake it through mProgressLock.
 * onDestroy closes any writer still open and reports its result from mIsCancel.
 */
package com.oplus.wirelesssettings.br;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Create backup data for WirelessSettings
 **/
public class WirelessSettingsBackupPlugin extends BackupPlugin implements BRConstant {
    public static final String TAG = "WirelessSettingsBackupPlugin";
    private Context mContext;
    /**
     * Set by onCancel and never cleared. It is checked before and after the pause wait, and it
     * picks the result code in onDestroy.
     */
    private boolean mIsCancel;
    /**
     * While true, backupWirelessSettings blocks on mProgressLock. It is only read when the backup
     * starts, so pausing after the write has begun has no effect.
     */
    private boolean mIsPause;
    /**
     * Opened by onPrepare. Whichever of backupWirelessSettings or onDestroy gets to it first
     * closes it and sets it to null.
     */
    private Writer mWriter;
    /**
     * Monitor for the pause wait. onContinue and onCancel notify on it.
     */
    private Object mProgressLock = new Object();

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        // Kept so backupWirelessSettings can build the composer.
        this.mContext = context;
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate");
        super.onCreate(context, pluginHandler, engineConfig);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy");
        // Covers a writer left open because the backup was cancelled before writing or never ran.
        try {
            if (this.mWriter != null) {
                this.mWriter.close();
                this.mWriter = null;
            }
        } catch (Exception e) {
            WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e);
        }
        Bundle bundleResult = new Bundle();
        // 3: cancelled, 1: success
        ProgressHelper.putBRResult(bundleResult, this.mIsCancel ? 3 : 1);
        return bundleResult;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        prepareWirelessSettingsXml();
        return null;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }

    @Override
    public void onBackup(Bundle bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onBackup");
        backupWirelessSettings();
    }

    @Override
    public void onPause(Bundle bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause");
        this.mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onContinue");
        // The flag is cleared before notifyAll so that the woken while loop sees false and exits.
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            this.mProgressLock.notifyAll();
            WirelessLogUtils.logDebugIfEnabled(TAG, "notifyAll");
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCancel");
        this.mIsCancel = true;
        // Clearing the pause lets a waiting backup thread leave its loop, then see mIsCancel and
        // return without writing.
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            this.mProgressLock.notifyAll();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onCancel notifyAll");
        }
    }

    private void prepareWirelessSettingsXml() {
        // For example, a root of /data/backup gives
        // /data/backup/Setting/WirelessSettings/wireless_settings_backup.xml, because Android's
        // File.separator is "/".
        FileDescriptor fdWirelessSettingsXml = getFileDescriptor(getBREngineConfig().getBackupRootPath() + File.separator + WIRELESS_FOLDER + File.separator + WIRELESS_SETTINGS_XML);
        // mWriter stays null here, so a later backup fails at the write and only logs.
        if (fdWirelessSettingsXml == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "create backupFile failed!");
            return;
        }
        try {
            // No charset is passed, so the platform default applies, which is UTF-8 on Android.
            this.mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fdWirelessSettingsXml)));
        } catch (Exception e) {
            WirelessLogUtils.logErrorWithThrowable(TAG, "new BufferedWriter failed Exception ", e);
        }
    }

    /**
     * Writes the whole composed document in one call and closes the writer on every path that
     * writes, so onDestroy finds mWriter null and does not close it twice.
     */
    private void backupWirelessSettings() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "backupWirelessSettings");
        // If the run was cancelled before the backup started, nothing is written and onDestroy
        // closes the open writer.
        if (!this.mIsCancel) {
            synchronized (this.mProgressLock) {
                // The flag is re-checked after every wake, so spurious wakeups and swallowed
                // exceptions from wait just loop again.
                while (this.mIsPause) {
                    try {
                        WirelessLogUtils.logDebugIfEnabled(TAG, "pause wait lock here");
                        this.mProgressLock.wait();
                    } catch (Exception e) {
                    }
                }
            }
            // A cancel that arrived during the pause ends the backup here, before anything is
            // composed.
            if (this.mIsCancel) {
                return;
            }
            try {
                try {
                    // The whole settings text is built in memory first and then written with a
                    // single write call.
                    String wifiXml = new WirelessSettingsXmlComposer(this.mContext).addWirelessSettingsData();
                    this.mWriter.write(wifiXml);
                    // Closing flushes the BufferedWriter; without the close, buffered text could
                    // never reach the file.
                    try {
                        if (this.mWriter != null) {
                            this.mWriter.close();
                            this.mWriter = null;
                        }
                    } catch (Exception e2) {
                        WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e2);
                    }
                } catch (IOException e1) {
                    WirelessLogUtils.logErrorWithThrowable(TAG, "IOException", e1);
                    try {
                        if (this.mWriter != null) {
                            this.mWriter.close();
                            this.mWriter = null;
                        }
                    } catch (Exception e3) {
                        WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e3);
                    }
                } catch (Exception e12) {
                    WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e12);
                    try {
                        if (this.mWriter != null) {
                            this.mWriter.close();
                            this.mWriter = null;
                        }
                    } catch (Exception e4) {
                        WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e4);
                    }
                }
            } catch (Throwable th) {
                try {
                    if (this.mWriter != null) {
                        this.mWriter.close();
                        this.mWriter = null;
                    }
                } catch (Exception e5) {
                    WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e5);
                }
                throw th;
            }
        }
    }
}
