// Stand-in for AOSP Settings' AndroidKeystoreAliasLoader: lists the key and CA certificate aliases of the Android keystore.
package com.android.settings.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

public class AndroidKeystoreAliasLoader {
    private final Collection<String> mKeyCertAliases = new ArrayList<>();
    private final Collection<String> mCaCertAliases = new ArrayList<>();

    /** Reads the aliases once; a null namespace means the caller's own keystore. */
    public AndroidKeystoreAliasLoader(Integer namespace) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    mKeyCertAliases.add(alias);
                } else if (keyStore.isCertificateEntry(alias)) {
                    mCaCertAliases.add(alias);
                }
            }
        } catch (Exception e) {
            // No Android keystore on this host: both lists stay empty.
            mKeyCertAliases.clear();
            mCaCertAliases.clear();
        }
    }

    public Collection<String> getKeyCertAliases() {
        return Collections.unmodifiableCollection(mKeyCertAliases);
    }

    public Collection<String> getCaCertAliases() {
        return Collections.unmodifiableCollection(mCaCertAliases);
    }
}
