/*
 * Holds compile-time integer ids for a default theme, two wizard themes and the fragment container
 * view.
 */
package com.oplus.wirelesssettings;

public final class ResourceIds {
    public static final int themeDefault = 2131689472;
    public static final int themeWizard = 2131689478;
    public static final int themeWizardAlt = 2131689479;
    public static final int FRAGMENT_CONTAINER = R.id.fragment_container;
}
