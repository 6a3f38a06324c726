// Stand-in for the backup SDK's progress helper: puts a plugin's result code (1 success, 3 cancelled) into its result bundle.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static final String KEY_BR_RESULT = "br_result";

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(KEY_BR_RESULT, result);
    }
}
