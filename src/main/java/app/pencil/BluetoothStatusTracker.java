package app.pencil;

import android.bluetooth.BluetoothAdapter;

import com.oplus.wirelesssettings.utils.BtUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Keeps the phone discoverable while a Bluetooth screen of this app is in front. The list page
 * reports 0 (shown) and 1 (stopped), the device details page 2 (shown) and 3 (stopped), and the
 * receiver 4 when the adapter has come on, so the mode is applied again.
 */
public final class BluetoothStatusTracker {
    private static final String TAG = "WS_BT_BluetoothStatusTracker";
    private static final int PAGE_SHOWN = 0;
    private static final int DETAILS_SHOWN = 2;
    private static final BluetoothStatusTracker INSTANCE = new BluetoothStatusTracker();

    private int mPageState = 1;
    private int mDetailsState = 3;

    private BluetoothStatusTracker() {
    }

    public static BluetoothStatusTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void setPageState(int pageState) {
        mPageState = pageState;
        applyScanMode();
    }

    public synchronized void setState(int detailsState) {
        mDetailsState = detailsState;
        applyScanMode();
    }

    public synchronized void updateState(int event) {
        WirelessLogUtils.logDebugIfEnabled(TAG, "updateState event=" + event);
        applyScanMode();
    }

    private void applyScanMode() {
        boolean shown = mPageState == PAGE_SHOWN || mDetailsState == DETAILS_SHOWN;
        int mode = shown ? BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE : BluetoothAdapter.SCAN_MODE_CONNECTABLE;
        WirelessLogUtils.logDebugIfEnabled(TAG, "page=" + mPageState + ", details=" + mDetailsState + ", mode=" + mode);
        BtUtils.setOplusBtScanMode(mode);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON && adapter.getScanMode() != mode) {
            adapter.setScanMode(mode);
        }
    }
}
