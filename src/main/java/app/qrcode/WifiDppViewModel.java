/*
 * Keeps the Easy Connect session state shared with the controller and starts sessions through
 * WifiManager. Results go out through two LiveData: statusData carries failure codes or 1 on
 * configurator success, networkIdData carries the enrollee's network id. handshaking stays true
 * from a session start until a success or failure callback, and active decides whether the
 * controller handles statuses.
 */
package app.qrcode;

import android.app.Application;
import android.net.wifi.EasyConnectStatusCallback;
import android.net.wifi.WifiManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class WifiDppViewModel extends AndroidViewModel {
    private MutableLiveData<Integer> networkIdData;
    private MutableLiveData<Integer> statusData;
    private boolean handshaking;
    private boolean active;

    public WifiDppViewModel(Application application) {
        super(application);
    }

    /**
     * SessionCallback writes these fields directly, so the matching getter must have run before a
     * result arrives.
     */
    MutableLiveData<Integer> getNetworkIdData() {
        if (this.networkIdData == null) {
            this.networkIdData = new MutableLiveData<>();
        }
        return this.networkIdData;
    }

    MutableLiveData<Integer> getStatusData() {
        if (this.statusData == null) {
            this.statusData = new MutableLiveData<>();
        }
        return this.statusData;
    }

    boolean isActive() {
        return this.active;
    }

    boolean isHandshaking() {
        return this.handshaking;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Any running session is stopped first; the third argument is the enrollee network role,
     * passed as 0.
     */
    void startConfigurator(String qrCode, int networkId) {
        handshaking = true;
        active = true;
        WifiManager wifiManager = getApplication().getSystemService(WifiManager.class);
        wifiManager.stopEasyConnectSession();
        wifiManager.startEasyConnectAsConfiguratorInitiator(qrCode, networkId, 0, getApplication().getMainExecutor(), new SessionCallback());
    }

    /**
     * Leaves active false, so the controller ignores statuses from an enrollee session.
     */
    void startEnrollee(String qrCode) {
        handshaking = true;
        active = false;
        WifiManager wifiManager = getApplication().getSystemService(WifiManager.class);
        wifiManager.stopEasyConnectSession();
        wifiManager.startEasyConnectAsEnrolleeInitiator(qrCode, getApplication().getMainExecutor(), new SessionCallback());
    }

    /**
     * Only stops the platform session; handshaking and active keep their values.
     */
    public void stopSession() {
        getApplication().getSystemService(WifiManager.class).stopEasyConnectSession();
    }

    private class SessionCallback extends EasyConnectStatusCallback {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onFailure(int status) {
            handshaking = false;
            statusData.setValue(status);
        }

        @Override
        public void onConfiguratorSuccess(int status) {
            handshaking = false;
            // Posts 1 whatever status the platform gave, which is the value the controller tests
            // for success.
            statusData.setValue(1);
        }

        @Override
        public void onEnrolleeSuccess(int networkId) {
            handshaking = false;
            networkIdData.setValue(networkId);
        }
    }
}
