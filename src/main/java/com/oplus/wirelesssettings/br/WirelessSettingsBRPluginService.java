/*
 * Declares a plugin service subclass that adds no members to BRPluginService.
 */
package com.oplus.wirelesssettings.br;

import com.oplus.backup.sdk.component.BRPluginService;

public class WirelessSettingsBRPluginService extends BRPluginService {
}
