/*
 * Reports whether tracking is supported on this ROM by passing the context to
 * RomFeatures.isSupported.
 */
package app.track;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.feature.RomFeatures;

public class RomChecker {

    private static final String decodedValue = new String(Base64.decode("Y29tLm5lYXJtZS5zdGF0aXN0aWNzLnJvbQ==", Base64.DEFAULT), StandardCharsets.UTF_8);

    public static boolean isSupported(Context context) {
        return RomFeatures.isSupported(context);
    }
}
