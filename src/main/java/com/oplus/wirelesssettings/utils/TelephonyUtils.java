/*
 * Answers questions about telephony state from static helpers that read SubscriptionManager,
 * TelephonyManager, OplusOSTelephonyManager, settings values and a system property. Most methods
 * stand alone and return false when a manager is unavailable. isDataSubscriptionActive and
 * isMobileDataEnabledWithSim both build on hasActiveSubscription. isSupportTelephony is the only
 * method that keeps state: it caches its answer in a static field after the first call.
 */
package com.oplus.wirelesssettings.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.oplus.wirelesssettings.CommonAppHolder;

import java.util.List;

/**
 * 通话相关工具类
 */
public class TelephonyUtils {
    private static final String TAG = "WS_" + TelephonyUtils.class.getSimpleName();
    /**
     * Cache for isSupportTelephony; null means the package manager has not been asked yet.
     */
    private static Boolean supportsTelephony = null;

    /**
     * 获取默认数据卡对应的 phoneId
     */
    public static int getDefaultPhoneId() {
        // Stays -1 when no SubscriptionManager is obtained.
        int defaultPhoneId = -1;
        SubscriptionManager subscriptionManager = SubscriptionManager.from(CommonAppHolder.getAppContext());
        if (subscriptionManager != null) {
            // getPhoneId is called statically; the instance above serves only as an availability
            // check.
            defaultPhoneId = SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId());
        }
        return defaultPhoneId;
    }


    /**
     * 是否为softSim
     */
    public static boolean hasSoftSimCard(Context context) {
        OplusOSTelephonyManager mOplusTm = OplusOSTelephonyManager.getDefault(context);
        if (mOplusTm == null) {
            return false;
        }
        return mOplusTm.isOplusHasSoftSimCard();
    }

    /**
     * 是否是飞行模式
     */
    public static boolean isAirplaneModeOn(Context pContext) {
        // Any non-zero value counts as on; a missing setting falls back to 0, which means off.
        return !(Settings.System.getInt(pContext.getContentResolver(), "airplane_mode_on", 0) == 0);
    }

    /**
     * persist.sys.oem_db 属性是否为 0
     */
    public static boolean isOemDbDisabled() {
        // A missing property yields "-1", so only an explicit "0" returns true.
        String oemDb = SystemProperties.get("persist.sys.oem_db", "-1");
        return oemDb.equals("0");
    }

    /**
     * 是否有激活的sim卡
     */
    @SuppressLint("MissingPermission")
    public static boolean hasActiveSubscription(Context context) {
        boolean isMobileNetworkEnabledState = false;
        Context mContext = context;
        final SubscriptionManager mSubscriptionManager = SubscriptionManager.from(mContext);
        final List<SubscriptionInfo> subInfoList = mSubscriptionManager.getActiveSubscriptionInfoList();
        // A null list and an empty list both mean there is no active SIM.
        if (subInfoList != null && (subInfoList.size() > 0)) {
            isMobileNetworkEnabledState = true;
        }
        return isMobileNetworkEnabledState;
    }

    /**
     * 是否有激活的sim卡且已设置数据卡
     */
    public static boolean isDataSubscriptionActive(Context context) {
        int dataSub;

        OplusOSTelephonyManager mOplusTm = OplusOSTelephonyManager.getDefault(context);
        if (mOplusTm == null) {
            return false;
        }
        // A negative value means no data subscription is set; the result needs this value to be 0
        // or more and an active subscription.
        dataSub = mOplusTm.oplusGetDataSubscription();

        Context mContext = context;
        boolean hasActiveSubscription = hasActiveSubscription(mContext);

        return (hasActiveSubscription && (dataSub >= 0));
    }

    /**
     * 数据链接是否开启，且有可用的sim卡
     *
     */
    public static boolean isMobileDataEnabledWithSim(Context context) {
        Context mContext = context;
        // Only the exact value 1 counts as enabled, whereas the airplane check accepts any
        // non-zero value.
        boolean isMobileDataEnabled = Settings.Global.getInt(
                mContext.getContentResolver(), "mobile_data", 0) == 1;
        return isMobileDataEnabled && hasActiveSubscription(mContext);
    }

    /**
     * sim卡是否有效
     */
    public static boolean isSimReady(Context context, int slotId) {
        boolean mSimReady = false;
        TelephonyManager mTm = TelephonyManager.from(context);
        if (mTm == null) {
            return false;
        }
        // Any other state, such as absent or PIN required, gives false.
        mSimReady = mTm.getSimState(slotId) == TelephonyManager.SIM_STATE_READY;
        return mSimReady;
    }


    /**
     * Reports whether a card is present in the given slot, or false when no TelephonyManager is
     * available.
     */
    public static boolean hasIccCard(Context context, int slotId) {
        TelephonyManager mTm = TelephonyManager.from(context);
        if (mTm == null) {
            return false;
        }
        return mTm.hasIccCard(slotId);
    }

    /**
     * sim1是否可服务
     */
    @SuppressLint("MissingPermission")
    public static boolean isSim1InService(Context context) {
        boolean isSim1InSerice = false;
        // Starts as out of service, so a failed lookup or a null state yields false.
        int sim1state = ServiceState.STATE_OUT_OF_SERVICE;
        // Callers running as a non-system user get false without any telephony query.
        boolean isRunningInPrimaryUser = CommonUtils.isSystemUser();
        if (!isRunningInPrimaryUser) {
            WirelessLogUtils.logError(TAG, "isRunningInPrimaryUser is false, return ");
            return false;
        }

        ServiceState mServiceState = null;
        try {
            // Queries the service's TelephonyManager without choosing a slot; any exception,
            // including a null service, is logged and leaves the state null.
            mServiceState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getServiceState();
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "getServiceState catch exception, e:" + e.getMessage());
        }
        if (mServiceState != null) {
            sim1state = mServiceState.getState();
        }

        WirelessLogUtils.logInfo(TAG, " sim1state = " + sim1state);

        // Any state other than in-service, such as emergency-only or power-off, gives false.
        if (sim1state == ServiceState.STATE_IN_SERVICE) {
            isSim1InSerice = true;
        }
        return isSim1InSerice;
    }

    /**
     * 是否支持telephony
     */
    public static boolean isSupportTelephony() {
        // Only the first call queries the package manager and logs; later calls return the cached
        // value.
        if (supportsTelephony == null) {
            supportsTelephony = CommonAppHolder.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            WirelessLogUtils.logDebugIfEnabled(TAG, "isSupportTelephony: " + supportsTelephony);
        }
        return supportsTelephony;
    }
}
