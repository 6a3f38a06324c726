/*
 * Provides static helpers for the wireless settings screens. They answer questions about the user,
 * the screen, the network, packages and components, and wrap activity, service and broadcast calls
 * so that they return false instead of throwing. They also drive COUI preference widgets: switch
 * loading, list and menu values, and input focus. They adjust dialog windows, and post a delayed
 * layout pass that goes through adjustDialogLayout to updateDialogLayout. Stage-protect entries
 * are added or removed according to two Settings.Global flags written by the setNeedAddWhitelist
 * helpers. The only shared state is a lazily created package manager.
 */
package com.oplus.wirelesssettings.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.OplusActivityManager;
import android.app.OplusWhiteListManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.customize.OplusCustomizeConnectivityManager;
import android.os.customize.OplusCustomizeRestrictionManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.window.embedding.SplitController;

import brand.config.WirelessConfig;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.garberex.appcompat.preference.COUIListPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUISwitchLoadingPreference;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.multiuser.OplusMultiUserManager;
import com.oplus.wirelesssettings.CommonAppHolder;
import com.oplus.wirelesssettings.behavior.SecondToolbarBehavior;

import resources.IdRes;
import resources.StyleRes;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
    /**
     * Created on the first call to getOplusPackageManager and then shared by every later caller,
     * including isCtsVersion.
     */
    private static OplusPackageManager oplusPackageManager;
    public static String[] marketNameProperties = {"ro.vendor.oplus.market.enname", "ro.vendor.oplus.market.name"};

    /**
     * Reports whether the given preference is last among its parent's visible, non-group children.
     * Example: children A (visible), B (hidden), C (visible) give the list [A, C]; for C the
     * position is 1, which equals size - 1, so the result is true; for A it is 0, so false. A null
     * preference or one without a parent gives false.
     */
    public static boolean isLastVisiblePreference(Preference preference) {
        if (preference == null) {
            return false;
        }
        PreferenceGroup parent = preference.getParent();
        if (parent == null) {
            return false;
        }
        // Nested groups are skipped entirely, so a visible category placed after the preference
        // does not stop it from counting as last.
        List<Preference> visiblePreferences = new ArrayList<>();
        for (int i = 0; i < parent.getPreferenceCount(); i++) {
            Preference nextPreference = parent.getPreference(i);
            if (!(nextPreference instanceof PreferenceGroup) && nextPreference.isVisible()) {
                visiblePreferences.add(nextPreference);
            }
        }
        int size = visiblePreferences.size();
        int index = 0;
        int position = 0;
        // Linear search by identity rather than equals; position stays 0 when the loop ends
        // without a match.
        while (true) {
            if (index >= size) {
                break;
            } else if (preference == visiblePreferences.get(index)) {
                position = index;
                break;
            } else {
                index++;
            }
        }
        if (position == size - 1) {
            return true;
        }
        return false;
    }

    public static boolean isSwitchLoading(COUISwitchLoadingPreference preference) {
        if (preference == null) {
            return false;
        }
        View switchWidget = preference.getSwitch();
        if (switchWidget instanceof COUISwitch) {
            return ((COUISwitch) switchWidget).isLoading();
        }
        return false;
    }

    public static boolean isLargeScreen(Context context) {
        // The cut-off is 480 dp on the smallest side: a device at 411 dp is normal, one at 600 dp
        // is large. Rotation does not change smallestScreenWidthDp, so the answer is the same in
        // both orientations.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 480) {
            return true;
        }
        return false;
    }

    /**
     * tag is used only as the log tag of the info line, so the caller's own tag shows which screen
     * asked.
     */
    public static boolean isMobileConnected(String tag, Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "isMobileConnected: context is null.");
            return false;
        }
        // With no active network, or Wi-Fi or another type active, the result is false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // The whole NetworkInfo, or null, is logged at info level before the type check.
        WirelessLogUtils.logInfo(tag, "isMobileConnected: activeNetInfo= " + activeNetworkInfo);
        if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        return true;
    }

    /**
     * Always returns true, so this check never skips anything in addDefaultStageProtect,
     * addStageProtectWithTimeout or removeStageProtectIfUnset.
     */
    public static boolean isStageProtectSupported() {
        return true;
    }

    /**
     * Same test as isSystemUser: the calling process's user id compared with 0.
     */
    public static boolean isOwnerUser() {
        if (UserHandle.myUserId() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isActivityEmbedded(Activity activity) {
        if (activity == null) {
            return false;
        }
        // This controller has no per-activity query: an activity counts as embedded when splits
        // are supported and it is laid out narrower than its task window.
        if (!SplitController.getInstance().isSplitSupported()) {
            return false;
        }
        int taskWidth = activity.getWindowManager().getMaximumWindowMetrics().getBounds().width();
        float density = activity.getResources().getDisplayMetrics().density;
        // Example with density 3 and a task width of 2160 px. An activity reporting 360 dp is 1080
        // px, which is less than 2157, so it counts as embedded. One reporting 720 dp is 2160 px,
        // which is not less than 2157, so it does not. The one-dp margin keeps a full-width
        // activity, whose whole-dp width can fall short of the task by under one dp, from counting
        // as embedded.
        return activity.getResources().getConfiguration().screenWidthDp * density < taskWidth - density;
    }

    /**
     * Gives false for a null context, an empty name, or a package the manager does not know. The
     * NameNotFoundException path returns before the debug log, so only packages that are found get
     * logged.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        boolean isInstalled = true;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            if (context.getPackageManager().getApplicationInfo(packageName, 0) == null) {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        WirelessLogUtils.logDebugIfEnabled("CommonUtils", "isPkgInstalled: package = " + packageName + " install = " + isInstalled);
        return isInstalled;
    }

    public static boolean isRtlLayout() {
        // The direction is taken from the default locale rather than from any view.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    public static boolean isFactoryResetDisabled(Context context) {
        // Unlike hasUserRestriction, this does not null-check the context, so callers must pass a
        // live one.
        return UserManager.get(context).hasUserRestriction("no_factory_reset");
    }

    public static boolean isSystemUser() {
        return UserHandle.myUserId() == 0;
    }

    public static boolean isMultiSystemUser() {
        return OplusMultiUserManager.getInstance().isMultiSystemUserId(UserHandle.myUserId());
    }

    /**
     * Resolves with flags 0 and gives true when any activity matches. A null context or intent
     * gives false without logging.
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        boolean exists = false;
        if (context == null || intent == null) {
            return false;
        }
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            exists = true;
        }
        WirelessLogUtils.logDebugIfEnabled("CommonUtils", "isTargetComponentExist, result: " + exists);
        return exists;
    }

    /**
     * Service counterpart of isActivityExist: resolveService with flags 0 and the same null
     * handling.
     */
    public static boolean isServiceExist(Context context, Intent intent) {
        boolean exists = false;
        if (context == null || intent == null) {
            return false;
        }
        if (context.getPackageManager().resolveService(intent, 0) != null) {
            exists = true;
        }
        WirelessLogUtils.logDebugIfEnabled("CommonUtils", "isTargetServiceExist, result: " + exists);
        return exists;
    }

    /**
     * Takes the app context from CommonAppHolder instead of a parameter. With no context, or when
     * the customize manager throws anything (Errors included), the result stays false. The value
     * is logged on every path.
     */
    public static boolean isUserProfilesDisabled() {
        Context appContext = CommonAppHolder.getAppContext();
        boolean isDisabled = false;
        if (appContext != null) {
            try {
                isDisabled = OplusCustomizeConnectivityManager.getInstance(appContext).isUserProfilesDisabled();
            } catch (Throwable e) {
                WirelessLogUtils.logError("CommonUtils", "Exception" + e.getMessage());
            }
        }
        WirelessLogUtils.logDebugIfEnabled("CommonUtils", "isUserProfilesDisabled: " + isDisabled);
        return isDisabled;
    }

    /**
     * Context and intent must be non-null. A null or empty match list gives false.
     * startOccupyScreenActivity uses this check before starting anything.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities != null && queryIntentActivities.size() != 0) {
            return true;
        }
        WirelessLogUtils.logDebugIfEnabled("CommonUtils", "can not filtrate the action");
        return false;
    }

    /**
     * Runs on the decor view's queue after postAdjustDialogLayout's delay and only forwards to
     * updateDialogLayout.
     */
    private static void adjustDialogLayout(AlertDialog alertDialog, CoordinatorLayout coordinatorLayout, Activity activity) {
        updateDialogLayout(alertDialog, coordinatorLayout, activity);
    }

    /**
     * Any stored value other than 1 counts as unset, including the default 0 when the setting is
     * missing. Example: seed_whitelist = 2 and zensatra_whitelist = 0 give both flags 0, so this
     * package's protect entry is removed. If either setting is 1, the entry stays.
     */
    public static void removeStageProtectIfUnset(Context context) {
        int zensatraFlag;
        int seedFlag;
        if (getNeedAddWhitelistByZensaTra(context) == 1) {
            zensatraFlag = 1;
        } else {
            zensatraFlag = 0;
        }
        if (getNeedAddWhitelistBySeed(context) == 1) {
            seedFlag = 1;
        } else {
            seedFlag = 0;
        }
        if (isStageProtectSupported() && zensatraFlag == 0 && seedFlag == 0) {
            WirelessLogUtils.logInfo("CommonUtils", "AlarmInitReceiver removeStageProtectInfo!");
            new OplusWhiteListManager(context).removeStageProtectInfo(context.getPackageName());
        }
    }

    /**
     * Any Exception from sendBroadcast is logged at debug level and turned into false. A true
     * result means only that the call returned, not that any receiver got the broadcast.
     */
    public static boolean sendBroadcastSafely(Context context, Intent intent) {
        boolean sent = false;
        if (intent == null || context == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "sendBroadcastSafety intent or context is null");
            return false;
        }
        try {
            context.sendBroadcast(intent);
            sent = true;
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return sent;
    }

    /**
     * Like sendBroadcastSafely, except that a null permission also returns false rather than
     * sending without one.
     */
    public static boolean sendBroadcastWithPermissionSafely(Context context, Intent intent, String receiverPermission) {
        boolean sent = false;
        if (intent == null || context == null || receiverPermission == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", " intent or context or receiverPermission is null");
            return false;
        }
        try {
            context.sendBroadcast(intent, receiverPermission);
            sent = true;
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return sent;
    }

    /**
     * Uses a fixed delay of 100 ms. The keyboard appears after two such delays, about 200 ms in
     * total.
     */
    public static void requestEditFocus(EditText editText) {
        requestEditFocusDelayed(editText, 100);
    }

    public static void requestPreferenceFocus(COUIInputPreference colorInputPreference) {
        requestPreferenceFocusDelayed(colorInputPreference, 100);
    }

    /**
     * A negative delay is replaced by 100 before use. Zero is kept and posts with no delay.
     */
    public static void requestPreferenceFocusDelayed(COUIInputPreference colorInputPreference, long delayMillis) {
        if (colorInputPreference == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "setFocus: colorInputPreference is null.");
            return;
        }
        if (delayMillis < 0) {
            delayMillis = 100;
        }
        requestEditFocusDelayed(colorInputPreference.getEditText(), delayMillis);
    }

    /**
     * Two chained posts on the field. After delayMillis the field takes focus; only after a second
     * delayMillis are the soft keyboard requested and all text selected, so focus is already set
     * when showSoftInput runs. Example: a delay of 100 gives focus at about 100 ms, and the
     * keyboard and selection at about 200 ms. A null field is only logged.
     */
    private static void requestEditFocusDelayed(EditText editText, long delayMillis) {
        if (editText == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "setFocus: edit text is null.");
        } else {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager.peekInstance().showSoftInput(editText, 0);
                            editText.selectAll();
                        }
                    }, delayMillis);
                }
            }, delayMillis);
        }
    }

    public static void setViewForceDarkAllowed(View view, boolean allowed) {
        view.setForceDarkAllowed(allowed);
    }

    /**
     * Makes the dialog non-cancelable, so the back key does not cancel it, then sets both window
     * fields to 1. The dialog's window must exist at the time of the call, because both helpers
     * read its attributes without a null check.
     */
    public static void configureDialogWindow(Dialog dialog) {
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        setIgnoreHomeMenuKey(window, 1);
        setDisableStatusBarFlag(window, 1);
    }

    /**
     * Sets the named field on the window's attributes object through ReflectHelper.
     * configureDialogWindow passes 1.
     */
    public static void setDisableStatusBarFlag(Window window, int value) {
        ReflectHelper.setPublicField(window.getAttributes(), "isDisableStatusBar", value);
    }

    /**
     * Registers this app's own package with a fixed timeout of 60000. addStageProtectWithTimeout
     * is the variant where the caller picks the value.
     */
    public static void addDefaultStageProtect(Context context) {
        if (isStageProtectSupported()) {
            WirelessLogUtils.logInfo("CommonUtils", "AlarmInitReceiver addStageProtectInfo!");
            new OplusWhiteListManager(context).addStageProtectInfo(context.getPackageName(), 60000L);
        }
    }

    /**
     * Stored under seed_whitelist in Settings.Global. getNeedAddWhitelistBySeed reads it back, and
     * removeStageProtectIfUnset treats only 1 as set. A null context writes nothing.
     */
    public static void setNeedAddWhitelistBySeed(Context context, int value) {
        if (context != null) {
            Settings.Global.putInt(context.getContentResolver(), "seed_whitelist", value);
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "setNeedAddWhitelistBySeed:" + value);
        }
    }

    /**
     * timeout is a boxed Long passed straight through. A null context skips the call.
     */
    public static void addStageProtectWithTimeout(Context context, Long timeout) {
        if (context != null && isStageProtectSupported()) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "addStageProtectInfo timeout:" + timeout);
            new OplusWhiteListManager(context).addStageProtectInfo(context.getPackageName(), timeout);
        }
    }

    /**
     * Pair of setNeedAddWhitelistBySeed for the zensatra_whitelist key, with the same null
     * handling and the same rule that only 1 counts as set.
     */
    public static void setNeedAddWhitelistByZensaTra(Context context, int value) {
        if (context != null) {
            Settings.Global.putInt(context.getContentResolver(), "zensatra_whitelist", value);
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "setNeedAddWhitelistByZensaTra:" + value);
        }
    }

    /**
     * Nothing is posted unless every argument and the decor view are non-null. The 100 ms delay
     * lets the dialog lay out first, since updateDialogLayout compares measured heights.
     */
    public static void postAdjustDialogLayout(AlertDialog alertDialog, CoordinatorLayout coordinatorLayout, Activity activity) {
        if (alertDialog != null && alertDialog.getWindow() != null && activity != null && alertDialog.getWindow().getDecorView() != null && coordinatorLayout != null) {
            alertDialog.getWindow().getDecorView().postDelayed(() -> {
                adjustDialogLayout(alertDialog, coordinatorLayout, activity);
            }, 100L);
        }
    }

    /**
     * Stores the entry value at index as the preference value. Example: with entry values [a, b,
     * c], index 2 stores c, while index 3 or -1 changes nothing. A null preference or null entry
     * values also leave it unchanged.
     */
    public static void setListPreferenceValueByIndex(COUIListPreference colorListPreference, int index) {
        if (colorListPreference != null) {
            CharSequence[] entryValues = colorListPreference.getEntryValues();
            if (entryValues != null) {
                int length = entryValues.length;
                if (index >= 0 && index < length) {
                    colorListPreference.setValue(entryValues[index].toString());
                }
            }
        }
    }

    // Gives the content panel the remaining space when the dialog is as tall as the host minus the navigation bar.
    private static void updateDialogLayout(AlertDialog alertDialog, CoordinatorLayout coordinatorLayout, Activity activity) {
        boolean hasMessage;
        // Checked again here because the dialog can be dismissed during the post delay; a dialog
        // that is not showing is left untouched.
        if (alertDialog.isShowing() && alertDialog.getWindow() != null) {
            // The host height comes from the coordinator's layout bounds, while dialogContent is
            // the decor view's measured height.
            int dialogHost = coordinatorLayout.getBottom() - coordinatorLayout.getTop();
            int navBarHeight = NavBarUtils.getNavBarHeight(activity);
            int dialogContent = alertDialog.getWindow().getDecorView().getMeasuredHeight();
            TextView dialogMessage = (TextView) alertDialog.findViewById(android.R.id.message);
            if (dialogMessage == null || TextUtils.isEmpty(dialogMessage.getText())) {
                hasMessage = false;
            } else {
                hasMessage = true;
            }
            // Example: host 2000 px, navigation bar 120 px, dialog 1900 px. Since 1900 >= 1880,
            // the resizable panel gets weight 1 and a non-empty message's scroll view is hidden.
            // At 1800 px the panel goes back to weight 0 and the scroll view is shown again.
            if (dialogContent >= dialogHost - navBarHeight) {
                setViewWeight(alertDialog.findViewById(IdRes.resizablePanel), 1.0f);
                View dialogMessageScroll = alertDialog.findViewById(IdRes.messageScrollView);
                if (hasMessage && dialogMessageScroll != null) {
                    dialogMessageScroll.setVisibility(View.GONE);
                }
            } else {
                setViewWeight(alertDialog.findViewById(IdRes.resizablePanel), 0.0f);
                View dialogMessageScroll2 = alertDialog.findViewById(IdRes.messageScrollView);
                if (hasMessage && dialogMessageScroll2 != null) {
                    dialogMessageScroll2.setVisibility(View.VISIBLE);
                }
            }
            // These two weights are the same whichever branch ran.
            setViewWeight(alertDialog.findViewById(IdRes.expandedPanel), 1.0f);
            setViewWeight(alertDialog.findViewById(IdRes.collapsedPanel), 0.0f);
        }
    }

    /**
     * Same bounds rule as setListPreferenceValueByIndex, applied to a menu preference.
     */
    public static void setMenuPreferenceValueByIndex(COUIMenuPreference menuPreference, int index) {
        if (menuPreference != null) {
            CharSequence[] entryValues = menuPreference.getEntryValues();
            if (entryValues != null) {
                int length = entryValues.length;
                if (index >= 0 && index < length) {
                    menuPreference.setValue(entryValues[index].toString());
                }
            }
        }
    }

    /**
     * True only when index lies in 0..length-1. For a three-element array, 2 passes and 3 fails; a
     * null array gives false.
     */
    public static boolean isIndexValid(String[] ids, int index) {
        return ids != null && index >= 0 && ids.length > index;
    }

    /**
     * Only LinearLayout and LinearLayoutCompat params carry a weight; any other params are set
     * back unchanged. The setLayoutParams call is what makes the parent lay out again with the new
     * weight. A null view is ignored.
     */
    private static void setViewWeight(View view, Float weight) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).weight = weight;
        }
        if (layoutParams instanceof LinearLayoutCompat.LayoutParams) {
            ((LinearLayoutCompat.LayoutParams) layoutParams).weight = weight;
        }
        view.setLayoutParams(layoutParams);
    }

    public static boolean checkPermissionGranted(String packageName, String permission) {
        try {
            // PackageManager.checkPermission takes the permission before the package. A null app
            // context or any exception gives false.
            if (CommonAppHolder.getAppContext().getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            WirelessLogUtils.logError("CommonUtils", "checkPermission Exception: " + e.getMessage());
            return false;
        }
    }

    public static void setIgnoreHomeMenuKey(Window window, int value) {
        // Reads the attributes, sets the field through ReflectHelper, then hands them back through
        // setAttributes so the window applies the change.
        WindowManager.LayoutParams lp = window.getAttributes();
        ReflectHelper.setPublicField(lp, "ignoreHomeMenuKey", value);
        window.setAttributes(lp);
    }

    /**
     * Only menu and input preferences are changed; null or any other type returns before the
     * background-animation line. A menu preference gets its own assignment set again, loses its
     * summary and has setMenuShowEnabled(false) applied. An input preference's field can no longer
     * take focus by key or by touch. Both then have background animation turned off through the
     * COUIPreference cast.
     */
    public static void resetPreferenceStyle(Preference preference) {
        if (preference != null) {
            if (preference instanceof COUIMenuPreference) {
                COUIMenuPreference menuPreference = (COUIMenuPreference) preference;
                menuPreference.setAssignment(menuPreference.getAssignment());
                menuPreference.setSummary(null);
                menuPreference.setMenuShowEnabled(false);
            } else if (!(preference instanceof COUIInputPreference)) {
                return;
            } else {
                EditText editText = ((COUIInputPreference) preference).getEditText();
                if (editText != null) {
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                }
            }
            ((COUIPreference) preference).setBackgroundAnimationEnabled(false);
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean startActivityAsUserSafelyWithBundle(Context context, Intent intent, Bundle options, UserHandle userHandle) {
        boolean started = false;
        if (intent == null || context == null || options == null || userHandle == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "intent or context or userHandle or bundle is null");
            return false;
        }
        try {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires this flag. It is added
                // to the caller's Intent object.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Only ActivityNotFoundException is caught; any other exception from the start call
            // reaches the caller.
            context.startActivityAsUser(intent, options, userHandle);
            started = true;
        } catch (ActivityNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return started;
    }

    /**
     * Policy values 0 and 1 both give true. Any other value, or any Throwable from the manager,
     * gives false.
     */
    public static boolean isAirplaneModeRestricted() {
        try {
            int mode = OplusCustomizeRestrictionManager.getInstance(CommonAppHolder.getAppContext()).getAirplanePolices(null);
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "airplane_policy:" + mode);
            if (mode != 0) {
                if (mode != 1) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            WirelessLogUtils.logError("CommonUtils", "disallowAirplaneForBusiness, Exception" + e.getMessage());
            return false;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean startActivityAsUserSafely(Context context, Intent intent, UserHandle userHandle) {
        boolean started = false;
        if (intent == null || context == null || userHandle == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "intent or context or userHandle is null");
            return false;
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivityAsUser(intent, userHandle);
            started = true;
        } catch (ActivityNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return started;
    }

    /**
     * Passes this app's package both as the target and as the only list entry. Any Exception is
     * logged at debug level and otherwise ignored.
     */
    public static void enableBackgroundService() {
        OplusActivityManager oplusActivityManager = new OplusActivityManager();
        List<String> allowList = new ArrayList<>();
        allowList.add("com.oplus.wirelesssettings");
        try {
            oplusActivityManager.addBackgroundRestrictedInfo("com.oplus.wirelesssettings", allowList);
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "enableBackgroundService: exception= " + e);
        }
    }

    /**
     * The result comes back to the fragment's onActivityResult under requestCode. No new-task flag
     * is added here, and only ActivityNotFoundException is caught.
     */
    public static boolean startFragmentForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        boolean started = false;
        if (intent == null || fragment == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "intent or fragment is null");
            return false;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
            started = true;
        } catch (ActivityNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return started;
    }

    /**
     * resId is a theme attribute, not a color resource. It is looked up in the context's theme,
     * defValue is returned when the attribute has no color, and the TypedArray is recycled before
     * returning.
     */
    public static int getThemeColor(Context context, int resId, int defValue) {
        int[] attrs = {resId};
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        int color = typedArray.getColor(0, defValue);
        typedArray.recycle();
        return color;
    }

    /**
     * Plain-start counterpart of the per-user variants, with the same new-task rule for
     * non-Activity contexts.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        boolean started = false;
        if (intent == null || context == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "startActivitySafely intent or context is null");
            return false;
        }
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return started;
    }

    /**
     * Shorthand for getLayoutMode with the default flag off, so the result follows screen size.
     */
    public static int getLayoutModeDefault(Context context) {
        return getLayoutMode(context, Boolean.FALSE);
    }

    /**
     * Starts the loading animation only when the switch widget is a COUISwitch that is not already
     * loading, so repeated calls do not restart it.
     */
    public static void startSwitchLoading(COUISwitchLoadingPreference preference) {
        if (preference != null) {
            View switchWidget = preference.getSwitch();
            if (switchWidget instanceof COUISwitch) {
                COUISwitch switchButton = (COUISwitch) switchWidget;
                if (!switchButton.isLoading()) {
                    switchButton.startLoading();
                }
            }
        }
    }

    public static int getLayoutMode(Context context, Boolean useDefaultMode) {
        // useDefaultMode is unboxed here, so null throws NullPointerException. True gives
        // defaultModeStyle. False gives largeScreenStyle at 480 dp and above, or normalScreenStyle
        // below that.
        if (useDefaultMode) {
            return StyleRes.defaultModeStyle;
        }
        if (isLargeScreen(context)) {
            return StyleRes.largeScreenStyle;
        }
        return StyleRes.normalScreenStyle;
    }

    /**
     * The action comes from WirelessConfig by id. The intent carries OccupyScreen = true and is
     * started only when canResolveIntent finds a match, so an action that cannot be resolved does
     * nothing.
     */
    public static void startOccupyScreenActivity(Context mContext) {
        Intent occupyScreenIntent = new Intent();
        occupyScreenIntent.setAction(WirelessConfig.getActionFromConfig(mContext, 515));
        occupyScreenIntent.putExtra("OccupyScreen", true);
        if (canResolveIntent(mContext, occupyScreenIntent)) {
            startActivitySafely(mContext, occupyScreenIntent);
        }
    }

    /**
     * Asks the activity manager which package launched the activity with this token. A
     * RemoteException is logged as a warning and gives null.
     */
    public static String getLaunchedFromPackage(IBinder activityToken) {
        String packageName = null;
        try {
            packageName = ActivityManager.getService().getLaunchedFromPackage(activityToken);
        } catch (RemoteException e) {
            WirelessLogUtils.logWarning("CommonUtils", "Could not talk to activity manager." + e.getMessage());
        }
        return packageName;
    }

    /**
     * Any Exception from startService is caught and gives false, unlike the activity starters,
     * which catch only ActivityNotFoundException.
     */
    public static boolean startServiceSafely(Context context, Intent intent) {
        boolean started = false;
        if (intent == null || context == null) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "sendBroadcastSafety intent or context is null");
            return false;
        }
        try {
            context.startService(intent);
            started = true;
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", e.getMessage());
        }
        return started;
    }

    /**
     * A null preference or null content gives an empty string, never null.
     */
    public static String getContentText(COUIInputPreference colorInputPreference) {
        CharSequence text;
        return (colorInputPreference == null || (text = colorInputPreference.getContent()) == null) ? "" : text.toString();
    }

    /**
     * Mirror of startSwitchLoading: it stops only a COUISwitch that is currently loading.
     */
    public static void stopSwitchLoading(COUISwitchLoadingPreference preference) {
        if (preference != null) {
            View switchWidget = preference.getSwitch();
            if (switchWidget instanceof COUISwitch) {
                COUISwitch switchButton = (COUISwitch) switchWidget;
                if (switchButton.isLoading()) {
                    switchButton.stopLoading();
                }
            }
        }
    }

    /**
     * Counts UTF-16 chars of the content, or 0 when the preference or its content is null. An
     * emoji stored as a surrogate pair counts as 2.
     */
    public static int getContentLength(COUIInputPreference colorInputPreference) {
        CharSequence text;
        if (colorInputPreference == null || (text = colorInputPreference.getContent()) == null) {
            return 0;
        }
        return text.length();
    }

    /**
     * preference must not be null, because the first log line calls isEnabled and isChecked on it
     * before any check. Loading is stopped first. Then the enabled and checked states are each set
     * only when they differ from the requested value.
     */
    public static void stopLoadingAndSetState(COUISwitchLoadingPreference preference, boolean isEnabled, boolean isChecked) {
        WirelessLogUtils.logInfo("CommonUtils", "stopLoadingAndSetState, isLoading(): " + isSwitchLoading(preference) + ", isEnabled(): " + preference.isEnabled() + ", isChecked(): " + preference.isChecked());
        WirelessLogUtils.logInfo("CommonUtils", "stopLoadingAndSetState, enabled: " + isEnabled + ", checked: " + isChecked);
        if (isSwitchLoading(preference)) {
            stopSwitchLoading(preference);
        }
        if (preference.isEnabled() != isEnabled) {
            preference.setEnabled(isEnabled);
        }
        if (preference.isChecked() != isChecked) {
            preference.setChecked(isChecked);
        }
    }

    public static int getFoldingMode(Context context) {
        // Returns -1 when the global setting has never been written.
        return Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", -1);
    }

    public static boolean isUtf8Encodable(String s) {
        if (s == null) {
            return false;
        }
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
        try {
            encoder.encode(CharBuffer.wrap(s));
            return true;
        } catch (CharacterCodingException e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "cannot be utf-8 encoded.");
            return false;
        }
    }

    /**
     * Gives 0 when the setting is missing or the context is null. removeStageProtectIfUnset reads
     * it again on each call.
     */
    public static int getNeedAddWhitelistBySeed(Context context) {
        int value = 0;
        if (context != null) {
            value = Settings.Global.getInt(context.getContentResolver(), "seed_whitelist", 0);
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "getNeedAddWhitelistBySeed:" + value);
            return value;
        }
        return value;
    }

    /**
     * Forwards the new configuration only when the app bar sits in a CoordinatorLayout and its
     * behavior is a SecondToolbarBehavior; any other arrangement is left alone.
     */
    public static void onConfigurationChangedForToolbar(AppBarLayout appBarLayout, Configuration configuration) {
        if (appBarLayout != null) {
            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
            if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
                if (behavior instanceof SecondToolbarBehavior) {
                    ((SecondToolbarBehavior) behavior).handleConfigurationChanged(configuration);
                }
            }
        }
    }

    public static int getNeedAddWhitelistByZensaTra(Context context) {
        int value = 0;
        if (context != null) {
            // 0 when the setting is absent or context is null; setNeedAddWhitelistByZensaTra
            // writes it.
            value = Settings.Global.getInt(context.getContentResolver(), "zensatra_whitelist", 0);
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "getNeedAddWhitelistByZensaTra:" + value);
            return value;
        }
        return value;
    }

    public static OplusPackageManager getOplusPackageManager() {
        if (oplusPackageManager == null) {
            oplusPackageManager = new OplusPackageManager();
        }
        return oplusPackageManager;
    }

    /**
     * A null context, or a null or empty key, gives false without querying the user manager.
     */
    public static boolean hasUserRestriction(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return ((UserManager) context.getSystemService("user")).hasUserRestriction(key);
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isAdminUser(Context context) {
        if (context == null) {
            return false;
        }
        return ((UserManager) context.getSystemService("user")).isAdminUser();
    }

    /**
     * Returns a boxed Boolean that is never null. A bad name or any other exception from the
     * package manager gives false.
     */
    public static Boolean isComponentEnabled(Context context, String packageName, String className) {
        boolean isEnabled = false;
        if (context == null) {
            return false;
        }
        try {
            // A component in the default state returns false here even if its manifest enables
            // it.
            if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(packageName, className)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                isEnabled = true;
            }
            return isEnabled;
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled("CommonUtils", "getComponentEnabledSetting: error ");
            return false;
        }
    }

    /**
     * When the ViewUtilsKt version check passes, the result is true only if the property
     * persist.sys.permission.enable is explicitly false; it defaults to true when unset. Otherwise
     * the package manager's isClosedSuperFirewall decides. Any Exception gives false.
     */
    public static boolean isCtsVersion(Context context) {
        boolean isCts = false;
        if (context == null) {
            return false;
        }
        try {
            if (ViewUtilsKt.isOplusOs33Plus()) {
                if (!SystemProperties.getBoolean("persist.sys.permission.enable", true)) {
                    isCts = true;
                }
                return isCts;
            }
            return getOplusPackageManager().isClosedSuperFirewall();
        } catch (Exception e) {
            WirelessLogUtils.logError("CommonUtils", "isCtsVersion Error, e = " + e.toString());
            return false;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isGuestUser(Context context) {
        // No null check here, so the context must be non-null.
        return ((UserManager) context.getSystemService("user")).isGuestUser();
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isInCall() {
        // Uses the app context from CommonAppHolder. A missing telecom service gives false.
        TelecomManager telecomManager = (TelecomManager) CommonAppHolder.getAppContext().getSystemService("telecom");
        if (telecomManager != null && telecomManager.isInCall()) {
            return true;
        }
        return false;
    }

    /**
     * WLAN cannot be used while airplane mode is on and Wi-Fi is not one of its toggleable radios.
     */
    public static boolean isWlanUnavailable(Context context) {
        return SettingsUtils.isAirplaneModeOn(context)
                && !SettingsUtils.isAirplaneToggleableRadio(context, Settings.Global.RADIO_WIFI);
    }

    /**
     * The thermal service sets settings_thermal_high to 1 while the phone is too hot.
     */
    public static boolean isPhoneTemperatureHigh(Context context) {
        // A null context gives false, and any stored value other than 1 counts as normal.
        return context != null
                && Settings.System.getInt(context.getContentResolver(), "settings_thermal_high", 0) == 1;
    }
}
