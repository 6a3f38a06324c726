/*
 * Reads the headset whitelist from a content provider whose authority comes from configuration,
 * and hands the parsed rows to a WhiteListListener. queryHeadsets posts queryRunnable to a
 * background thread, and queryRunnable runs startQuery on the whitelist URI. startQuery acquires
 * the provider, runs the query and passes the cursor to handleResult, which parses it with
 * readWhiteList and calls the listener. The listener is therefore called on that background
 * thread, not on the caller's thread.
 */
package pods;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import brand.config.WirelessConfig;

import com.android.settingslib.utils.ThreadUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.ArrayList;

public class PodsQuery {

    public static final String[] whitelistColumns = {"_id","name","product_id"};

    public static final String[] headsetColumns = {"_id","name","ADDRESS","wear_check_state",
                                                   "left_status","right_status"};

    private Context context;
    private final Uri whitelistUri;
    private WhiteListListener listener = null;

    public PodsQuery(Context context,WhiteListListener listener) {
        this.context = context;
        this.listener = listener;
        // The URI is the configured authority with the ears_whitelist path appended.
        this.whitelistUri = Uri.withAppendedPath(Uri.parse("content://" + WirelessConfig.getProviderFromConfig(
                context, 901)),
                "ears_whitelist");
    }

    // 判断耳机类型
    public static int productType(int productId) {
        // Swaps the top and bottom bytes of the low 24 bits, then keeps the low 10 bits. For
        // 0x010203, result is 1, result2 is 0x030201 and the return value is 0x201; 0x060000 gives
        // 6.
        int result = (0xff0000 & productId) >> 16;
        int result2 = (0xff00 & productId) + result + ((productId & 0xff) << 16);
        int result3 = result2 & 0x3ff;
        return result3 >> 0;
    }

    public static ArrayList<PodsDataManager.DeviceEntry> readWhiteList(Cursor cursor) {
        ArrayList<PodsDataManager.DeviceEntry> list = new ArrayList<>();
        // A null or empty cursor yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            final int count = cursor.getCount();
            do {
                // The address is read from the name column. A missing column makes
                // getColumnIndexOrThrow throw IllegalArgumentException, which handleResult
                // catches.
                String macAddress = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String productId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                // Rows with a null address or product id are logged and dropped.
                if (macAddress == null || productId == null) {
                    WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","whitelist data is null!");
                } else {
                    PodsDataManager.DeviceEntry entry = new PodsDataManager.DeviceEntry();
                    entry.address = macAddress;
                    try {
                        // The product id is parsed as decimal, and a product type of 6 marks the
                        // entry as TWS.
                        int productType = PodsQuery.productType(Integer.parseInt(productId, 10));
                        if (productType == 0x6) {
                            entry.isTws = true;
                        } else {
                            entry.isTws = false;
                        }
                        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","getWhiteListFromCursor isTwsHeadset = " +
                                entry.isTws + ", " + WirelessLogUtils.maskIfEnabled(entry.address));
                    } catch (NumberFormatException e) {
                        // A non-numeric product id still adds the entry, with isTws left false.
                        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery",
                                "getWhiteListFromCursor: catch an exception= " + e);
                    }

                    list.add(entry);
                }
            } while (cursor.moveToNext());
        }

        return list;
    }

    private void handleResult(int token, Object cookie, Cursor cursor) {
        String descriptor;
        switch (token) {
            // Only token 0, the whitelist query, is handled; an empty cursor reports null, which
            // PodsDataManager ignores.
            case 0:
                try {
                    if (cursor != null && cursor.getCount() != 0) {
                        ArrayList<PodsDataManager.DeviceEntry> list = readWhiteList(cursor);
                        descriptor =
                                "FIND_SUPPORT_HEADSET_INFO_TOKEN cursor count = " + cursor.getCount();
                        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery",descriptor);
                        listener.onWhiteListLoaded(list);
                    } else {
                        listener.onWhiteListLoaded(null);
                    }
                } catch (Exception e) {
                    descriptor =
                            "FIND_SUPPORT_HEADSET_INFO_TOKEN: catch an exception= " + e;
                    WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery",descriptor);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                        cursor = null;
                    }
                }
                break;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void startQuery(int token, Object cookie, Uri uri, String[] whitelistColumns,
                            String s, String[] strings, String s2) {
        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","startQueryExt");
        ContentResolver resolver = context.getContentResolver();
        IContentProvider unstableProvider = resolver.acquireUnstableProvider(uri);
        // A null provider for the URI ends the query without calling the listener.
        if (unstableProvider == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","unstableProvider null!");
            return;
        }

        Cursor qCursor = null;
        String descriptor;
        try {
            descriptor = "query start";
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery",descriptor);
            qCursor = unstableProvider.query(context.getAttributionSource(), uri, whitelistColumns, null, null);
        } catch (Exception e) {
            // A failed query marks the provider as died and logs the error, leaving qCursor null
            // so the provider is released below.
            resolver.unstableProviderDied(unstableProvider);
            descriptor = "unstableProviderDied";
            WirelessLogUtils.logErrorWithThrowable("WS_BT_OplusPodsQuery",descriptor,e);
        }

        if (qCursor == null) {
            WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","qCursor null!");
            resolver.releaseUnstableProvider(unstableProvider);
            return;
        }

        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery","query complete");
        // handleResult closes the cursor before the provider is released.
        handleResult(token, cookie, qCursor);
        resolver.releaseUnstableProvider(unstableProvider);
    }

    public void queryHeadsets() {
        String descriptor = "startSupprotHeadsetQuery...";
        WirelessLogUtils.logDebugIfEnabled("WS_BT_OplusPodsQuery",descriptor);
        // No query is started when the configured package name is empty.
        if (TextUtils.isEmpty(WirelessConfig.getPkgNameFromConfig(context, 3))) {
            return;
        }
        ThreadUtils.postOnThread(queryRunnable);
    }

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            startQuery(0, null,
                    whitelistUri, whitelistColumns, null, null, null);
        }
    };

    public interface WhiteListListener {
        void onWhiteListLoaded(ArrayList<PodsDataManager.DeviceEntry> list);
    }
}
