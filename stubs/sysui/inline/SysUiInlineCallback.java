// Stand-in for the system UI's SysUiInlineCallback binder interface: how a service hands the host its surface and key events.
package sysui.inline;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.KeyEvent;
import android.view.SurfaceControlViewHost;

public interface SysUiInlineCallback extends IInterface {
    void onSurfaceReady(SurfaceControlViewHost.SurfacePackage surfacePackage);

    void dispatchKeyEvent(int keyCode, KeyEvent event);

    /** The host side, passed to the service in the same process. */
    abstract class Stub extends Binder implements SysUiInlineCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
