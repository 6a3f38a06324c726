package app.frpstatus;

import android.content.Context;
import android.service.persistentdata.PersistentDataBlockManager;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Tells whether factory reset protection holds the device: the persistent data block keeps the
 * previous owner's data until the setup wizard verifies that owner.
 */
public class FrpStatusChecker {
    private static final String TAG = "WS_FrpStatusChecker";

    private final Context context;

    public FrpStatusChecker(Context context) {
        this.context = context;
    }

    /**
     * True when the device has a persistent data block and it holds data. Devices without the
     * block have no factory reset protection.
     */
    public boolean check() {
        PersistentDataBlockManager manager = context.getSystemService(PersistentDataBlockManager.class);
        if (manager == null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "check: no persistent data block");
            return false;
        }
        return manager.getDataBlockSize() > 0;
    }
}
