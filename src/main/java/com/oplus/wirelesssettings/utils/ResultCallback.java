package com.oplus.wirelesssettings.utils;

/**
 * Notified when an operation starts, fails or succeeds.
 */
public interface ResultCallback {
    public void onStart();

    public void onFailure();

    public void onSuccess();
}
