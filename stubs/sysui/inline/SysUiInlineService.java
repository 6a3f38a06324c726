// Stand-in for the system UI's SysUiInlineService binder interface: the calls a host makes on a service that supplies inline views.
package sysui.inline;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface SysUiInlineService extends IInterface {
    void requestInlineView(String category, SysUiInlineCallback callback, Bundle extras);

    void onViewDetached(String category, Bundle extras);

    void onViewAttached(String category, Bundle extras);

    void onInlineDestroyed(String category, Bundle extras);

    void onInlineStateChanged(String category, Bundle extras);

    void onInlineSizeChanged(String category, Bundle extras);

    void onViewUpdated(String category, Bundle extras);

    /** The service side; a host in the same process reaches it through asInterface. */
    abstract class Stub extends Binder implements SysUiInlineService {
        private static final String DESCRIPTOR = "sysui.inline.SysUiInlineService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SysUiInlineService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SysUiInlineService ? (SysUiInlineService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
