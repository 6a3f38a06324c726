package com.oplus.wirelesssettings;

/**
 * Preference screen id of the setup-wizard Wi-Fi page.
 */
public final class OplusWirelessSettingsApIds {
    public static final int pageSetupWizardSettings = R.xml.wifi_setup_wizard_settings;
}
