/*
 * Calls PerfTest.leakWatch by reflection, so a missing or blocked method is only logged, while
 * failures from access or from the call itself still reach the caller.
 */
package com.oplus.wirelesssettings.utils;

import com.oapm.perftest.PerfTest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class OapmReflectUtils {
    public static final OapmReflectUtils INSTANCE = new OapmReflectUtils();

    private OapmReflectUtils() {

    }

    public static final void watchLeak(Object obj) {
        try {
            Method method = PerfTest.class.getMethod("leakWatch", new Class[]{Object.class});
            method.invoke(null, new Object[]{obj});
        } catch (NoSuchMethodException e2) {
            WirelessLogUtils.logError("OapmReflectUtils", "leakWatch NoSuchMethodException");
        } catch (SecurityException e3) {
            WirelessLogUtils.logError("OapmReflectUtils", "leakWatch SecurityException");
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The exception is rethrown as it was caught, so callers see the
            // InvocationTargetException wrapper and not its cause.
            throw rethrow(e);
        }
    }

    // Propagates a checked reflection failure without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and T is inferred as RuntimeException at the call site, so no checked
        // exception needs declaring; the method never returns normally.
        throw (T) thrown;
    }

}
