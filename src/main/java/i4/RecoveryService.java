package i4;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Base of a settings-recovery service: each start runs the subclass's recovery once on a worker
 * thread, then the service stops itself.
 */
public abstract class RecoveryService extends Service {

    public abstract boolean doRecoveryOperation(Context context);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            boolean done = doRecoveryOperation(RecoveryService.this);
            WirelessLogUtils.logDebugIfEnabled("WS_RecoveryService", "recovery done: " + done);
            stopSelf(startId);
        }, "WS_RecoveryService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
