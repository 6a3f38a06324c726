// Stand-in for the vendor's multi-user extension: the "multi-system" user, a second full system space, is the user id in Settings.Global "multi_system_user_id".
package com.oplus.multiuser;

import android.app.ActivityThread;
import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;

public class OplusMultiUserManager {
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    public boolean isMultiSystemUserId(int userId) {
        final Context context = ActivityThread.currentApplication();
        return context != null && Settings.Global.getInt(context.getContentResolver(), "multi_system_user_id",
                UserHandle.USER_NULL) == userId;
    }
}
