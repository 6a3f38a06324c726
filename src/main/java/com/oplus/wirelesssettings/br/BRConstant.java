/*
 * Constants shared by the backup and restore plugins that place their settings file under a backup
 * root.
 */
package com.oplus.wirelesssettings.br;

public interface BRConstant {
    int TYPE_WIRELESS_SETTINGS = 980;
    String WIRELESS_SETTINGS_XML = "wireless_settings_backup.xml";
    String WIRELESS_FOLDER = "Setting/WirelessSettings";
}
