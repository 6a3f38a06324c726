package com.oplus.wirelesssettings;

/**
 * Each constant equals the number in its own name.
 */
public final class SmallResourceIds {
    /**
     * Assigned in the static block rather than in the declaration, so these are not compile-time
     * constants. Other classes read them at run time instead of inlining the value, and they
     * cannot be used as switch case labels.
     */
    public static final int ID_2131034114;
    public static final int ID_2131034115;
    public static final int ID_2131034117;
    public static final int ID_2131034134;

    /** Whether the airplane-mode toggle is offered on this device. */
    public static final int thirdResId = R.bool.airplane_mode_toggleable;
    /** True under the night UI mode. */
    public static final int fourthResId = R.bool.is_night_mode;

    static {
        ID_2131034114 = 2131034114;
        ID_2131034115 = 2131034115;
        ID_2131034117 = 2131034117;
        ID_2131034134 = 2131034134;
    }
}
