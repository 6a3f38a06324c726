// Stand-in for AOSP Settings' AndroidKeystoreAliasLoader: the aliases of the user's key/certificate pairs and CA certificates in the Android keystore, for the VPN certificate menus.
package com.android.settings.utils;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

public class AndroidKeystoreAliasLoader {
    private final Collection<String> mKeyCertAliases = new ArrayList<>();
    private final Collection<String> mCaCertAliases = new ArrayList<>();

    /** namespace selects a keystore namespace; null reads the app's own. */
    public AndroidKeystoreAliasLoader(Integer namespace) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            final Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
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
        return mKeyCertAliases;
    }

    public Collection<String> getCaCertAliases() {
        return mCaCertAliases;
    }
}
