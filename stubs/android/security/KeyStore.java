// Stand-in for the framework's legacy KeyStore handle, which android-all no longer has: its state follows the device's lock screen.
package android.security;

import android.app.ActivityThread;
import android.app.KeyguardManager;
import android.content.Context;

public class KeyStore {
    public enum State { UNLOCKED, LOCKED, UNINITIALIZED }

    private static final KeyStore INSTANCE = new KeyStore();

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    /** Uninitialized without a secure lock screen, locked while the device is locked. */
    public State state() {
        final Context context = ActivityThread.currentApplication();
        final KeyguardManager keyguard = context == null ? null : context.getSystemService(KeyguardManager.class);
        if (keyguard == null || !keyguard.isDeviceSecure()) {
            return State.UNINITIALIZED;
        }
        return keyguard.isDeviceLocked() ? State.LOCKED : State.UNLOCKED;
    }
}
