/*
 * Lets a listener veto a pending security type change by returning true.
 */
package com.android.settings.wifi.tether;

public interface OnSecurityChangeListener {

    boolean interceptSecurityChange(int securityType);
}
