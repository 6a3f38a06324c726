/*
 * Answers a single provider call, "getVisibilityAttr", with a bundle holding a visibility value
 * and a jump flag for a reset entry. The query, insert, update, delete and getType methods do
 * nothing and return null or 0. Visibility is computed on each call from the owner-user check, a
 * factory-reset-disabled check, sell mode and the device's network-settings-reset capability.
 */
package com.oplus.wirelesssettings.recovery;

import wifi.DeviceCapability;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class FactoryResetProvider extends ContentProvider {
    private static final String METHOD_VISIBILITY_ATTR = "getVisibilityAttr";
    private static final String TAG = "WS_FactoryResetProvider";
    private static final int VALUE_DIS_VISIBILITY = 1;
    private static final int VALUE_VISIBILITY = 0;

    private int getVisibilityState() {
        Context context = getContext();
        boolean isBakEnable = true;
        boolean isOwnerUser = CommonUtils.isOwnerUser();
        // Any one of these four conditions hides the entry; all four must pass for it to stay
        // visible.
        if (!isOwnerUser
                || CommonUtils.isFactoryResetDisabled(context)
                || FeatureOption.isSellMode()
                || DeviceCapability.isNetworkSettingsResetDisabled()
                ) {
            isBakEnable = false;
        }
        // Gives 0 when enabled and 1 otherwise, the same values as VALUE_VISIBILITY and
        // VALUE_DIS_VISIBILITY. For example, a non-owner user yields 1.
        int visibilityState = isBakEnable ? 0 : 1;
        WirelessLogUtils.logDebugIfEnabled(TAG, "getVisibilityState, visibility=" + visibilityState);
        return visibilityState;
    }

    @Override
    public Bundle call(String method, String arg, Bundle arg1) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "call, method=" + method + ", uri=" + WirelessLogUtils.maskIfEnabled(arg));
        Bundle result = new Bundle();
        // Any other method name gets an empty bundle; when the name matches, the jump value is
        // always 1.
        if (method.equals(METHOD_VISIBILITY_ATTR)) {
            result.putInt("com.oplus.settings.item_visible", getVisibilityState());
            result.putInt("com.oplus.settings.item_jump", 1);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, since state is read fresh inside each call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
