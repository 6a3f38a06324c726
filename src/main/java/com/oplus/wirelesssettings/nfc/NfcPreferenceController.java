/*
 * Drives the NFC on/off switch preference. The switch state is read from the default NfcAdapter,
 * and each user toggle goes first to the registered listeners, then to a statistics report, then
 * to an NfcEnabler. The enabler is created in displayPreference and is paused and resumed through
 * the lifecycle the constructor registers on, so setChecked needs displayPreference to have run
 * first.
 */
package com.oplus.wirelesssettings.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.preference.PreferenceScreen;

import com.android.settings.core.TogglePreferenceController;
import com.android.settings.nfc.NfcEnabler;
import com.android.settingslib.core.lifecycle.Lifecycle;
import com.android.settingslib.core.lifecycle.LifecycleObserver;
import com.android.settingslib.core.lifecycle.events.OnPause;
import com.android.settingslib.core.lifecycle.events.OnResume;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.wirelesssettings.UserActionStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NfcPreferenceController extends TogglePreferenceController implements LifecycleObserver, OnResume, OnPause {

    /**
     * Called on every user toggle with the requested state, before the enabler acts on it.
     */
    public interface OnNfcPreferenceClickListener {
        void onNfcPreferenceClick(boolean isChecked);
    }

    private NfcEnabler enabler;
    private final NfcAdapter nfcAdapter;
    /**
     * Listeners are notified in the order they were added. Adding the same listener twice notifies
     * it twice, and remove drops only one of those entries.
     */
    private ArrayList<OnNfcPreferenceClickListener> listeners = new ArrayList<>();

    public NfcPreferenceController(Context context, Lifecycle lifecycle) {
        super(context, "nfc_switch");
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (lifecycle != null) {
            // With a null lifecycle, onResume and onPause are never driven by this registration,
            // so the enabler is never resumed or paused from here.
            lifecycle.addObserver(this);
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // Because isAvailable returns true in this class, the enabler is always built here. The
        // null branch leaves onResume and onPause as no-ops.
        if (!isAvailable()) {
            enabler = null;
            return;
        }
        final COUISwitchPreference pref = screen.findPreference("nfc_switch");

        enabler = new NfcEnabler(mContext, pref);
    }

    public NfcEnabler getEnabler(){
        return enabler;
    }

    void notifyListeners(boolean isChecked) {
        for (OnNfcPreferenceClickListener listener : listeners) {
            listener.onNfcPreferenceClick(isChecked);
        }
    }

    public void addListener(OnNfcPreferenceClickListener listener) {
        listeners.add(listener);
    }
    public void removeListener(OnNfcPreferenceClickListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return nfcAdapter.isEnabled();
    }
    @Override
    public void onPause() {
        if (enabler != null) {
            enabler.pause();
        }
    }

    @Override
    public void onResume() {
        if (enabler != null) {
            enabler.resume();
        }
    }

    @Override
    public boolean setChecked(boolean isChecked) {
        // Listeners see the new value before the statistics event and before the enabler changes
        // the NFC state.
        notifyListeners(isChecked);
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("nfc_switch", isChecked ? "1" : "0");
        UserActionStatistics.reportCommonEvent(mContext, "2010202", 201020301, mapData);
        // The enabler is only set after displayPreference has run.
        enabler.onUserClick(isChecked);
        return true;
    }
}
