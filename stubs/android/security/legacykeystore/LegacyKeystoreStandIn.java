// Stand-in for the device's legacy keystore service (where the framework's LegacyVpnProfileStore keeps VPN profiles), holding the entries in memory for the process; registered where the host has no such service.
package android.security.legacykeystore;

import android.os.ServiceSpecificException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LegacyKeystoreStandIn extends ILegacyKeystore.Stub {
    /** The name the framework looks the service up by. */
    public static final String SERVICE_NAME = "android.security.legacykeystore";

    private final Map<String, byte[]> mEntries = new ConcurrentHashMap<>();

    @Override
    public byte[] get(String alias, int uid) {
        final byte[] entry = mEntries.get(alias);
        if (entry == null) {
            throw new ServiceSpecificException(ERROR_ENTRY_NOT_FOUND, alias);
        }
        return entry.clone();
    }

    @Override
    public void put(String alias, int uid, byte[] entry) {
        mEntries.put(alias, entry.clone());
    }

    @Override
    public void remove(String alias, int uid) {
        if (mEntries.remove(alias) == null) {
            throw new ServiceSpecificException(ERROR_ENTRY_NOT_FOUND, alias);
        }
    }

    @Override
    public String[] list(String prefix, int uid) {
        final List<String> aliases = new ArrayList<>();
        for (String alias : mEntries.keySet()) {
            if (alias.startsWith(prefix)) {
                aliases.add(alias);
            }
        }
        Collections.sort(aliases);
        return aliases.toArray(new String[0]);
    }
}
