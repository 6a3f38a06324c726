/*
 * Fills the Bluetooth screen's toolbar menu, removes entries the current user or device cannot
 * use, and routes taps on the remaining entries. The screen builds it once in onActivityCreated
 * with the restriction flag at that time; setupMenu must run before any click arrives, because
 * that is where this object becomes the click listener.
 */
package app.pencil;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.wirelesssettings.FeatureOption;
import com.oplus.wirelesssettings.MenuRes;
import com.oplus.wirelesssettings.ResourceIds2;
import com.oplus.wirelesssettings.UserActionStatistics;
import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.SettingsUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

public class BluetoothToolbarMenuManager implements Toolbar.OnMenuItemClickListener {
    private Context context;
    private COUIToolbar toolbar;
    /**
     * Captured once at construction, so a restriction that changes later does not alter the menu
     * already built.
     */
    private boolean uiRestricted;

    public BluetoothToolbarMenuManager(Context context, COUIToolbar toolbar, boolean uiRestricted) {
        this.context = context;
        this.toolbar = toolbar;
        this.uiRestricted = uiRestricted;
    }

    /**
     * The menu resource is inflated first and then pruned. More settings needs the owner user and
     * an unrestricted UI. Ignored devices needs the owner user and an available handler activity.
     * The view entry is dropped on export builds, when no activity resolves its intent, or when
     * restricted.
     */
    public void setupMenu() {
        this.toolbar.inflateMenu(MenuRes.bluetoothToolbarMenu);
        Menu menu = this.toolbar.getMenu();
        if (!CommonUtils.isOwnerUser() || this.uiRestricted) {
            menu.removeItem(ResourceIds2.menuMoreSettings);
        }
        if (!isOafDeviceSupported(this.context) || !CommonUtils.isOwnerUser()) {
            menu.removeItem(ResourceIds2.menuIgnoredDevices);
        }
        if (FeatureOption.isExpVersion() || !CommonUtils.isActivityExist(this.context, BtUtils.createViewIntent()) || this.uiRestricted) {
            menu.removeItem(ResourceIds2.menuOpenView);
        }
        this.toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent;
        if (menuItem == null || this.context == null) {
            return false;
        }
        int itemId = menuItem.getItemId();
        if (itemId == ResourceIds2.menuMoreSettings) {
            SettingsUtils.openSettingsFragment(this.context, BluetoothMoreSettingsFragment.class.getCanonicalName());
            return true;
        } else if (itemId == ResourceIds2.menuIgnoredDevices) {
            intent = new Intent("com.oplus.accessory.IgnoreDevice");
            intent.setPackage("com.oplus.accessory");
            CommonUtils.startActivitySafely(this.context, intent);
            UserActionStatistics.reportCommonEvent(this.context, "2010202", 201020203, null);
            return true;
        } else if (itemId != ResourceIds2.menuOpenView) {
            return false;
        } else {
            CommonUtils.startActivitySafely(this.context, BtUtils.createViewIntent());
            return true;
        }
    }

    /**
     * A null context counts as unsupported. Otherwise the result is whether an activity is
     * available for the ignored-devices action in its package; the menu uses the same action and
     * package.
     */
    private static boolean isOafDeviceSupported(Context context) {
        if (context == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_BtToolbarMenuManager", "isSupportOafDevices, context == null");
            return false;
        }
        boolean ret = IntentUtils.isActivityAvailable(context, "com.oplus.accessory.IgnoreDevice", "com.oplus.accessory");
        WirelessLogUtils.logDebugIfEnabled("WS_BT_BtToolbarMenuManager", "isSupportOafDevices = " + ret);
        return ret;
    }
}
