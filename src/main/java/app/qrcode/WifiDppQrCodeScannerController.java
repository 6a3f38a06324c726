package app.qrcode;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Handles codes scanned in connect mode: a Wi-Fi code is handed on as it is, a DPP code makes this
 * device join as Easy Connect enrollee, and any other code is refused.
 */
public class WifiDppQrCodeScannerController {
    private static final String TAG = "WS_WLAN_WifiDppQrCodeScannerController";

    /** Told the outcome of each code. */
    public interface ScannerListener {
        void onFailed();

        void onResult(boolean isSuccess, String message);
    }

    private final WifiDppViewModel viewModel;
    private final ScannerListener listener;
    private final Observer<Integer> statusObserver = status -> onEnrolleeResult(false);
    private final Observer<Integer> networkIdObserver = networkId -> onEnrolleeResult(true);
    private String pendingDppCode;

    public WifiDppQrCodeScannerController(Context context, String code, LifecycleOwner owner,
            WifiDppViewModel viewModel, ScannerListener listener) {
        this.viewModel = viewModel;
        this.listener = listener;
        viewModel.getStatusData().observe(owner, statusObserver);
        viewModel.getNetworkIdData().observe(owner, networkIdObserver);
        handleQrCode(code);
    }

    public void handleQrCode(String code) {
        if (QrCodeParseResult.fromQrCode(code) != null) {
            listener.onResult(true, code);
            return;
        }
        WifiQrCode dppCode = WifiQrCode.parse(code);
        if (dppCode != null) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "start enrollee");
            pendingDppCode = dppCode.getQrCode();
            viewModel.startEnrollee(pendingDppCode);
            return;
        }
        WirelessLogUtils.logDebugIfEnabled(TAG, "not a Wi-Fi code");
        listener.onFailed();
    }

    /** The session reports a failure status, or the id of the network it joined. */
    private void onEnrolleeResult(boolean joined) {
        if (pendingDppCode == null) {
            return;
        }
        String code = pendingDppCode;
        pendingDppCode = null;
        listener.onResult(joined, code);
    }

    public void release() {
        pendingDppCode = null;
        viewModel.getStatusData().removeObserver(statusObserver);
        viewModel.getNetworkIdData().removeObserver(networkIdObserver);
        viewModel.stopSession();
    }
}
