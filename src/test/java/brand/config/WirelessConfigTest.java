/*
 * Checks the id-to-string lookups in WirelessConfig. Every action id from 301 through 331 must
 * resolve to a non-empty action, and all 31 actions must differ. Ids outside that range resolve to
 * an empty string, and package ids behave the same way.
 */
package brand.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WirelessConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachConfigIdResolvesToItsOwnActionAndOthersToEmpty() {
        Set<String> actions = new HashSet<>();
        for (int id = 301; id <= 331; id++) {
            String action = WirelessConfig.getActionFromConfig(context, id);
            assertFalse("config " + id, action.isEmpty());
            actions.add(action);
        }
        // The loop visits 31 ids, so a set of exactly 31 proves no two ids share one action
        // string.
        assertEquals(31, actions.size());
        // Both neighbours of the range, below it and far above it, must give an empty string
        // rather than null.
        assertEquals("", WirelessConfig.getActionFromConfig(context, 300));
        assertEquals("", WirelessConfig.getActionFromConfig(context, 518));
    }

    @Test
    public void packageIdWithoutBranchResolvesToEmpty() {
        assertFalse(WirelessConfig.getPkgNameFromConfig(context, 10).isEmpty());
        assertEquals("", WirelessConfig.getPkgNameFromConfig(context, 19));
    }
}
