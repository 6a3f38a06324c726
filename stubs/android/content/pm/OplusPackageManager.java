// Stand-in for the vendor's package-manager extension: the permission firewall state from its system property.
package android.content.pm;

import android.os.SystemProperties;

public class OplusPackageManager {

    /** The firewall is closed when the permission-control property is switched off. */
    public boolean isClosedSuperFirewall() {
        return !SystemProperties.getBoolean("persist.sys.permission.enable", true);
    }
}
