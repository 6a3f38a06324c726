// Stand-in for SettingsLib's TileUtils: builds a tile's provider URI from its meta-data and reads text or a bundle through the provider's call method.
package com.android.settingslib.drawer;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.List;

public class TileUtils {

    /**
     * The meta-data value is a content URI whose first path segment names the provider method;
     * a URI without a path gets defaultMethod.
     */
    public static Uri getCompleteUri(Tile tile, String metaDataKey, String defaultMethod) {
        final Bundle metaData = tile.getMetaData();
        final String uriString = metaData == null ? null : metaData.getString(metaDataKey);
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        final Uri uri = Uri.parse(uriString);
        final List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            return uri;
        }
        return uri.buildUpon().appendPath(defaultMethod).build();
    }

    public static String getTextFromUri(Context context, Uri uri, ArrayMap<String, ContentProviderClient> clients,
            String key) {
        final Bundle bundle = getBundleFromUri(context, uri, clients, null);
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * Calls the method named by the URI on its provider. A client the caller keeps for the
     * authority is used as it is; otherwise one is acquired for this call and released after it.
     */
    public static Bundle getBundleFromUri(Context context, Uri uri, ArrayMap<String, ContentProviderClient> clients,
            Bundle extras) {
        final List<String> segments = uri == null ? null : uri.getPathSegments();
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        final String method = segments.get(0);
        try {
            final ContentProviderClient kept = clients == null ? null : clients.get(uri.getAuthority());
            if (kept != null) {
                return kept.call(method, uri.toString(), extras);
            }
            try (ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri)) {
                return client == null ? null : client.call(method, uri.toString(), extras);
            }
        } catch (RemoteException | RuntimeException e) {
            return null;
        }
    }
}
