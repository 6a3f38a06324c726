/*
 * Lets a listener veto a pending AP band change by returning true.
 */
package com.android.settings.wifi.tether;

public interface OnApBandChangeListener {

    boolean interceptApBandChange(int apBand);
}
