/*
 * Gates an action behind device authentication for a fragment or an activity and reports the
 * outcome through Callback. authenticate reports success without a prompt when the device has no
 * secure lock. Otherwise it builds a BiometricPrompt on the main executor and marks authentication
 * as running until an error or success callback clears it. The constructor registers the manager
 * as a lifecycle observer. Between ON_START and ON_STOP it hides the authentication dialog on the
 * system close-dialogs broadcast and cancels a running authentication when a
 * SettingsPreferenceFragment reports a multi-window change.
 */
package com.oplus.wirelesssettings.biometric;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ServiceManager;
import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.internal.statusbar.IStatusBarService;
import com.android.settings.SettingsPreferenceFragment;
import com.oplus.wirelesssettings.HighlightableFragment;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.concurrent.Executor;

public class BiometricPromptManager implements LifecycleObserver, HighlightableFragment.MultiWindowModeChangedListener {
    private static final String TAG = "WS_" + BiometricPromptManager.class.getSimpleName();
    private final Context context;
    /**
     * Only one of fragment and activity is set, by whichever constructor was used;
     * createBiometricPrompt prefers fragment.
     */
    private Fragment fragment = null;
    private FragmentActivity activity = null;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Read from the broadcast receiver and the multi-window callback. It is true only from a
     * started authenticate() until an error or a success; a failed attempt leaves it true.
     */
    private volatile boolean authRunning = false;
    private final Callback callback;

    /**
     * Both methods default to no-ops so callers implement only what they need; onError receives
     * either the prompt's error text or "auth_failed" for a rejected attempt.
     */
    public interface Callback {
        default void onSuccess() {
        }

        default void onError(CharSequence error) {
        }
    }

    public BiometricPromptManager(Context context, Fragment fragment, Callback listener) {
        this.context = context;
        this.callback = listener;
        this.fragment = fragment;
        // Observing from construction ties onStart and onStop to the owner; if the owner is
        // already started, the lifecycle library delivers ON_START right away, keeping receiver
        // registration and unregistration paired.
        fragment.getLifecycle().addObserver(this);
    }
    public BiometricPromptManager(Context context, FragmentActivity activity, Callback listener) {
        this.context = context;
        this.callback = listener;
        this.activity = activity;
        activity.getLifecycle().addObserver(this);
    }

    private BiometricPrompt createBiometricPrompt(Executor executor) {
        // Callbacks arrive on the executor passed in, the main executor from authenticate, and
        // forward to the caller's Callback.
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                WirelessLogUtils.logError(TAG,
                        "onAuthenticationError " + errorCode + ", string = " + errString);
                BiometricPromptManager.this.callback.onError(errString);
                authRunning = false;
            }
            // A failed attempt is reported to the caller as "auth_failed". The prompt stays open for
            // another try, so the running state stays too.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                WirelessLogUtils.logError(TAG, "onAuthenticationFailed");
                BiometricPromptManager.this.callback.onError("auth_failed");
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                WirelessLogUtils.logDebugIfEnabled(TAG, "onAuthenticationSucceeded");
                BiometricPromptManager.this.callback.onSuccess();
                authRunning = false;
            }
        };

        // Stays null if neither owner is set; authenticate then shows nothing and leaves
        // authRunning false.
        BiometricPrompt biometricPrompt = null;
        if (fragment != null) {
            biometricPrompt = new BiometricPrompt(fragment, executor, callback);
        } else if (activity != null) {
            biometricPrompt = new BiometricPrompt(activity, executor, callback);
        }
        return biometricPrompt;
    }

    private BiometricPrompt.PromptInfo createPromptInfo() {
        // Allowing the device credential lets the user fall back to PIN, pattern or password, and
        // turning confirmation off lets a passive biometric such as face succeed without an extra
        // tap.
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(StringRes.biometric_prompt_title))
                .setDeviceCredentialAllowed(true)
                .setConfirmationRequired(false)
                .build();

    }

    /**
     * Hides the system authentication dialog while authenticating when system dialogs are closed.
     */
    public final BroadcastReceiver closeDialogReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context,
                                      Intent intent) {
                    final String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            // A close broadcast outside a running authentication is ignored, so
                            // the status bar is not touched.
                            if (!authRunning) {
                                break;
                            }
                            hideStatusBarDialog();
                            break;
                    }
                }
            };

    /**
     * Goes straight to the status bar service; any exception from the call is logged and dropped
     * so the receiver does not fail.
     */
    private void hideStatusBarDialog() {
        IStatusBarService statusBarService = IStatusBarService.Stub.asInterface(
                ServiceManager.getService(Context.STATUS_BAR_SERVICE));
        try {
            statusBarService.hideAuthenticationDialog(0L);
        } catch (Exception e) {
            WirelessLogUtils.logError(TAG, "hide dialog exception " + e);
        }
    }

    @Override
    public void onMultiWindowModeChanged2(boolean isInMultiWindowMode) {
        // The prompt is cancelled on a window-mode change only while authentication is running.
        if (!authRunning) {
            return;
        }
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
    }

    public void authenticate() {
        // A null KeyguardManager counts as not secure.
        boolean isDeviceSecure = false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.isDeviceSecure()) {
            isDeviceSecure = true;
        }
        if (!isDeviceSecure) {
            // Directly execute subsequent actions
            callback.onSuccess();
            return;
        }

        // The prompt and its info are built on the first secure call and reused by later ones.
        if (biometricPrompt == null) {
            biometricPrompt = createBiometricPrompt(context.getMainExecutor());
        }
        if (promptInfo == null) {
            promptInfo = createPromptInfo();
        }
        if (biometricPrompt != null) {
            biometricPrompt.authenticate(promptInfo);
            // Set only when a prompt exists, so the broadcast and multi-window handlers act only
            // after a prompt was actually requested.
            authRunning = true;
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStart");
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the owner's context; each onStop must follow an onStart, as
        // unregisterReceiver throws for a receiver that is not registered.
        context.registerReceiver(closeDialogReceiver, filter);
        // Only a SettingsPreferenceFragment owner supplies the multi-window callback; activity
        // owners get no cancellation on a mode change.
        if (fragment instanceof SettingsPreferenceFragment) {
            ((SettingsPreferenceFragment) fragment).setMultiWindowModeChangedListener(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        WirelessLogUtils.logDebugIfEnabled(TAG, "onStop");
        context.unregisterReceiver(closeDialogReceiver);
        if (fragment instanceof SettingsPreferenceFragment) {
            ((SettingsPreferenceFragment) fragment).setMultiWindowModeChangedListener(null);
        }
    }

}
