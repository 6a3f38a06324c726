// Stand-in for the vendor's activity-manager extension: keeps the packages allowed to run in the background, per restricted package.
package android.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OplusActivityManager {
    private static final Map<String, List<String>> sBackgroundAllowLists = new ConcurrentHashMap<>();

    public void addBackgroundRestrictedInfo(String packageName, List<String> allowList) {
        sBackgroundAllowLists.put(packageName, new ArrayList<>(allowList));
    }
}
