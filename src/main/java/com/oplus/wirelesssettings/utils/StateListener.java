/*
 * Callbacks for enabled state, reset, start and stop, and scan-state changes.
 */
package com.oplus.wirelesssettings.utils;

public interface StateListener {
    public void onEnabled(boolean enabled);

    public void onReset();

    public void onStart();

    public void onStop();

    public void onScanChanged(boolean scanning);
}
