package com.oplus.wirelesssettings.nfc;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.android.settings.nfc.PaymentBackend;

/**
 * One choice in the tap-and-pay list: a SIM ("SIM1", "SIM2") or a payment app ("APP" with its
 * service info). Only one choice is checked at a time, and the list's controller decides which.
 */
public class PaymentPreference extends CheckBoxPreference {
    private final String mType;
    private final PaymentBackend.PaymentAppInfo mAppInfo;

    public PaymentPreference(Context context, String type, PaymentBackend.PaymentAppInfo appInfo) {
        super(context);
        mType = type;
        mAppInfo = appInfo;
        if (appInfo != null && appInfo.componentName != null) {
            setKey(appInfo.componentName.flattenToString() + "/" + appInfo.userHandle);
        } else {
            setKey(type);
        }
    }

    public String getType() {
        return mType;
    }

    public PaymentBackend.PaymentAppInfo getAppInfo() {
        return mAppInfo;
    }

    @Override
    protected void onClick() {
        // A tap only reports the choice; the controller checks it and unchecks the previous one.
    }
}
