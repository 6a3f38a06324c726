package com.oplus.wirelesssettings.utils;

/**
 * Notified when an operation is refused (onFail), cannot be completed (onFailure) or succeeds.
 */
public interface ResultCallback {
    public void onFail();

    public void onFailure();

    public void onSuccess();
}
