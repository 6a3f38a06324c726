package com.oplus.wirelesssettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.nfc.INfcCardEmulation;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.cardemulation.AidGroup;
import android.nfc.cardemulation.ApduServiceInfo;
import android.nfc.cardemulation.HostApduService;
import android.os.Binder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's NFC: the controller (Robolectric's NfcAdapter) and the NFC service's card emulation
 * part, which Robolectric lacks. That part answers, as the platform's does, from the card
 * emulation services the installed apps declare, with the AID groups each declares.
 */
public final class HostNfc {
    private static final Map<ComponentName, AidGroup> sGroups = new HashMap<>();

    private HostNfc() {
    }

    /** The controller answers its state as the NFC service does: on or off as it is enabled. */
    @Implements(NfcAdapter.class)
    public static class ShadowNfcState extends ShadowNfcAdapter {
        @Implementation
        protected int getAdapterState() {
            return isEnabled() ? NfcAdapter.STATE_ON : NfcAdapter.STATE_OFF;
        }
    }

    /** A device with NFC and host card emulation; the adapter is on or off as given. */
    public static NfcAdapter start(boolean enabled) {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        sGroups.clear();
        // The device's NFC is there from boot: a manager the app made before this keeps no empty adapter.
        final NfcManager manager = app.getSystemService(NfcManager.class);
        if (manager.getDefaultAdapter() == null) {
            ReflectionHelpers.setField(manager, "mAdapter", ReflectionHelpers.callStaticMethod(NfcAdapter.class,
                    "getNfcAdapter", ReflectionHelpers.ClassParameter.from(Context.class, app)));
        }
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sCardEmulationService", cardEmulationService());
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    /** Installs an app with one on-host card emulation service that registers the AIDs in category. */
    public static ComponentName installService(String packageName, String label, String category, String... aids) {
        final ComponentName component = new ComponentName(packageName, packageName + ".PayService");
        HostPackageManager.installApp(RuntimeEnvironment.getApplication(), packageName, label + " app");
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final ServiceInfo service = shadowOf(pm).addServiceIfNotPresent(component);
        service.nonLocalizedLabel = label;
        service.permission = android.Manifest.permission.BIND_NFC_SERVICE;
        shadowOf(pm).addIntentFilterForService(component, new IntentFilter(HostApduService.SERVICE_INTERFACE));
        sGroups.put(component, new AidGroup(Arrays.asList(aids), category));
        return component;
    }

    private static List<ApduServiceInfo> services(int userId, String category) {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final List<ApduServiceInfo> services = new ArrayList<>();
        for (ResolveInfo resolveInfo : pm.queryIntentServices(
                new Intent(HostApduService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            final ComponentName component = new ComponentName(
                    resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
            final AidGroup group = sGroups.get(component);
            if (group == null || !group.getCategory().equals(category)) {
                continue;
            }
            final ArrayList<AidGroup> groups = new ArrayList<>();
            groups.add(group);
            services.add(new ApduServiceInfo(resolveInfo, true, resolveInfo.serviceInfo.nonLocalizedLabel.toString(),
                    groups, new ArrayList<>(), false, 0, resolveInfo.serviceInfo.applicationInfo.uid,
                    null, null, null));
        }
        return services;
    }

    private static INfcCardEmulation cardEmulationService() {
        final Binder binder = new Binder();
        return (INfcCardEmulation) Proxy.newProxyInstance(INfcCardEmulation.class.getClassLoader(),
                new Class<?>[] {INfcCardEmulation.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getServices":
                            return services((Integer) args[0], (String) args[1]);
                        case "asBinder":
                            return binder;
                        default:
                            // The rest of the service is not part of the host these tests give.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
