/*
 * Keeps a snapshot of the NFC payment services in the enabled profiles of the current foreground
 * user, and tells registered listeners each time it is rebuilt. Package events and changes to five
 * settings keys all call refresh(), which hands realRefresh() to ThreadUtils.postOnThread.
 * realRefresh asks card emulation for payment services in each profile, builds a PaymentAppInfo
 * for each one with its label and banner, and marks the entry that matches the stored default
 * component. It then replaces mAppInfos and mDefaultAppInfo and fires makeCallbacks(). onResume
 * registers the monitor and observers, and onPause undoes them, so calls to the two must be
 * paired.
 */
package com.android.settings.nfc;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.ApduServiceInfo;
import android.nfc.cardemulation.CardEmulation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import com.android.internal.content.PackageMonitor;
import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaymentBackend {
    public static final String TAG = "WS_NFC_Settings.PaymentBackend";
    /**
     * realRefresh leaves out any enabled profile with this user id, so that profile adds no
     * entries.
     */
    private static final int UID_APP_SEPARATION = 999;
    private final NfcAdapter mAdapter;
    private final ContentObserver mActiveCardModeObserver;
    /**
     * Latest list built by realRefresh. It is null until the first refresh finishes, and each
     * refresh swaps in a whole new list instead of editing the old one.
     */
    private ArrayList<PaymentAppInfo> mAppInfos;
    private final ContentObserver mCardModeListObserver;
    private final ContentObserver mCardSwitchingObserver;
    private final ContentObserver mCardtransactionObserver;
    /**
     * Listeners that are called after each full rebuild. Because this is a plain ArrayList, adding
     * the same callback twice makes it fire twice per refresh.
     */
    private ArrayList<Callback> mCallbacks;
    private final CardEmulation mCardEmuManager;
    private final Context mContext;
    private final ContentObserver mDefaultPaymentAppObserver;
    /**
     * The entry in mAppInfos whose user and component match the stored default. It is null when
     * nothing matched on the last refresh.
     */
    private PaymentAppInfo mDefaultAppInfo;
    private final PackageMonitor mSettingsPackageMonitor;
    /**
     * Turns package added, removed, appeared and disappeared events into refresh() calls, using a
     * handler on the looper given to register.
     */
    private class SettingsPackageMonitor extends PackageMonitor {
        private Handler mHandler;

        @Override
        public void onPackageAppeared(String packageName, int reason) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "onPackageAppeared, package: " + WirelessLogUtils.maskIfEnabled(packageName) + ", reason: " + reason);
            // The message carries no data, because the handler's dispatchMessage ignores it and
            // calls refresh(). A burst of package events therefore causes one refresh per event.
            mHandler.obtainMessage().sendToTarget();
        }

        @Override
        public void onPackageDisappeared(String packageName, int reason) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "onPackageDisappeared, package: " + WirelessLogUtils.maskIfEnabled(packageName) + ", reason: " + reason);
            mHandler.obtainMessage().sendToTarget();
        }

        @Override
        public void onPackageRemoved(String packageName, int uid) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "onPackageRemoved, package: " + WirelessLogUtils.maskIfEnabled(packageName) + ", " + WirelessLogUtils.maskIfEnabled(String.valueOf(uid)));
            mHandler.obtainMessage().sendToTarget();
        }

        @Override
        public void onPackageAdded(String packageName, int uid) {
            WirelessLogUtils.logDebugIfAllowed(TAG, "onPackageAdded, package: " + WirelessLogUtils.maskIfEnabled(packageName) + ", " + WirelessLogUtils.maskIfEnabled(String.valueOf(uid)));
            mHandler.obtainMessage().sendToTarget();
        }

        @Override
        public void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
            // The handler is created only once, on the looper passed to the first register call.
            // Later registrations reuse it even if they pass a different looper.
            if (mHandler == null) {
                mHandler = new Handler(thread) {
                    @Override
                    public void dispatchMessage(Message msg) {
                        refresh();
                    }
                };
            }
            // The handler has to exist before super.register starts monitoring. Otherwise an event
            // that arrives right away would reach a null mHandler.
            super.register(context, thread, user, externalStorage);
        }
    }

    public interface Callback {
        void onPaymentAppsChanged();
    }

    /**
     * A mutable row for one payment service in one profile. caption and componentName are always
     * assigned. mAPPName, banner and packageName can stay null if the package lookup in
     * realRefresh fails. isOnHost stays true until a service sets it.
     */
    public static class PaymentAppInfo {
        public Drawable banner;
        public CharSequence caption;
        public ComponentName componentName;
        public boolean isDefault;
        public boolean isOnHost = true;
        public String mAPPName;
        public String packageName;
        public UserHandle userHandle;

        @Override
        public String toString() {
            // Needs caption and componentName to be set, since toString is called on both.
            return "PaymentAppInfo" + " caption:" + this.caption.toString() + "\nisDefault:" + this.isDefault + "\ncomponentName:" + this.componentName.toString() + "\nmAPPName:" + this.mAPPName + "\npackageName:" + this.packageName + "\nisOnHost:" + this.isOnHost;
        }
    }

    /**
     * Pairs a stored default component with the user id whose setting held it.
     */
    public static class PaymentInfo {
        public ComponentName componentName;
        public int userId;
    }

    /**
     * Each of the five observers logs and then calls refresh(). new Handler() with no arguments
     * binds to the calling thread's looper, so this constructor must run on a thread that has one.
     */
    public PaymentBackend(Context context) {
        SettingsPackageMonitor settingsPackageMonitor = new SettingsPackageMonitor();
        this.mSettingsPackageMonitor = settingsPackageMonitor;
        this.mCallbacks = new ArrayList<>();
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "mActiveCardModeObserver, onChange()");
                refresh();
            }
        };
        this.mActiveCardModeObserver = contentObserver;
        ContentObserver contentObserver2 = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "mCardModeListObserver, onChange()");
                refresh();
            }
        };
        this.mCardModeListObserver = contentObserver2;
        ContentObserver contentObserver3 = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "mCardtransactionObserver, onChange()");
                refresh();
            }
        };
        this.mCardtransactionObserver = contentObserver3;
        ContentObserver contentObserver4 = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "mCardSwitchingObserver, onChange()");
                refresh();
            }
        };
        this.mCardSwitchingObserver = contentObserver4;
        ContentObserver contentObserver5 = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "mDefaultPaymentAppObserver, onChange()");
                refresh();
            }
        };
        this.mDefaultPaymentAppObserver = contentObserver5;
        Context context2 = context;
        this.mContext = context2;
        this.mAdapter = NfcUtils.getNfcAdapter(context2);
        NfcAdapter nfcAdapter = this.mAdapter;
        // With no adapter this stays null, and every realRefresh then returns early without
        // touching the lists or calling listeners.
        this.mCardEmuManager = nfcAdapter != null ? CardEmulation.getInstance(nfcAdapter) : null;
    }

    /**
     * Any nonzero value of the secure int counts as enabled. For example, 1 gives true and 0 gives
     * false. A missing setting throws SettingNotFoundException, which is caught, so the result is
     * false.
     */
    public boolean isForegroundMode() {
        int foreMode = 0;
        boolean foreModeEnable = false;
        try {
            foreMode = Settings.Secure.getInt(this.mContext.getContentResolver(), "nfc_payment_foreground");
            WirelessLogUtils.logDebugIfEnabled(TAG, "isForegroundMode: " + (foreMode != 0));
            if (foreMode != 0) {
                foreModeEnable = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "isForegroundMode: Exception = " + e);
        }
        return foreModeEnable;
    }

    public void setForegroundMode(boolean foreModeEnable) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "setForegroundMode: " + foreModeEnable);
        // Writes only 1 or 0, which isForegroundMode reads back as true or false.
        Settings.Secure.putInt(this.mContext.getContentResolver(), "nfc_payment_foreground", foreModeEnable ? 1 : 0);
    }

    /**
     * Checks again 100 ms later on the caller's looper and writes the global only if it still
     * differs from mode. This avoids a redundant write that would fire mActiveCardModeObserver.
     * mode must be non-null, because mode.equals is called.
     */
    public void setSecurityModeDelay(String mode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String currentMode = PaymentBackend.this.getSecurityMode();
                WirelessLogUtils.logDebugIfEnabled(PaymentBackend.TAG, "setSecurityModeDelay: currentMode is " + currentMode + ", setMode to " + mode);
                if (!mode.equals(currentMode)) {
                    Settings.Global.putString(PaymentBackend.this.mContext.getContentResolver(), "nfc_multise_active", mode);
                }
            }
        }, 100);
    }

    /**
     * Compares mode with the type that NfcUtils derives from the current security mode and from
     * whether the last refresh found a default app. The answer can therefore change after each
     * refresh. mode must be non-null.
     */
    public boolean isNeedSetCheckStatus(String mode) {
        String multiseMode = getSecurityMode();
        String defaultType = NfcUtils.getDefaultPaymentType(multiseMode, this.mDefaultAppInfo != null);
        boolean setDefaultCheck = mode.equals(defaultType);
        return setDefaultCheck;
    }

    /**
     * Returns an empty string when there is no default. When the caption is exactly "servicedesc",
     * the app label is used instead if it was loaded. For example, with caption "servicedesc" and
     * mAPPName "Pay App" the result is "Pay App"; with mAPPName null the result is "servicedesc".
     */
    public String getDefaultAppName() {
        if (this.mDefaultAppInfo == null) {
            return "";
        }
        if ("servicedesc".equals(this.mDefaultAppInfo.caption.toString())) {
            String defaultAppName = this.mDefaultAppInfo.mAPPName;
            return defaultAppName != null ? defaultAppName : this.mDefaultAppInfo.caption.toString();
        }
        return this.mDefaultAppInfo.caption.toString();
    }

    /**
     * Returns the live field itself, which is null before the first refresh.
     */
    public List<PaymentAppInfo> getPaymentAppInfos() {
        return this.mAppInfos;
    }

    public PaymentAppInfo getPaymentAppInfo() {
        return this.mDefaultAppInfo;
    }

    /**
     * Walks the foreground user's enabled profiles in the order UserManager returns them, and
     * returns the first profile that has a stored component. Returns null if none has one.
     * setDefaultPaymentApp clears the key on every other profile, which normally leaves at most
     * one profile with a value.
     */
    public PaymentInfo getDefaultPaymentApp() {
        UserManager mUserManager = this.mContext.createContextAsUser(UserHandle.of(ActivityManager.getCurrentUser()), 0).getSystemService(UserManager.class);
        List<UserHandle> profiles = mUserManager.getEnabledProfiles();
        for (UserHandle profile : profiles) {
            if (profile != null) {
                ComponentName defaultApp = getDefaultPaymentApp(profile.getIdentifier());
                if (defaultApp != null) {
                    PaymentInfo info = new PaymentInfo();
                    info.userId = profile.getIdentifier();
                    info.componentName = defaultApp;
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * unflattenFromString gives null for a string it cannot parse, so a malformed stored value
     * reads the same as no default.
     */
    public ComponentName getDefaultPaymentApp(int userId) {
        Context context = this.mContext;
        String componentName = Settings.Secure.getStringForUser(context.getContentResolver(), "nfc_payment_default_component", userId);
        if (componentName != null) {
            return ComponentName.unflattenFromString(componentName);
        }
        return null;
    }

    /**
     * Raw global string, which is null when the key has never been written.
     */
    public String getSecurityMode() {
        return Settings.Global.getString(this.mContext.getContentResolver(), "nfc_multise_active");
    }

    public void registerCallback(Callback callback) {
        this.mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        this.mCallbacks.remove(callback);
    }

    /**
     * Calls listeners in registration order on whatever thread ran realRefresh. A listener that
     * registers or unregisters during this loop changes the list under the iterator and causes a
     * ConcurrentModificationException.
     */
    void makeCallbacks() {
        Iterator<Callback> it = this.mCallbacks.iterator();
        while (it.hasNext()) {
            Callback callback = it.next();
            callback.onPaymentAppsChanged();
        }
    }

    public void onResume(ContentResolver contentResolver) {
        // Package events are handled on the main looper. Every call here must be matched by
        // onPause, because that is where the monitor is unregistered.
        this.mSettingsPackageMonitor.register(this.mContext, Looper.getMainLooper(), false);
        contentResolver.registerContentObserver(Settings.Global.getUriFor("nfc_multise_active"), false, this.mActiveCardModeObserver);
        contentResolver.registerContentObserver(Settings.Global.getUriFor("nfc_multise_list"), false, this.mCardModeListObserver);
        contentResolver.registerContentObserver(Settings.Global.getUriFor("nfc_multise_in_transation"), false, this.mCardtransactionObserver);
        contentResolver.registerContentObserver(Settings.Global.getUriFor("nfc_multise_in_switching"), false, this.mCardSwitchingObserver);
        contentResolver.registerContentObserver(Settings.Secure.getUriFor("nfc_payment_default_component"), false, this.mDefaultPaymentAppObserver);
        // Builds the snapshot right away, so the screen does not wait for the first change to show
        // the list.
        refresh();
    }

    /**
     * After this, events no longer trigger refreshes. A realRefresh that was already posted still
     * runs and still calls the listeners.
     */
    public void onPause(ContentResolver contentResolver) {
        this.mSettingsPackageMonitor.unregister();
        contentResolver.unregisterContentObserver(this.mActiveCardModeObserver);
        contentResolver.unregisterContentObserver(this.mCardModeListObserver);
        contentResolver.unregisterContentObserver(this.mCardtransactionObserver);
        contentResolver.unregisterContentObserver(this.mCardSwitchingObserver);
        contentResolver.unregisterContentObserver(this.mDefaultPaymentAppObserver);
    }

    /**
     * Returns at once. The lists are updated later, so callers cannot read fresh values right
     * after this call.
     */
    public void refresh() {
        ThreadUtils.postOnThread(new Runnable() {
            @Override
            public final void run() {
                PaymentBackend.this.realRefresh();
            }
        });
    }

    public void realRefresh() {
        PackageManager pm = this.mContext.getPackageManager();
        ArrayList<PaymentAppInfo> appInfos = new ArrayList<>();
        // Profiles come from the current foreground user, not from the user this process runs as.
        UserManager mUserManager = this.mContext.createContextAsUser(UserHandle.of(ActivityManager.getCurrentUser()), 0).getSystemService(UserManager.class);
        List<UserHandle> profiles = mUserManager.getEnabledProfiles();
        PaymentAppInfo defaultApp = null;
        for (UserHandle userHandle : profiles) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "UserHandle{" + userHandle.getIdentifier() + "}");
            // The app separation (clone) user is skipped
            if (userHandle.getIdentifier() != UID_APP_SEPARATION) {
                // The check sits inside the loop, so a null manager returns before the fields are
                // assigned. The old snapshot stays in place and no listener is called.
                if (this.mCardEmuManager == null) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "mCardEmuManager == null");
                    return;
                }
                List<ApduServiceInfo> serviceInfos = this.mCardEmuManager.getServices("payment", userHandle.getIdentifier());
                WirelessLogUtils.logDebugIfEnabled(TAG, "getPaymentAppInfos,  serviceInfosByProfile size: " + (serviceInfos == null ? "null" : Integer.valueOf(serviceInfos.size())));
                if (serviceInfos != null) {
                    List<PaymentAppInfo> paymentAppInfos = new ArrayList<>();
                    // The stored default is read again for each profile that has services, and the
                    // same value is used for every entry of that profile.
                    PaymentInfo defaultPaymentInfo = getDefaultPaymentApp();
                    for (int j = 0; j < serviceInfos.size(); j++) {
                        ApduServiceInfo service = serviceInfos.get(j);
                        PaymentAppInfo appInfo = new PaymentAppInfo();
                        appInfo.userHandle = userHandle;
                        CharSequence caption = NfcUtils.getServiceLabel(service, pm);
                        appInfo.caption = caption;
                        // An entry is the default only when both the user id and the component
                        // match. For example, a default stored for user 10 with component X does
                        // not mark service X in user 0.
                        if (defaultPaymentInfo == null || appInfo.userHandle.getIdentifier() != defaultPaymentInfo.userId) {
                            appInfo.isDefault = false;
                        } else {
                            appInfo.isDefault = service.getComponent().equals(defaultPaymentInfo.componentName);
                        }
                        // If more than one entry matches, the last one in the loop wins.
                        if (appInfo.isDefault) {
                            defaultApp = appInfo;
                        }
                        appInfo.componentName = service.getComponent();
                        appInfo.isOnHost = service.isOnHost();
                        try {
                            String clsName = appInfo.componentName.getPackageName();
                            // Flag 128 is PackageManager.GET_META_DATA.
                            ApplicationInfo info = pm.getApplicationInfo(clsName, 128);
                            appInfo.mAPPName = pm.getApplicationLabel(info).toString();
                            Drawable appBanner2 = service.loadBanner(pm);
                            appInfo.banner = appBanner2;
                            // An intrinsic width of -1 means the drawable has no intrinsic size,
                            // so it is dropped. The code then falls back to the app icon, and
                            // after that to the system default app icon.
                            if (appBanner2 != null && appBanner2.getIntrinsicWidth() == -1) {
                                WirelessLogUtils.logDebugIfEnabled(TAG, "getPaymentAppInfos getIntrinsicWidth: -1");
                                appInfo.banner = null;
                            }
                            if (appInfo.banner == null) {
                                appInfo.banner = pm.getApplicationIcon(info);
                            }
                            if (appInfo.banner == null) {
                                appInfo.banner = this.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                            }
                            appInfo.packageName = clsName;
                        } catch (Exception Ex) {
                            WirelessLogUtils.logDebugIfEnabled(TAG, "getPaymentAppInfos Exception: " + Ex);
                        }
                        paymentAppInfos.add(appInfo);
                    }
                    appInfos.addAll(paymentAppInfos);
                }
            }
        }
        // The fields are swapped only after the whole list is built, and then listeners are told.
        this.mAppInfos = appInfos;
        this.mDefaultAppInfo = defaultApp;
        makeCallbacks();
    }

    /**
     * Uses the user id this process runs as, not the foreground user.
     */
    public void setDefaultPaymentApp(ComponentName componentName) {
        setDefaultPaymentApp(componentName, UserHandle.myUserId());
    }

    /**
     * Writes the component for the profile whose id matches userId and clears the key on every
     * other enabled profile. A null componentName clears all of them. If userId is not an enabled
     * profile, every profile is cleared.
     */
    public void setDefaultPaymentApp(ComponentName componentName, int userId) {
        UserManager mUserManager = this.mContext.createContextAsUser(UserHandle.of(ActivityManager.getCurrentUser()), 0).getSystemService(UserManager.class);
        List<UserHandle> profiles = mUserManager.getEnabledProfiles();
        for (UserHandle profile : profiles) {
            if (profile.getIdentifier() == userId) {
                Settings.Secure.putStringForUser(this.mContext.getContentResolver(), "nfc_payment_default_component", componentName != null ? componentName.flattenToString() : null, profile.getIdentifier());
            } else {
                Settings.Secure.putStringForUser(this.mContext.getContentResolver(), "nfc_payment_default_component", null, profile.getIdentifier());
            }
        }
    }
}
