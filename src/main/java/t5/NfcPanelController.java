/*
 * Keeps a CompoundButton and the NFC adapter in step in both directions. User flips go through
 * onCheckedChanged to switchNfc, which asks NfcUtils to toggle NFC. Adapter state broadcasts,
 * received between resume() and pause(), go through showState, which sets the switch under the
 * mUpdating guard so that its own changes are not taken as user input. mRegistered stops repeated
 * resume() or pause() calls from registering or unregistering twice.
 */
package t5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.widget.CompoundButton;

import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Drives the NFC panel's switch: it shows the adapter's state, and turning it turns NFC on or off.
 * While the adapter is between states the switch is locked, and apply() brings the adapter to
 * what the switch shows.
 */
public class NfcPanelController implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "WS_NFC_NfcPanelController";
    private final Context mContext;
    private final NfcAdapter mNfcAdapter;
    private final CompoundButton mSwitch;
    /**
     * Tells whether mReceiver is currently registered.
     */
    private boolean mRegistered;
    /**
     * True only while showState sets the switch, and onCheckedChanged ignores changes made during
     * that time.
     */
    private boolean mUpdating;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the state extra is shown as off.
                showState(intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
            }
        }
    };

    public NfcPanelController(Context context, NfcAdapter nfcAdapter, CompoundButton nfcSwitch) {
        mContext = context;
        mNfcAdapter = nfcAdapter;
        mSwitch = nfcSwitch;
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);
        }
    }

    public void resume() {
        // Shows the current state before listening, since no broadcast reached this receiver while
        // it was paused.
        showState(mNfcAdapter.isEnabled() ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
        if (!mRegistered) {
            mContext.registerReceiver(mReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED),
                    Context.RECEIVER_EXPORTED);
            mRegistered = true;
        }
    }

    public void pause() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    /** Brings the adapter to the switch's state when they differ. */
    public void apply() {
        // With a null switch there is nothing to apply.
        if (mSwitch != null && mSwitch.isChecked() != mNfcAdapter.isEnabled()) {
            switchNfc(mSwitch.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!mUpdating) {
            switchNfc(isChecked);
        }
    }

    private void switchNfc(boolean on) {
        // Nothing to do when the adapter already matches the requested state.
        if (on == mNfcAdapter.isEnabled()) {
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "switchNfc: " + on);
        // When NFC cannot be toggled, the switch is set back to the adapter's real state, which
        // undoes the user's flip.
        if (!NfcUtils.canToggleNfc()) {
            showState(mNfcAdapter.isEnabled() ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
            return;
        }
        NfcUtils.setNfcEnabled(on);
        // If the adapter reached the state at once, the switch shows it as settled. Otherwise it
        // shows the turning state, which keeps the switch disabled until a state broadcast
        // arrives.
        if (mNfcAdapter.isEnabled() == on) {
            showState(on ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF);
        } else {
            showState(on ? NfcAdapter.STATE_TURNING_ON : NfcAdapter.STATE_TURNING_OFF);
        }
    }

    private void showState(int state) {
        if (mSwitch == null) {
            return;
        }
        mUpdating = true;
        // Checked for ON and TURNING_ON, and enabled only in the two settled states. For example,
        // TURNING_OFF gives an unchecked, disabled switch.
        mSwitch.setChecked(state == NfcAdapter.STATE_ON || state == NfcAdapter.STATE_TURNING_ON);
        mSwitch.setEnabled(state == NfcAdapter.STATE_ON || state == NfcAdapter.STATE_OFF);
        mUpdating = false;
    }
}
