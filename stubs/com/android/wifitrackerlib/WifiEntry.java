// Stands in for AOSP wifitrackerlib's WifiEntry, with the members this app adds to it.
package com.android.wifitrackerlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.oplus.wifitrackerlib.BaseWifiEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One network the user can see or has saved: built from its scan results and/or its
 * WifiConfiguration, and from the current WifiInfo/NetworkInfo. Callbacks run on the handler
 * given by the tracker that made the entry.
 */
public abstract class WifiEntry extends BaseWifiEntry {
    public static final int CONNECTED_STATE_DISCONNECTED = 0;
    public static final int CONNECTED_STATE_CONNECTING = 1;
    public static final int CONNECTED_STATE_CONNECTED = 2;

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_OWE = 4;
    public static final int SECURITY_SAE = 5;
    public static final int SECURITY_EAP_SUITE_B = 6;
    // The WAPI values callers switch on.
    private static final int SECURITY_WAPI_PSK = 13;
    private static final int SECURITY_WAPI_CERT = 14;

    /**
     * Package-private in this stub, whereas wifitrackerlib's WifiEntry declares
     * WIFI_LEVEL_UNREACHABLE public, so code outside this package can only compare getLevel
     * against the raw -1.
     */
    static final int WIFI_LEVEL_UNREACHABLE = -1;
    private static final int NUM_SIGNAL_LEVELS = 5;

    /**
     * Private in this stub, whereas wifitrackerlib's WifiEntry makes PRIVACY_DEVICE_MAC,
     * PRIVACY_RANDOMIZED_MAC and PRIVACY_UNKNOWN public, so callers of getPrivacy here have only
     * the raw numbers to compare against.
     */
    private static final int PRIVACY_DEVICE_MAC = 0;
    private static final int PRIVACY_RANDOMIZED_MAC = 1;
    private static final int PRIVACY_UNKNOWN = 2;

    /**
     * Private in this stub, whereas wifitrackerlib's WifiEntry makes the METERED_CHOICE_* values
     * public, so callers of getMeteredChoice and setMeteredChoice here must pass and compare raw
     * numbers.
     */
    private static final int METERED_CHOICE_AUTO = 0;
    private static final int METERED_CHOICE_METERED = 1;
    private static final int METERED_CHOICE_UNMETERED = 2;

    public interface WifiEntryCallback {
        void onUpdated();
    }

    public interface ConnectCallback {
        int CONNECT_STATUS_SUCCESS = 0;
        int CONNECT_STATUS_FAILURE_NO_CONFIG = 1;
        int CONNECT_STATUS_FAILURE_UNKNOWN = 2;

        void onConnectResult(int status);
    }

    public interface DisconnectCallback {
        int DISCONNECT_STATUS_SUCCESS = 0;
        int DISCONNECT_STATUS_FAILURE_UNKNOWN = 1;

        void onDisconnectResult(int status);
    }

    public interface ForgetCallback {
        int FORGET_STATUS_SUCCESS = 0;
        int FORGET_STATUS_FAILURE_UNKNOWN = 1;

        void onForgetResult(int status);
    }

    protected final Context mContext;
    protected final WifiManager mWifiManager;
    protected final ConnectivityManager mConnectivityManager;
    protected final Handler mCallbackHandler;

    protected List<ScanResult> mScanResults = new ArrayList<>();
    protected WifiConfiguration mConfig;
    private WifiInfo mWifiInfo;
    private NetworkInfo mNetworkInfo;
    private int mConnectedState = CONNECTED_STATE_DISCONNECTED;
    private int mLevel = WIFI_LEVEL_UNREACHABLE;
    private int mWifiStandard = -1;
    private WifiEntryCallback mListener;

    WifiEntry(Context context, WifiManager wifiManager, ConnectivityManager connectivityManager,
            Handler callbackHandler) {
        mContext = context;
        mWifiManager = wifiManager;
        mConnectivityManager = connectivityManager;
        mCallbackHandler = callbackHandler;
    }

    public abstract String getKey();

    public abstract String getTitle();

    public abstract String getSsid();

    /** Whether this entry is the network that WifiInfo describes. */
    abstract boolean matchesConnection(WifiInfo wifiInfo);

    /** The WifiConfiguration.SECURITY_TYPE_* values of this network. */
    public synchronized List<Integer> getSecurityTypes() {
        if (mConfig != null) {
            return Utils.getSecurityTypesFromWifiConfiguration(mConfig);
        }
        List<Integer> types = new ArrayList<>();
        for (ScanResult result : mScanResults) {
            for (Integer type : Utils.getSecurityTypesFromScanResult(result)) {
                if (!types.contains(type)) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    public int getSecurity() {
        switch (Utils.getSingleSecurityTypeFromMultipleSecurityTypes(getSecurityTypes())) {
            case WifiConfiguration.SECURITY_TYPE_WEP:
                return SECURITY_WEP;
            case WifiConfiguration.SECURITY_TYPE_PSK:
                return SECURITY_PSK;
            case WifiConfiguration.SECURITY_TYPE_SAE:
                return SECURITY_SAE;
            case WifiConfiguration.SECURITY_TYPE_OWE:
                return SECURITY_OWE;
            case WifiConfiguration.SECURITY_TYPE_EAP:
            case WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE:
            case WifiConfiguration.SECURITY_TYPE_PASSPOINT_R1_R2:
            case WifiConfiguration.SECURITY_TYPE_PASSPOINT_R3:
                return SECURITY_EAP;
            case WifiConfiguration.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT:
                return SECURITY_EAP_SUITE_B;
            case WifiConfiguration.SECURITY_TYPE_WAPI_PSK:
                return SECURITY_WAPI_PSK;
            case WifiConfiguration.SECURITY_TYPE_WAPI_CERT:
                return SECURITY_WAPI_CERT;
            default:
                return SECURITY_NONE;
        }
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public synchronized int getConnectedState() {
        return mConnectedState;
    }

    public synchronized boolean isSaved() {
        return mConfig != null;
    }

    public synchronized WifiConfiguration getWifiConfiguration() {
        return mConfig;
    }

    /** The Wi-Fi generation (4 to 7) of the connection or of the best scanned AP; -1 if unknown. */
    @Override
    public synchronized int getWifiStandard() {
        return mWifiStandard;
    }

    public synchronized int getPrivacy() {
        if (mConfig == null) {
            return PRIVACY_UNKNOWN;
        }
        return mConfig.getMacRandomizationSetting() == WifiConfiguration.RANDOMIZATION_NONE
                ? PRIVACY_DEVICE_MAC : PRIVACY_RANDOMIZED_MAC;
    }

    public synchronized int getMeteredChoice() {
        if (mConfig == null) {
            return METERED_CHOICE_AUTO;
        }
        switch (mConfig.meteredOverride) {
            case WifiConfiguration.METERED_OVERRIDE_METERED:
                return METERED_CHOICE_METERED;
            case WifiConfiguration.METERED_OVERRIDE_NOT_METERED:
                return METERED_CHOICE_UNMETERED;
            default:
                return METERED_CHOICE_AUTO;
        }
    }

    /** Stores the choice in the saved configuration; an unsaved entry has nowhere to keep it. */
    public void setMeteredChoice(int choice) {
        WifiConfiguration config;
        synchronized (this) {
            if (mConfig == null) {
                return;
            }
            mConfig.meteredOverride = choice == METERED_CHOICE_METERED
                    ? WifiConfiguration.METERED_OVERRIDE_METERED
                    : choice == METERED_CHOICE_UNMETERED
                            ? WifiConfiguration.METERED_OVERRIDE_NOT_METERED
                            : WifiConfiguration.METERED_OVERRIDE_NONE;
            config = mConfig;
        }
        mWifiManager.updateNetwork(config);
    }

    public synchronized boolean canConnect() {
        return mLevel != WIFI_LEVEL_UNREACHABLE && mConnectedState == CONNECTED_STATE_DISCONNECTED;
    }

    /**
     * Connects with the saved configuration, or with a new one for an open or OWE network. Any
     * other unsaved network reports CONNECT_STATUS_FAILURE_NO_CONFIG so the caller can ask for it.
     */
    public void connect(ConnectCallback callback) {
        WifiConfiguration config = getWifiConfiguration();
        if (config == null) {
            int security = getSecurity();
            if (security != SECURITY_NONE && security != SECURITY_OWE) {
                postConnectResult(callback, ConnectCallback.CONNECT_STATUS_FAILURE_NO_CONFIG);
                return;
            }
            config = new WifiConfiguration();
            config.SSID = "\"" + getSsid() + "\"";
            config.setSecurityParams(security == SECURITY_OWE
                    ? WifiConfiguration.SECURITY_TYPE_OWE : WifiConfiguration.SECURITY_TYPE_OPEN);
        }
        // A dual Wi-Fi entry is joined by the second station: a saved one by its id, a new one by its configuration.
        if (getMIsCalviTo()) {
            if (isSaved()) {
                connectSubWlan(callback, mCallbackHandler, config.networkId);
            } else {
                connectSubWlan(callback, mCallbackHandler, config);
            }
            return;
        }
        mWifiManager.connect(config, new WifiManager.ActionListener() {
            @Override
            public void onSuccess() {
                refreshConnection();
                postConnectResult(callback, ConnectCallback.CONNECT_STATUS_SUCCESS);
            }

            @Override
            public void onFailure(int reason) {
                postConnectResult(callback, ConnectCallback.CONNECT_STATUS_FAILURE_UNKNOWN);
            }
        });
    }

    public synchronized boolean canDisconnect() {
        return mConnectedState != CONNECTED_STATE_DISCONNECTED;
    }

    public void disconnect(DisconnectCallback callback) {
        if (getMIsCalviTo()) {
            disconnectSubWlan(mContext, callback);
            return;
        }
        boolean done = canDisconnect() && mWifiManager.disconnect();
        if (done) {
            refreshConnection();
        }
        if (callback != null) {
            mCallbackHandler.post(() -> callback.onDisconnectResult(done
                    ? DisconnectCallback.DISCONNECT_STATUS_SUCCESS
                    : DisconnectCallback.DISCONNECT_STATUS_FAILURE_UNKNOWN));
        }
    }

    public void forget(ForgetCallback callback) {
        if (getMIsCalviTo()) {
            forgetSubWlan(mContext, getWifiConfiguration(), callback);
            return;
        }
        boolean done = removeSavedNetwork();
        if (done) {
            synchronized (this) {
                mConfig = null;
            }
            notifyOnUpdated();
        }
        if (callback != null) {
            mCallbackHandler.post(() -> callback.onForgetResult(done
                    ? ForgetCallback.FORGET_STATUS_SUCCESS
                    : ForgetCallback.FORGET_STATUS_FAILURE_UNKNOWN));
        }
    }

    /** Removes what this entry has saved; true when something was removed. */
    boolean removeSavedNetwork() {
        WifiConfiguration config = getWifiConfiguration();
        return config != null && config.networkId != WifiConfiguration.INVALID_NETWORK_ID
                && mWifiManager.removeNetwork(config.networkId);
    }

    public synchronized void setListener(WifiEntryCallback listener) {
        mListener = listener;
    }

    /** Connected first, then the stronger signal, then by title. */
    @Override
    public int compareTo(WifiEntry other) {
        int byState = Integer.compare(other.getConnectedState(), getConnectedState());
        if (byState != 0) {
            return byState;
        }
        int byLevel = Integer.compare(other.getLevel(), getLevel());
        if (byLevel != 0) {
            return byLevel;
        }
        int byTitle = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(getTitle()),
                String.valueOf(other.getTitle()));
        return byTitle != 0 ? byTitle : getKey().compareTo(other.getKey());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + getKey() + ", title=" + getTitle()
                + ", saved=" + isSaved() + ", state=" + getConnectedState()
                + ", level=" + getLevel() + "}";
    }

    /** Replaces the scan results and the saved configuration, then recomputes. */
    synchronized void update(List<ScanResult> scanResults, WifiConfiguration config) {
        mScanResults = scanResults == null ? new ArrayList<>() : new ArrayList<>(scanResults);
        mConfig = config;
        recompute();
    }

    synchronized void updateConnectionInfo(WifiInfo wifiInfo, NetworkInfo networkInfo) {
        mWifiInfo = wifiInfo;
        mNetworkInfo = networkInfo;
        recompute();
    }

    /** Reads the connection from the framework after this entry has connected or disconnected. */
    private void refreshConnection() {
        updateConnectionInfo(mWifiManager.getConnectionInfo(),
                mConnectivityManager == null ? null
                        : mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        notifyOnUpdated();
    }

    private void recompute() {
        boolean connection = mWifiInfo != null && matchesConnection(mWifiInfo);
        mConnectedState = connection ? connectedStateOf(mWifiInfo, mNetworkInfo)
                : CONNECTED_STATE_DISCONNECTED;
        boolean useConnection = mConnectedState != CONNECTED_STATE_DISCONNECTED;
        int bestRssi = Integer.MIN_VALUE;
        for (ScanResult result : mScanResults) {
            bestRssi = Math.max(bestRssi, result.level);
        }
        updateFrequency(mScanResults);
        updateWifiGeneration(mScanResults);
        if (useConnection && mWifiInfo.getRssi() != WifiInfo.INVALID_RSSI) {
            bestRssi = mWifiInfo.getRssi();
        }
        mWifiStandard = useConnection && mWifiInfo.getWifiStandard() != ScanResult.WIFI_STANDARD_UNKNOWN
                ? generationOf(mWifiInfo.getWifiStandard()) : getMWifi6Manager().getWifiGeneration();
        mLevel = bestRssi == Integer.MIN_VALUE ? WIFI_LEVEL_UNREACHABLE
                : WifiManager.calculateSignalLevel(bestRssi, NUM_SIGNAL_LEVELS);
    }

    private static int connectedStateOf(WifiInfo wifiInfo, NetworkInfo networkInfo) {
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            switch (networkInfo.getDetailedState()) {
                case CONNECTED:
                    return CONNECTED_STATE_CONNECTED;
                case SCANNING:
                case CONNECTING:
                case AUTHENTICATING:
                case OBTAINING_IPADDR:
                case VERIFYING_POOR_LINK:
                case CAPTIVE_PORTAL_CHECK:
                    return CONNECTED_STATE_CONNECTING;
                default:
                    return CONNECTED_STATE_DISCONNECTED;
            }
        }
        SupplicantState state = wifiInfo.getSupplicantState();
        if (state == SupplicantState.COMPLETED) {
            return CONNECTED_STATE_CONNECTED;
        }
        return SupplicantState.isHandshakeState(state) ? CONNECTED_STATE_CONNECTING
                : CONNECTED_STATE_DISCONNECTED;
    }

    /** Wi-Fi 4 to 7 from a ScanResult.WIFI_STANDARD_* value; -1 for older or unknown ones. */
    public static int generationOf(int standard) {
        switch (standard) {
            case ScanResult.WIFI_STANDARD_11N:
                return 4;
            case ScanResult.WIFI_STANDARD_11AC:
                return 5;
            case ScanResult.WIFI_STANDARD_11AX:
                return 6;
            case ScanResult.WIFI_STANDARD_11BE:
                return 7;
            default:
                return -1;
        }
    }

    void notifyOnUpdated() {
        WifiEntryCallback listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener != null) {
            mCallbackHandler.post(() -> {
                WifiEntryCallback current;
                synchronized (WifiEntry.this) {
                    current = mListener;
                }
                if (current != null) {
                    current.onUpdated();
                }
            });
        }
    }

    private void postConnectResult(ConnectCallback callback, int status) {
        if (callback != null) {
            mCallbackHandler.post(() -> callback.onConnectResult(status));
        }
    }
}
