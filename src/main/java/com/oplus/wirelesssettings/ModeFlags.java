package com.oplus.wirelesssettings;

/**
 * Both checks return false, so nothing reports enabled or restricted.
 */
public final class ModeFlags {
    public boolean isEnabled() {
        return false;
    }
    public boolean isRestricted() {
        return false;
    }
}
