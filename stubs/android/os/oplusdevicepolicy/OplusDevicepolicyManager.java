// Stand-in for the vendor's device-policy list store: each list is the comma-separated system property of that name.
package android.os.oplusdevicepolicy;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager INSTANCE = new OplusDevicepolicyManager();

    public static OplusDevicepolicyManager getInstance() {
        return INSTANCE;
    }

    /** The list's entries, blanks left out; the type selects nothing more on this host. */
    public List<String> getList(String name, int type) {
        final List<String> values = new ArrayList<>();
        for (String value : TextUtils.split(SystemProperties.get(name, ""), ",")) {
            if (!TextUtils.isEmpty(value.trim())) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
