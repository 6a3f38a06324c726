/*
 * Reads the wireless settings back from the backup file and applies them during a restore run
 * driven by the backup SDK. onPrepare opens Setting/WirelessSettings/wireless_settings_backup.xml
 * under the restore root and parses its KEY:value lines into a WirelessSettingsData held in mData.
 * onRestore then waits out any pause and passes mData to
 * WirelessSettingsXmlComposer.setWirelessSettingsData. The pause and cancel callbacks share
 * mIsPause, mIsCancel and mProgressLock with the restoring thread, as in the backup plugin. A
 * missing file leaves mData null, and the restore then does nothing.
 */
package com.oplus.wirelesssettings.br;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.oplus.wirelesssettings.FeatureOption;
public class WirelessSettingsRestorePlugin extends RestorePlugin implements BRConstant {
    public static final String TAG = "WirelessSettingsRestorePlugin";
    private Context mContext;
    /**
     * Null until onPrepare parses the file, and still null if the file could not be opened.
     */
    private WirelessSettingsXmlComposer.WirelessSettingsData mData;
    /**
     * Set by onCancel. It stops the line loop in parsing, skips applying the data, and picks the
     * result code in onDestroy.
     */
    private boolean mIsCancel;
    /**
     * While true, restoreWirelessSettingsData blocks on mProgressLock before it applies anything.
     */
    private boolean mIsPause;
    private Object mProgressLock = new Object();

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCreate");
        this.mContext = context;
        super.onCreate(context, pluginHandler, engineConfig);
    }

    @Override
    public Bundle onDestroy(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onDestroy");
        Bundle bundleResult = new Bundle();
        // 3: cancelled, 1: success
        ProgressHelper.putBRResult(bundleResult, this.mIsCancel ? 3 : 1);
        return bundleResult;
    }

    @Override
    public Bundle onPrepare(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPrepare");
        prepareWirelessSettingsData();
        return null;
    }

    @Override
    public Bundle onPreview(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPreview");
        return null;
    }

    @Override
    public void onRestore(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onRestore");
        restoreWirelessSettingsData();
    }

    @Override
    public void onPause(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onPause");
        this.mIsPause = true;
    }

    @Override
    public void onContinue(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onContinue");
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            this.mProgressLock.notifyAll();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onContinue notifyAll");
        }
    }

    @Override
    public void onCancel(Bundle extra) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onCancel");
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (this.mProgressLock) {
            this.mProgressLock.notifyAll();
            WirelessLogUtils.logDebugIfEnabled(TAG, "onCancel notifyAll");
        }
    }

    private void prepareWirelessSettingsData() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "prepareWirelessSettingsData");
        // This is the same relative path the backup plugin writes, resolved against the restore
        // root.
        FileDescriptor fdWirelessSettingsXml = getFileDescriptor(getBREngineConfig().getRestoreRootPath() + File.separator + WIRELESS_FOLDER + File.separator + WIRELESS_SETTINGS_XML, 268435456);
        if (fdWirelessSettingsXml == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "file is not exists");
        } else {
            this.mData = getWirelessSettingsData(fdWirelessSettingsXml);
        }
    }

    private WirelessSettingsXmlComposer.WirelessSettingsData getWirelessSettingsData(FileDescriptor fdWifiXml) {
        // Starts from the data class's default field values, so any key absent from the file keeps
        // its default.
        WirelessSettingsXmlComposer.WirelessSettingsData data = new WirelessSettingsXmlComposer.WirelessSettingsData();
        InputStream stream = null;
        BufferedReader read = null;
        try {
            try {
                stream = new FileInputStream(fdWifiXml);
                // The file is decoded as UTF-8, which matches the Android default charset used by
                // the backup writer.
                read = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                while (true) {
                    String line = read.readLine();
                    if (line == null) {
                        break;
                    }
                    WirelessLogUtils.logDebugIfEnabled(TAG, "line:" + line);
                    // A cancel during parsing stops reading, and the partly filled data is
                    // returned.
                    if (this.mIsCancel) {
                        break;
                    } else if (!line.startsWith("BEGIN:WIRELESS_SETTINGS_DATA")) {
                        if (line.startsWith("WIFI_AUTO_CHANGE_NETWORK_STATUS:")) {
                            // Each substring offset equals the prefix length.
                            // "WIFI_AUTO_CHANGE_NETWORK_STATUS:" has 32 characters, so
                            // "WIFI_AUTO_CHANGE_NETWORK_STATUS:1" yields "1". A non-numeric value
                            // makes parseInt throw, which ends parsing in the catch below.
                            data.mWifiAutoChangeNetworkStatus = Integer.parseInt(line.substring(32));
                        } else if (line.startsWith("BT_DISPLAY_CODEC:")) {
                            // Boolean.parseBoolean returns true only for "true", ignoring case;
                            // any other text, such as "1", gives false.
                            data.mOplusBtDisplayCodec = Boolean.parseBoolean(line.substring(17));
                        } else if (line.startsWith("OPLUS_TV_VIDEO_TOGGLE:")) {
                            // This value is read only when the feature is supported. Values with
                            // any non-digit, such as "-1", are skipped and the default is kept.
                            if (FeatureOption.isSupportVideoCall()) {
                                String temp = line.substring(22);
                                if (TextUtils.isDigitsOnly(temp)) {
                                    data.mOplusTVVideoToggle = Integer.parseInt(temp);
                                }
                            }
                        } else if (line.startsWith("SLA_SWITCH_STATE:")) {
                            data.mSlaSwitchState = Integer.parseInt(line.substring(17));
                        } else if (line.startsWith("SUB_WIFI_SWITCH_STATE:")) {
                            data.mCalviToSwitchState = Integer.parseInt(line.substring(22));
                        } else if (line.startsWith("WLAN_BAND_LABEL_SWITCH_STATE:")) {
                            data.mWlanBandLabelSwitchState = Integer.parseInt(line.substring(29));
                        } else if (line.startsWith("WIFI_USE_TECHNICAL_STANDARD_SWITCH_STATE:")) {
                            data.mWifiUseTechnicalStandardSwitchState = Integer.parseInt(line.substring(41));
                        } else if (line.startsWith("SHARE_NETWORK_SWITCH_STATE:")) {
                            data.mValreriaShareNetworkSwitchState = Integer.parseInt(line.substring(27));
                        } else if (line.startsWith("SHARE_PHONE_SWITCH_STATE:")) {
                            data.mValreriaSharePhoneSwitchState = Integer.parseInt(line.substring(25));
                        } else if (line.startsWith("SHARE_SMS_SWITCH_STATE:")) {
                            data.mValreriaShareSmsSwitchState = Integer.parseInt(line.substring(23));
                        }
                    }
                }
                // The stream and reader are closed on the normal path, and data is returned fully
                // parsed.
                try {
                    stream.close();
                    read.close();
                } catch (Exception e) {
                    WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e);
                }
                return data;
            } catch (Exception e1) {
                WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e1);
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (read != null) {
                        read.close();
                    }
                    return data;
                } catch (Exception e2) {
                    WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e2);
                    return data;
                }
            }
        } catch (Throwable th) {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (read != null) {
                    read.close();
                }
            } catch (Exception e3) {
                WirelessLogUtils.logErrorWithThrowable(TAG, "Exception", e3);
            }
            throw th;
        }
    }

    private void restoreWirelessSettingsData() {
        String type;
        WirelessLogUtils.logDebugIfEnabled(TAG, "restoreWirelessSettingsData");
        // Nothing is applied if the run was cancelled or onPrepare found no file.
        if (!this.mIsCancel && this.mData != null) {
            synchronized (this.mProgressLock) {
                // Interrupts are logged and the flag is re-checked, so the thread leaves only once
                // onContinue or onCancel clears mIsPause.
                while (this.mIsPause) {
                    try {
                        this.mProgressLock.wait();
                    } catch (InterruptedException e) {
                        type = "InterruptedException";
                        WirelessLogUtils.logErrorWithThrowable(TAG, type, e);
                    } catch (Exception e2) {
                        type = "Exception";
                        WirelessLogUtils.logErrorWithThrowable(TAG, type, e2);
                    }
                }
            }
            // A cancel that arrives while paused skips applying the data.
            if (!this.mIsCancel) {
                new WirelessSettingsXmlComposer(this.mContext).setWirelessSettingsData(this.mData);
            }
        }
    }
}
