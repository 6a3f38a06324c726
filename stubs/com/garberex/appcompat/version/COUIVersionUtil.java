// Stand-in for the UI library's version helper: the OS version code of the device's build.
package com.garberex.appcompat.version;

public final class COUIVersionUtil {
    private COUIVersionUtil() {
    }

    /**
     * Reads the OS version code from the device's build class; 0 when the device has none.
     */
    public static int getOSVersionCode() {
        try {
            Class<?> build = Class.forName("com.oplus.os.OplusBuild");
            Object code = build.getMethod("getOplusOSVERSION").invoke(null);
            return code instanceof Integer ? (Integer) code : 0;
        } catch (ReflectiveOperationException | LinkageError e) {
            return 0;
        }
    }
}
