/*
 * Builds and drives a settings screen with an NFC lock switch, a reader-writer/P2P switch, a Beam
 * entry, a remote lock entry and a payment entry, all backed by an NfcOsaifukeitaiSettingsData
 * instance. onCreate inflates the preferences, wires the listeners and creates the lock manager.
 * onResume registers an adapter-state receiver and posts message 1, which the handler re-posts
 * every 100 ms until the manager reports its lock service connected, and then calls refresh.
 * refresh reads the lock and P2P status from the manager and sets each preference's checked,
 * enabled and summary state from them. Lock and remote-lock changes go to external activities
 * started for a result, and onActivityResult re-reads state or opens the next screen; most
 * callbacks catch and log all exceptions instead of letting them escape.
 */
package app.nfc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.preference.Preference;

import com.android.settings.SettingsActivity;
import com.android.settings.SettingsPreferenceFragment;
import com.android.settings.nfc.AndroidBeam;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.ApPreferenceRes;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.NfcUtils;

/**
 * Implements both listener interfaces itself: onPreferenceChange handles the two switches and
 * onPreferenceClick handles the remote lock and Beam entries, while the payment entry uses its own
 * lambda.
 */
public class OsaifuNfcSettingsFragment extends SettingsPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Matches only NfcAdapter.ACTION_ADAPTER_STATE_CHANGED; it is created in onCreate and used by
     * onResume to register stateReceiver.
     */
    private IntentFilter adapterStateFilter;
    /**
     * Set in onCreate only when an adapter exists, and used as the Context for receiver
     * registration, string lookups and starting activities; it stays null when the adapter is
     * missing.
     */
    private Context activity;
    /**
     * Source and sink of all lock, P2P and Beam state; it is created as the last step of onCreate,
     * after the adapter check, and released in onDestroy.
     */
    private NfcOsaifukeitaiSettingsData nfcLockManager;
    /**
     * Null means the device has no NFC adapter; onResume and onPause check it first and skip all
     * receiver work.
     */
    private NfcAdapter nfcAdapter;
    private COUISwitchPreference nfcLockPreference, rwP2pPreference;
    private COUIJumpPreference androidBeamPreference, remoteLockPreference, paymentPreference;

    /**
     * Refreshes the screen when the adapter turns on or off, so the switches reflect the new
     * state.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = "WS_NFC_OsaifuNfcSettings";
            String action = intent.getAction();
            StringBuilder sb = new StringBuilder();
            sb.append("onReceive : action = ");
            sb.append(action);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
            if ("android.nfc.action.ADAPTER_STATE_CHANGED".equals(action)) {
                // A missing state extra defaults to 1, which takes the refresh path below.
                int state = IntentUtils.getIntExtra(intent, NfcAdapter.EXTRA_ADAPTER_STATE, 1);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("onReceive : state = ");
                sb2.append(state);
                WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
                // 3 and 1 are NfcAdapter.STATE_ON and STATE_OFF; the turning-on and turning-off
                // states are ignored.
                if (state == 3 || state == 1) {
                    refresh();
                }
            }
            WirelessLogUtils.logDebugIfEnabled(tag, "[E] onReceive");
        }
    };

    // Message 1 polls every 100 ms until the lock service is connected, then refreshes the screen.
    Handler handler = new Handler() {
        // Only message 1 has a branch; any other message is logged and dropped.
        @Override
        public void handleMessage(Message msg) {
            String tag = "WS_NFC_OsaifuNfcSettings";
            WirelessLogUtils.logDebugIfEnabled(tag, "[S] handleMessage()");
            try {
                switch (msg.what) {
                    case 1:
                        // While not connected, each pass re-posts the poll, and it stops once
                        // refresh runs or the activity is gone or finishing. For example, if the
                        // service connects after about 250 ms, the checks near 0, 100 and 200 ms
                        // fail and the one near 300 ms refreshes.
                        if (nfcLockManager.isFelicaLockConnected()) {
                            refresh();
                        } else {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                OsaifuNfcSettingsFragment.this.sendMessageDelayed(1, 100L);
                            }
                        }
                        break;
                    default:
                        WirelessLogUtils.logDebugIfEnabled(tag, "Unknown message received");
                        break;
                }
            } catch (NullPointerException ne) {
                StringBuilder sb = new StringBuilder();
                sb.append("[*] Handler : NullPointerException : ");
                sb.append(ne);
                WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
            } catch (Exception e) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[*] Handler : Exception : ");
                sb2.append(e);
                WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
            }
            WirelessLogUtils.logDebugIfEnabled(tag, "[E] handleMessage()");
        }
    };

    /**
     * The remote-lock feature flag chooses between the two title strings, matching the lock switch
     * title that onCreate sets under the same flag.
     */
    @Override
    protected String getTitle() {
        return getString(FeatureOption.isNfcRemoteLock()
                ? StringRes.osaifu_settings_title_remote_lock : StringRes.osaifu_settings_title);
    }

    /**
     * Pulls every value from nfcLockManager and pushes it into the five preferences; it never
     * writes back to the manager, so it can run any number of times.
     */
    private void refresh() {
        String tag = "WS_NFC_OsaifuNfcSettings";
        WirelessLogUtils.logDebugIfEnabled(tag, "[S] refresh");
        try {
            int intClfLock = nfcLockManager.getClfLockStatus();
            boolean isClfLocked = nfcLockManager.isNfcLocked();
            StringBuilder sb = new StringBuilder();
            sb.append("refresh:clf_lock= ");
            sb.append(intClfLock);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("refresh:isClfLocked= ");
            sb2.append(isClfLocked);
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
            // The switch follows isNfcLocked, while the summary is chosen separately from
            // getClfLockStatus: only a status of 1 shows the locked text.
            nfcLockPreference.setChecked(isClfLocked);
            nfcLockPreference.setSummary(intClfLock == 1
                    ? StringRes.nfc_lock_summary_locked : StringRes.nfc_lock_summary_unlocked);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("refresh:getRwP2pStatus= ");
            sb3.append(nfcLockManager.getRwP2pStatus());
            WirelessLogUtils.logDebugIfEnabled(tag, sb3.toString());
            // P2P shows on only when unlocked and the status is 13; for example, locked with
            // status 13 gives a switch that is unchecked and disabled.
            boolean checked = !isClfLocked && nfcLockManager.getRwP2pStatus() == 13;
            rwP2pPreference.setEnabled(!isClfLocked);
            rwP2pPreference.setChecked(checked);
            rwP2pPreference.setSummary(StringRes.rw_p2p_summary);
            StringBuilder sb4 = new StringBuilder();
            sb4.append("refresh:getAndroidBeamStatus= ");
            sb4.append(nfcLockManager.getABeamStatus());
            WirelessLogUtils.logDebugIfEnabled(tag, sb4.toString());
            boolean abeam_enabled = true;
            // Beam uses the same rule as the P2P switch, so it is available only when unlocked
            // with P2P status 13.
            if (isClfLocked || nfcLockManager.getRwP2pStatus() != 13) {
                abeam_enabled = false;
            }

            androidBeamPreference.setEnabled(abeam_enabled);
            // A disabled Beam entry always reads off whatever getABeamStatus returns; only when
            // the entry is enabled does that status pick on or off.
            androidBeamPreference.setStatusText1(activity.getString(abeam_enabled ?
                    (nfcLockManager.getABeamStatus() ?
                    StringRes.android_beam_status_on : StringRes.android_beam_status_off)
                    : StringRes.android_beam_status_off));
            // Locking also disables the remote lock and payment entries.
            remoteLockPreference.setEnabled(!isClfLocked);
            paymentPreference.setEnabled(!isClfLocked);
        }catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] refresh : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] refresh : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
        }
        WirelessLogUtils.logDebugIfEnabled(tag, "[E] refresh");
    }

    /**
     * Posts the message to handler at once; any failure is logged and swallowed, so callers get no
     * signal.
     */
    public void sendMessage(int msgWhat) {
        try {
            handler.sendMessage(handler.obtainMessage(msgWhat));
        } catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] sendMsg : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_OsaifuNfcSettings", sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] sendMsg : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_OsaifuNfcSettings", sb2.toString());
        }
    }

    /**
     * The handler uses this to re-post its poll; msgDelay is in milliseconds.
     */
    public void sendMessageDelayed(int msgWhat, long msgDelay) {
        try {
            handler.sendMessageDelayed(handler.obtainMessage(msgWhat), msgDelay);
        } catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] sendMsgDelayed : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_OsaifuNfcSettings", sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] sendMsgDelayed : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled("WS_NFC_OsaifuNfcSettings", sb2.toString());
        }
    }

    /**
     * 4096 is the code used for the lock activity and 8192 the one for the password screen; other
     * codes, including 1 used for the locker activity launched below, take no branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String tag = "WS_NFC_OsaifuNfcSettings";
        StringBuilder sb = new StringBuilder();
        sb.append("[S]onActivityResult ( ");
        sb.append(resultCode);
        sb.append(")");
        WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
        try {
            if (requestCode == 4096) {
                // Any result other than 0 (Activity.RESULT_CANCELED) means the lock state may have
                // changed, so the screen is re-read; a cancel leaves it as is.
                if (resultCode != 0) {
                    refresh();
                }
            } else if (requestCode == 8192) {
                // Only result 1 from the password screen opens the locker activity; any other
                // result ends the flow.
                if (resultCode == 1) {
                    Intent us_intent2 = new Intent();
                    us_intent2.setClassName("jp.softbank.mb.flcrlap", "jp.softbank.mb.flcrlap.FelicaLockerActivity");
                    CommonUtils.startFragmentForResultSafely(this, us_intent2, 1);
                }
            }
        } catch (NullPointerException ne) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("[*] onActivityResult : NullPointerException : ");
            sb3.append(ne);
            WirelessLogUtils.logDebugIfEnabled(tag, sb3.toString());
        } catch (Exception e) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("[*] onActivityResult : Exception : ");
            sb4.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb4.toString());
        }
        WirelessLogUtils.logDebugIfEnabled(tag, "[E]onActivityResult ()");
    }

    /**
     * With no adapter the activity is finished and every field stays null; otherwise the
     * preferences are inflated and wired before the lock manager is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String tag = "WS_NFC_OsaifuNfcSettings";
        WirelessLogUtils.logDebugIfEnabled(tag, "[S] onCreate");
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        nfcAdapter = NfcUtils.getNfcAdapter(activity);
        // Later callbacks rely on nfcAdapter staying null here to skip their work.
        if (nfcAdapter == null) {
            activity.finish();
        } else {
            addPreferencesFromResource(ApPreferenceRes.osaifu_nfc_settings);
            COUIPreferenceCategory sf_category = (COUIPreferenceCategory) findPreference("nfc_felica_category");
            nfcLockPreference = (COUISwitchPreference) findPreference("oplus_osaifu_nfc_switch");
            rwP2pPreference = (COUISwitchPreference) findPreference("oplus_osaifu_p2p_switch");
            androidBeamPreference = (COUIJumpPreference) findPreference("oplus_osaifu_toggle_android_beam");
            if (androidBeamPreference != null) {
                androidBeamPreference.setOnPreferenceClickListener(this);
            }
            // When the feature is unsupported the Beam entry is removed from the category, after
            // its click listener has already been set.
            if (!FeatureOption.isSupportAndroidBeam() && sf_category != null) {
                sf_category.removePreference(androidBeamPreference);
            }
            remoteLockPreference = (COUIJumpPreference) findPreference("nfc_osaifu_remote_lock_settings");

            // With the remote-lock feature the lock switch gets the remote-lock title and the
            // entry is wired; without it the entry is removed from the category.
            if (sf_category != null) {
                if (FeatureOption.isNfcRemoteLock()) {
                    nfcLockPreference.setTitle(getString(StringRes.nfc_lock_title_remote_lock));
                    if (remoteLockPreference != null) {
                        remoteLockPreference.setOnPreferenceClickListener(this);
                    }
                } else {
                    sf_category.removePreference(remoteLockPreference);
                }
            }

            // These two switches are used without null checks, so the layout must define both.
            nfcLockPreference.setOnPreferenceChangeListener(this);
            rwP2pPreference.setOnPreferenceChangeListener(this);
            // Payment is enabled only when Beam is supported and NDEF push is on; for example, a
            // device without Beam support gets a disabled payment entry whatever its NDEF state.
            boolean isSupportedNdefPush = FeatureOption.isSupportAndroidBeam()
                    && nfcAdapter.isNdefPushEnabled();
            StringBuilder sb = new StringBuilder();
            sb.append("isNdefPushEnabled: ");
            sb.append(isSupportedNdefPush);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
            this.activity = activity;
            paymentPreference = (COUIJumpPreference) findPreference("nfc_osaifu_payment");
            if (paymentPreference != null) {
                // Opens the payment settings activity by explicit class with a title extra, then
                // clears the transition animation; returning true marks the click handled.
                paymentPreference.setOnPreferenceClickListener(preference -> {
                    Intent us_intent = new Intent();
                    us_intent.setAction("android.settings.NFC_PAYMENT_SETTINGS");
                    us_intent.setClassName("com.oplus.wirelesssettings",
                            "com.android.settings.Settings$PaymentSettingsActivity");
                    us_intent.putExtra("navigate_title_text", this.activity.getString(StringRes.nfc_payment_title));

                    CommonUtils.startActivitySafely(this.activity, us_intent);
                    if(getActivity() != null){
                        getActivity().overridePendingTransition(0, 0);
                    }
                    return true;
                });
                paymentPreference.setEnabled(isSupportedNdefPush);
            }
            adapterStateFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            // Created last, so it exists only when the adapter exists and after all preferences
            // are resolved.
            nfcLockManager = new NfcOsaifukeitaiSettingsData(this.activity);
        }
    }

    /**
     * Releases the manager only if onCreate got far enough to create it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nfcLockManager != null) {
            nfcLockManager.release();
        }
    }

    /**
     * Undoes the registration made in onResume; skipping on a null adapter matches onResume, which
     * never registers in that case.
     */
    @Override
    public void onPause() {
        super.onPause();
        String tag = "WS_NFC_OsaifuNfcSettings";
        try {
            if (nfcAdapter == null) {
                return;
            }

            if (stateReceiver != null) {
                activity.unregisterReceiver(stateReceiver);
            }
        } catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] onPause : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] onPause : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
        }
        WirelessLogUtils.logDebugIfEnabled(tag, "[E] onPause");
    }

    /**
     * Handles only the two switches; the returned boolean decides whether the switch keeps the
     * user's new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String tag = "WS_NFC_OsaifuNfcSettings";
        WirelessLogUtils.logDebugIfEnabled(tag, "[S] onPreferenceChange");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("refresh:getRwP2pStatus= ");
            sb.append(nfcLockManager.getRwP2pStatus());
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("refresh:getAndroidBeamStatus= ");
            sb2.append(nfcLockManager.getABeamStatus());
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
            // newValue is ignored and the manager's current status is inverted instead, so status
            // 13 turns P2P off and any other status turns it on.
            if (preference == rwP2pPreference) {
                WirelessLogUtils.logDebugIfEnabled(tag, "[*] onPreferenceChange : preference = mRwP2p");
                if (nfcLockManager.getRwP2pStatus() == 13) {
                    nfcLockManager.setRwP2pStatus(false);
                } else {
                    nfcLockManager.setRwP2pStatus(true);
                }
            }
            // Launches the lock activity by explicit class; its result comes back to
            // onActivityResult with request code 4096.
            if (preference == nfcLockPreference) {
                WirelessLogUtils.logDebugIfEnabled(tag, "[*] onPreferenceChange : preference = mNfclock");
                Intent us_intent = new Intent();

                String appPackage = "jp.co.gartalin.felicalock";

                us_intent.setClassName(appPackage, "jp.co.gartalin.felicalock.FelicaLockActivity");

                // The lock screen's result decides the switch state, so the change is not applied here.
                CommonUtils.startFragmentForResultSafely(this, us_intent, 4096);
                return false;
            }
        } catch (NullPointerException ne2) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("[*] onPreferenceChange : NullPointerException : ");
            sb4.append(ne2);
            WirelessLogUtils.logDebugIfEnabled(tag, sb4.toString());
        } catch (Exception e) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append("[*] onPreferenceChange : Exception : ");
            sb5.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb5.toString());
        }
        WirelessLogUtils.logDebugIfEnabled(tag, "[E] onPreferenceChange");
        // Reached for the P2P switch and after any caught exception, so the switch keeps the
        // user's value; refresh is not called here.
        return true;
    }

    /**
     * Handles clicks on the remote lock and Beam entries; the payment entry has its own listener.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String tag = "WS_NFC_OsaifuNfcSettings";
        try {
            if (preference == remoteLockPreference) {
                WirelessLogUtils.logDebugIfEnabled(tag, "[*] onPreferenceClick : preference = mRemoteLock");
                Intent us_intent = new Intent();
                us_intent.setClassName("jp.softbank.mb.passwordmanager",
                        "jp.softbank.mb.passwordmanager.Pwdmanager");
                // Two extras go to the password screen, whose result comes back with request code
                // 8192; returning false leaves the click unhandled.
                us_intent.putExtra("FuncCode", 1);
                us_intent.putExtra("ResultString", "FelicaLock");
                CommonUtils.startFragmentForResultSafely(this, us_intent, 8192);
                return false;
            } else if (preference == androidBeamPreference) {
                Intent beamIntent = new Intent();
                beamIntent.setClass(activity, SettingsActivity.class);
                beamIntent.putExtra(":settings:show_fragment", AndroidBeam.class.getName());
                beamIntent.putExtra("navigate_title_text", getString(StringRes.android_beam_title));
                CommonUtils.startActivitySafely(activity, beamIntent);
                return true;
            }
        } catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] onPreferenceClick : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] onPreferenceClick : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
        }
        // Also the result for any other preference and after a caught exception.
        return true;
    }

    /**
     * Registers the receiver first, then posts message 1 so the handler starts polling for the
     * lock service; each resume starts a new poll and leads to a new refresh.
     */
    @Override
    public void onResume() {
        String tag = "WS_NFC_OsaifuNfcSettings";
        WirelessLogUtils.logDebugIfEnabled(tag, "[S] onResume");
        super.onResume();
        try {
            if (nfcAdapter == null) {
                return;
            }
            // Paired with the unregister in onPause.
            activity.registerReceiver(stateReceiver, adapterStateFilter);
            sendMessage(1);
        } catch (NullPointerException ne) {
            StringBuilder sb = new StringBuilder();
            sb.append("[*] onResume : NullPointerException : ");
            sb.append(ne);
            WirelessLogUtils.logDebugIfEnabled(tag, sb.toString());
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("[*] onResume : Exception : ");
            sb2.append(e);
            WirelessLogUtils.logDebugIfEnabled(tag, sb2.toString());
        }
        WirelessLogUtils.logDebugIfEnabled(tag, "[E] onResume");
    }
}
