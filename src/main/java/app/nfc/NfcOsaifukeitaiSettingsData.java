/*
 * Reads and writes the NFC settings shown for Osaifu-Keitai (Android Beam, reader/writer P2P mode
 * and the CLF lock) by combining the platform NfcAdapter, the FeliCa adapters and a
 * FelicaLockAdapter. When NfcUtils yields no NfcAdapter, the object runs in dummy mode: Beam and
 * RW P2P values then come from, and go to, the default shared preferences. The constructor starts
 * the lock-service bind, so lock queries give a real answer only after binding completes. release
 * should be called when done to unbind.
 */
package app.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;

import com.felicanetworks.felica.FelicaAdapter;
import com.felicanetworks.felicaextra.FelicaAdapterExtra;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.utils.NfcUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class NfcOsaifukeitaiSettingsData {

    private Context context = null;

    private NfcAdapter nfcAdapter = null;
    private FelicaLockAdapter felicaLockAdapter = null;
    private FelicaAdapter felicaAdapter = null;
    private FelicaAdapterExtra felicaAdapterExtra = null;
    /**
     * Fixed in the constructor. It is true exactly when no NfcAdapter was obtained.
     */
    private boolean dummyMode = false;

    public NfcOsaifukeitaiSettingsData(Context context) {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S]NfcOsaifukeitaiSettingsData (" + context.getClass().getName() + ")");
        this.context = context;
        nfcAdapter = NfcUtils.getNfcAdapter(context);

        if (nfcAdapter == null) {
            dummyMode = true;
        }
        // Created in both modes, so lock status and the connection state are queried the same way
        // with or without an NfcAdapter.
        felicaLockAdapter = new FelicaLockAdapter(context);

        felicaAdapter = FelicaAdapter.getDefaultAdapter(context);
        felicaAdapterExtra = FelicaAdapterExtra.get(felicaAdapter);
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E]NfcOsaifukeitaiSettingsData");
    }

    public boolean getABeamStatus() {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] getABeamStatus ");

        boolean blResult = true;

        if (dummyMode) {
            // An absent key reads as true, so a fresh dummy install reports Beam as on.
            blResult = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ABeamStatus", true);
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getABeamStatus (Dummy : " + blResult + ")");
            return blResult;
        }
        if (nfcAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "mNfcAdapter is Null\n");
            return false;
        }
        blResult = false;
        // Beam counts as on only if the feature option allows it and the platform also reports
        // NDEF push enabled.
        if (FeatureOption.isSupportAndroidBeam() && nfcAdapter.isNdefPushEnabled()) {
            blResult = true;
        }
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getABeamStatus (" + blResult + ")");
        return blResult;
    }

    public int getClfLockStatus() {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] getCLFLockStatus");

        // Passes through the adapter's 1, 0 or -1 unchanged; -1 means the lock service is unbound
        // or the call failed.
        int nResult = felicaLockAdapter.getClfLockStatus();

        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getCLFLockStatus (" + nResult + ")");
        return nResult;
    }

    public int getRwP2pStatus() {
        int nResult = 11;
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] getRWP2pStatus ");

        if (dummyMode) {
            // A stored true maps to 13 and a stored false to 11; an absent key reads as true,
            // giving 13.
            nResult = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RWP2pStatus", true)) ? 13 : 11;
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getRWP2pStatus (Dummy : " + nResult + ")");
            return nResult;
        }

        if (nfcAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "mNfcAdapter is Null\n");
            return 11;
        }

        // In real mode the value comes straight from FelicaAdapterExtra with no remapping.
        nResult = felicaAdapterExtra.getAdapterRwP2pState();
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getRWP2pStatus (" + nResult + ")");
        return nResult;
    }

    public boolean isNfcLocked() {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] isNfcLoked ");
        // Only status 1 means locked. Both 0 and -1 give false, so an unbound lock service reads
        // as unlocked.
        boolean blResult = getClfLockStatus() > 0;
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] isNfcLoked (" + blResult + ")");
        return blResult;
    }

    public boolean isFelicaLockConnected() {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG,"[S] isFelicaLockConnected");

        // Reports only whether the binder has arrived, not the lock state.
        boolean ret = felicaLockAdapter.isConnected();

        WirelessLogUtils.logDebugIfEnabled(_TAG,"[E] isFelicaLockConnected ret = " + ret);
        return ret;
    }

    public void release() {
        if (felicaLockAdapter != null ) {
            felicaLockAdapter.release();
        }
    }

    public boolean setRwP2pStatus(boolean on) {
        String _TAG = "WS_NFC_NfcOsaifukeitaiSettingsData";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] setRWP2pStatus ( " + on + ")");

        // Uses commit rather than apply, so the value is on disk and visible to getRwP2pStatus
        // before this returns true.
        if (dummyMode) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("RWP2pStatus", on);
            editor.commit();
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] setRWP2pStatus (Dummy)");
            return true;
        }

        if (nfcAdapter == null) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "mNfcAdapter is Null\n");
            return false;
        }

        // The returned flag is whatever FelicaAdapterExtra reports; no state is cached here.
        boolean result = felicaAdapterExtra.setRwP2pMode(on);

        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] setRWP2pStatus");
        return result;
    }
}
