/*
 * Drives the inline-view service through its binder interface, as the system UI would, and checks
 * the surface it builds for the Bluetooth quick-settings category. setUp starts the search
 * provider, grants the caller permission and installs a system UI package. Each test binds a
 * freshly created service, calls requestInlineView with a size bundle and then walks it through
 * detach, attach, state, size and destroy calls. It idles the main looper and then inspects the
 * host the service keeps for the category. Surfaces sent back through the callback are collected
 * in packages.
 */
package bridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceControlViewHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.hostview.HostViewBundles;
import com.oplus.wirelesssettings.HostProviders;
import com.oplus.wirelesssettings.OplusWirelessInlineViewService;
import com.oplus.wirelesssettings.search.SearchProvider;
import sysui.inline.SysUiInlineCallback;
import sysui.inline.SysUiInlineService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BridaNexServiceTest {
    private static final String CATEGORY = "oplus.inlineui.category.QS_DETAIL_BLUETOOTH";

    /**
     * Filled by onSurfaceReady in call order, so index 0 holds the first surface the service
     * delivered.
     */
    private final List<SurfaceControlViewHost.SurfacePackage> packages = new ArrayList<>();
    private final SysUiInlineCallback callback = new SysUiInlineCallback.Stub() {
        @Override
        public void onSurfaceReady(SurfaceControlViewHost.SurfacePackage surfacePackage) {
            packages.add(surfacePackage);
        }

        // Key events forwarded from the inline view are ignored; these tests only need the
        // surface.
        @Override
        public void dispatchKeyEvent(int keyCode, KeyEvent event) {
        }
    };

    @Before
    public void setUp() {
        HostProviders.start(SearchProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // The system UI holds the permission the service checks for its callers.
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE");
        // Registers a package named com.android.systemui whose ApplicationInfo repeats the same
        // name, so package-manager lookups for it succeed in the test.
        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        systemUi.applicationInfo = new ApplicationInfo();
        systemUi.applicationInfo.packageName = systemUi.packageName;
        shadowOf(app.getPackageManager()).installPackage(systemUi);
    }

    /**
     * Packs width and height into one Bundle through HostViewBundles. For example, size(1080,
     * 1600) gives extras for a 1080 by 1600 view, and the second test reads those numbers back as
     * the view's size.
     */
    private static Bundle size(int width, int height) {
        return HostViewBundles.putHeight(HostViewBundles.putWidth(new Bundle(), width), height);
    }

    @Test
    public void bluetoothCategoryGivesAViewListingTheBondedDevices() {
        // The adapter is enabled and reports one bonded device named Studio Headset, which the
        // view is expected to show as text.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Studio Headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(headset);
        shadowOf(adapter).setBondedDevices(bonded);

        ServiceController<OplusWirelessInlineViewService> controller =
                Robolectric.buildService(OplusWirelessInlineViewService.class).create();
        SysUiInlineService service = SysUiInlineService.Stub.asInterface(
                controller.get().onBind(new Intent()));
        Bundle extras = size(1080, 1600);
        // The surface must still be delivered, and the device still listed, when a detach comes
        // before the attach.
        service.requestInlineView(CATEGORY, callback, extras);
        service.onViewDetached(CATEGORY, extras);
        service.onViewAttached(CATEGORY, extras);
        // Idling runs whatever the binder calls queued on the main looper before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(packages.get(0));
        View view = controller.get().getBridaNex(CATEGORY).getView();
        assertTrue(texts(view).contains("Studio Headset"));
    }

    @Test
    public void aStateChangeKeepsTheViewANewSizeRelaysItAndDestroyReleasesIt() {
        ServiceController<OplusWirelessInlineViewService> controller =
                Robolectric.buildService(OplusWirelessInlineViewService.class).create();
        SysUiInlineService service = SysUiInlineService.Stub.asInterface(
                controller.get().onBind(new Intent()));
        service.requestInlineView(CATEGORY, callback, size(1080, 1600));
        service.onViewDetached(CATEGORY, size(1080, 1600));
        // A state change after detach must keep the host. The later 720 by 1280 size must replace
        // the 1080 by 1600 one, as the width and height assertions show.
        service.onInlineStateChanged(CATEGORY, new Bundle());
        service.onInlineSizeChanged(CATEGORY, size(720, 1280));
        shadowOf(Looper.getMainLooper()).idle();

        SurfaceControlViewHost host = controller.get().getBridaNex(CATEGORY);
        assertNotNull(host);
        assertEquals(720, host.getView().getWidth());
        assertEquals(1280, host.getView().getHeight());

        // Destroying the category must drop its host, so getBridaNex returns null for it
        // afterwards.
        service.onInlineDestroyed(CATEGORY, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getBridaNex(CATEGORY));
    }

    /**
     * Collects the text of TextViews depth first, recursing into every ViewGroup child. isShown
     * also requires visible ancestors, so text inside hidden containers is left out and the
     * headset check passes only on visible text.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
