/*
 * Binds to the lock service in the jp.co.gartalin.felicalock package and caches its binder
 * interface, so callers can read the contactless front-end lock state. The constructor only starts
 * an asynchronous bind, and service stays null until onServiceConnected runs. Until then, and
 * again after onServiceDisconnected, isConnected is false and getClfLockStatus returns -1. release
 * undoes the bind. Each method logs and swallows exceptions instead of throwing.
 */
package app.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import jp.co.gartalin.felicalock.IFelicaLockService;

public class FelicaLockAdapter implements ServiceConnection {
    private Context context = null;
    /**
     * Written only by the connection callbacks and read by getClfLockStatus and isConnected.
     */
    IFelicaLockService service = null;

    public FelicaLockAdapter(Context ctx) {
        String _TAG = "WS_NFC_FelicaLockAdapter";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] FelicaLockAdapter");

        try {
            context = ctx;
            if (service == null) {
                synchronized (this) {
                    Intent intent = new Intent(IFelicaLockService.class.getName());
                    intent.setPackage("jp.co.gartalin.felicalock");
                    // BIND_AUTO_CREATE starts the service if needed; bindService returns at once
                    // and the binder arrives later through onServiceConnected.
                    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    WirelessLogUtils.logDebugIfEnabled(_TAG, "bindService to FelicaLockService");
                }
            }
        } catch (NullPointerException e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] FelicaLockAdapter : NullPointerException : " + e);
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] FelicaLockAdapter : Exception : " + e);
        }

        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] FelicaLockAdapter");
    }

    public int getClfLockStatus() {
        String _TAG = "WS_NFC_FelicaLockAdapter";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "[S] getFelicalockClfLockStatus");

        // -1 survives only when service is still null (caught as NullPointerException) or the
        // remote call throws. Otherwise state 1 maps to 1 and any other state, for example 2, maps
        // to 0.
        int nRet = -1;
        try {
            nRet = (service.getClfLockState() == 1) ?  0x01 : 0x00;
        } catch (NullPointerException e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] getFelicalockClfLockStatus : NullPointerException : " + e);
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] getFelicalockClfLockStatus : Exception : " + e);
        }

        WirelessLogUtils.logDebugIfEnabled(_TAG, "[E] getFelicalockClfLockStatus (" + nRet + ")");
        return nRet;
    }

    public boolean isConnected(){
        return (service != null);
    }

    public void release() {
        String _TAG = "WS_NFC_FelicaLockAdapter";
        // Unbinds whenever a context is held, connected or not. Any unbind exception is logged and swallowed.
        if (context != null) {
            try {
                context.unbindService(this);
            } catch (Exception e) {
                WirelessLogUtils.logDebugIfEnabled(_TAG,  "release Exception: " + e);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        String _TAG = "WS_NFC_FelicaLockAdapter";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "onServiceConnected  Binded");
        try {
            // asInterface wraps the raw binder as the AIDL interface, after which getClfLockStatus
            // can make remote calls.
            this.service = IFelicaLockService.Stub.asInterface(service);
        } catch (NullPointerException e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] onServiceConnected : NullPointerException : " + e);
        } catch (Exception e) {
            WirelessLogUtils.logDebugIfEnabled(_TAG, "[*] onServiceConnected : Exception : " + e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        String _TAG = "WS_NFC_FelicaLockAdapter";
        WirelessLogUtils.logDebugIfEnabled(_TAG, "onServiceDisconnected Unbinded");
        // Once cleared, isConnected reports false and lock queries fall back to -1 until the
        // service reconnects.
        service = null;
    }
}
