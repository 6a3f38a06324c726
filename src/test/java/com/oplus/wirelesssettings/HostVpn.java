package com.oplus.wirelesssettings;

import android.app.Application;
import android.net.InetAddresses;
import android.os.ServiceManager;
import android.security.LegacyVpnProfileStore;
import android.security.legacykeystore.ILegacyKeystore;
import android.security.legacykeystore.LegacyKeystoreStandIn;

import com.android.internal.net.VpnProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's VPN: the legacy keystore service that keeps the VPN profiles, which Robolectric does
 * not run, and a profile's numeric-address checks, which call libcore's Android-only
 * InetAddress.parseNumericAddress.
 */
public final class HostVpn {
    private HostVpn() {
    }

    /** The service is registered with the service manager when it is first looked up; each device (application) starts empty. */
    @Implements(value = LegacyVpnProfileStore.class, isInAndroidSdk = false)
    public static class ShadowProfileStore {
        private static Application sDevice;

        @Implementation
        protected static synchronized ILegacyKeystore getService() {
            if (sDevice != RuntimeEnvironment.getApplication()) {
                sDevice = RuntimeEnvironment.getApplication();
                ShadowServiceManager.addBinderService(LegacyKeystoreStandIn.SERVICE_NAME, ILegacyKeystore.class,
                        new LegacyKeystoreStandIn());
            }
            return ILegacyKeystore.Stub.asInterface(ServiceManager.checkService(LegacyKeystoreStandIn.SERVICE_NAME));
        }
    }

    @Implements(value = VpnProfile.class, isInAndroidSdk = false)
    public static class ShadowVpnProfile {
        @RealObject
        private VpnProfile profile;

        @Implementation
        protected boolean isServerAddressNumeric() {
            return InetAddresses.isNumericAddress(profile.server);
        }

        @Implementation
        protected boolean areDnsAddressesNumeric() {
            for (String dnsServer : profile.dnsServers.split(" +")) {
                if (!InetAddresses.isNumericAddress(dnsServer)) {
                    return false;
                }
            }
            return true;
        }
    }
}
