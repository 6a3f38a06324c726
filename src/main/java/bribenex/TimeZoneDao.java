/*
 * Keeps a table that maps MCC codes and ISO country codes to time zone IDs, and fills it from XML:
 * either a string from the update-list content provider or the bundled asset. updateIfNeeded
 * compares the version in shared preferences with the provider's version. When the provider's
 * version is newer, or neither side has one, parseXml fills the two in-memory maps and saveToDb
 * turns them into rows of time_zone_table and records the version. The maps belong to one instance
 * and only grow across parses. getMcc and getTimeZones read the database handle opened in the
 * constructor.
 */
package bribenex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.internal.util.XmlUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A DAO layer for the time zone table. This class is not thread-safe.
 *
 */
public class TimeZoneDao {
    private Context context;
    // Cache TimeZones keyed by ISO code.
    private HashMap<String, ArrayList<String>> timeZonesByIso
            = new HashMap<String, ArrayList<String>>();

    // Maps each MCC id to its ISO code. Note that
    // multiple MCC codes can map to the same ISO code.
    private HashMap<String, String> mccByIso = new HashMap<String, String>();
    /**
     * Opened once per instance in the constructor and used by saveToDb and both lookup methods.
     */
    private SQLiteDatabase db;

    public TimeZoneDao(Context context) {
        DatabaseManager helper = DatabaseManager.getInstance(context);
        db = helper.openDatabase();
        this.context = context;
    }

    /**
     * Returns the "data" attribute of the version element. It returns 0 if the context is null or
     * if any exception occurs, even after a version was read. A null argument reads the asset file
     * instead. The maps keep whatever entries were added before an exception.
     */
    private int parseXml(String xml) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneDataDAO",
                "parseXML");
        int version = 0;
        if (context == null) {
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "mContext null return!");
            return 0;
        }
        Exception ex = null;
        InputStream assetStream = null;
        try {
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xppf.newPullParser();
            if (xml == null) {
                assetStream = context.getAssets().open(
                        "time_zones_by_mcc_and_iso.xml");
                xpp.setInput(assetStream, "UTF-8");
            } else {
                xpp.setInput(new StringReader(xml));
            }
            XmlUtils.beginDocument(xpp, "timezones");

            // XmlUtils.nextElement moves to the next start tag; at the end of the document getName
            // returns null, which ends the loop.
            for (; true; ) {
                XmlUtils.nextElement(xpp);
                String name = xpp.getName();
                if (name == null) {
                    break;
                } else if (name.equals("version")) {
                    version = Integer.parseInt(xpp.getAttributeValue(null,
                            "data"));
                } else if (name.equals("mcc")) {
                    String mcc = xpp.getAttributeValue(null, "mccNum");
                    // The ISO code must be the text right after the start tag; an empty element
                    // gives END_TAG and is skipped. A repeated mccNum overwrites the earlier ISO.
                    if (xpp.next() == XmlPullParser.TEXT) {
                        String iso = xpp.getText();
                        if (iso != null) {
                            mccByIso.put(mcc, iso);
                        }
                    }
                } else if (name.equals("timezone")) {
                    String iso =
                            xpp.getAttributeValue(null, "code");
                    if (xpp.next() == XmlPullParser.TEXT) {
                        String timeZoneId = xpp.getText();
                        ArrayList<String> curList;
                        // Zones with the same code collect in document order, so two timezone
                        // elements with one code give a list of two.
                        if (timeZonesByIso.get(iso) == null) {
                            curList = new ArrayList<String>();
                            curList.add(timeZoneId);
                            timeZonesByIso.put(iso, curList);
                        }else {
                            curList = timeZonesByIso.get(iso);
                            curList.add(timeZoneId);
                            timeZonesByIso.put(iso, curList);
                        }

                    }
                }
            }
        } catch (Exception e) {
            ex = e;
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "parseXML error, e = " + e.getMessage());
        } finally {
            if (assetStream != null) {
                try {
                    assetStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (ex == null) {
            return version;
        } else {
            return 0;
        }
    }

    /**
     * The version stored is the provider's value, not the one parseXml returns. If saveToDb
     * throws, the stored version goes back to 0 so the next update runs again.
     */
    private void resetData(int version, String xml) {
        WirelessLogUtils.logInfo("ZensaTra TimeZoneDataDAO",
                "saveBlackListToDB reset data!");
        parseXml(xml);
        try {
            saveToDb(version);
        } catch (Exception e) {
            saveLocalVersion(0);
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "rollbackVersion!");
        }
    }

    /**
     * commit writes the value before returning; key 0 means no local data.
     */
    private void saveLocalVersion(int newVersion) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SHARE_PREFERENCE_NAME", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("local_version", newVersion);
        editor.commit();
    }

    /**
     * The context parameter is not used; the field is. A query failure is swallowed and leaves
     * version equal to localVersion, so nothing reloads. Examples: local 3 and provider 5 reload
     * from the provider row; local 0 with no row parses the asset and stores the asset's version;
     * local 5 and provider 3 do nothing. A newer provider version with a null xml column also
     * parses the asset.
     */
    public void updateIfNeeded(Context context) {
        SharedPreferences prefs = this.context
                .getSharedPreferences("SHARE_PREFERENCE_NAME", 0);
        // Locally saved data version
        int localVersion = prefs.getInt("local_version", 0);
        int version = localVersion;
        String xml = null;
        String STR_SELECTION = "filtername="
                + "\"app_zensatra_time_zones_by_mcc_and_iso\"";
        final Uri DOWNLOAD_DB_CONTENT_URI = Uri.parse("content://"
                + "com.oplus.romupdate.provider.db/update_list");
        String[] columns = {"version", "xml"};

        ContentResolver contentResolver = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DOWNLOAD_DB_CONTENT_URI, columns,
                    STR_SELECTION, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are read by position in the columns array: 0 is the version, 1 is the
                // xml.
                String columnXml = cursor.getString(1);
                xml = columnXml;
                version = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // localVersion is 0 when no local data exists
        if (localVersion < version) {
            // Reset DB data
            resetData(version, xml);
        } else if (localVersion == 0 && version == 0) {
            int xmlVersion = parseXml(null);
            try {
                saveToDb(xmlVersion);
            } catch (Exception e) {
                saveLocalVersion(0);
                WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                        "localVersion failed!");
            }
        }
    }

    /**
     * Returns the mcc of the first matching row, or "" when no row matches or the query fails.
     */
    public String getMcc(String zoneId) {
        String mcc = "";
        Cursor c = null;
        final String GET_MCC_QUERY =
                "SELECT mcc FROM time_zone_table WHERE time_zone=?";
        try {
            c = db.rawQuery(GET_MCC_QUERY, new String[]{zoneId});
            if (c != null && c.moveToFirst()) {
                mcc = c.getString(0);
            }
        } catch (Exception ex) {
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "getMcc failed.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mcc;
    }

    /**
     * Returns every zone stored for the MCC, or an empty list when there is none.
     */
    public ArrayList<String> getTimeZones(String mcc) {
        ArrayList<String> timeZones = new ArrayList<String>();
        Cursor c = null;
        final String GET_TIME_ZONES_QUERY =
                "SELECT time_zone FROM time_zone_table WHERE mcc=?";
        try {
            c = db.rawQuery(GET_TIME_ZONES_QUERY, new String[]{mcc});
            if (c != null && c.moveToFirst()) {
                do {
                    timeZones.add(c.getString(0));
                    WirelessLogUtils.logInfo("ZensaTra TimeZoneDataDAO",
                            "getTimeZones query zone = " + c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Resetting the stored version to 0 makes the next updateIfNeeded rebuild the table.
            saveLocalVersion(0);
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "getTimeZones failed.");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return timeZones;
    }

    /**
     * If either map is empty, it returns without touching the table or the stored version.
     */
    public void saveToDb(int version) {
        if (timeZonesByIso == null || timeZonesByIso.size() < 1
                || mccByIso == null || mccByIso.size() < 1) {
            return;
        }
        // Clean table before save.
        DatabaseManager dbHelper = DatabaseManager.getInstance(context);
        // The table is cleared before the transaction opens, so a later rollback does not bring
        // the old rows back.
        dbHelper.clearTable("time_zone_table");

        RuntimeException exception = null;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            for (Map.Entry<String, ArrayList<String>> entry : timeZonesByIso
                    .entrySet()) {
                String iso = entry.getKey();
                ArrayList<String> l = entry.getValue();
                for (String s : l) {
                    cv.put("iso", iso);
                    // This is a linear scan that takes the first MCC, in HashMap order, whose ISO
                    // matches. When several MCCs share an ISO, only one of them is written, and
                    // which one is not fixed.
                    for (String key : mccByIso.keySet()) {
                        String isoValue = mccByIso.get(key);
                        if (iso.equals(isoValue)) {
                            cv.put("mcc", key);
                            break;
                        }
                    }
                    cv.put("time_zone", s);
                    // Zones whose ISO has no MCC are not inserted.
                    if (cv.containsKey("mcc")) {
                        db.insert("time_zone_table", null, cv);
                    }
                    // The same ContentValues is reused, so it must be emptied for each row.
                    cv.clear();
                }
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            exception = e;
            WirelessLogUtils.logError("ZensaTra TimeZoneDataDAO",
                    "reset data error, e = " + e.getMessage());
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls the inserts back.
            db.endTransaction();
        }
        if (exception != null) {
            // The exception is rethrown so that callers can reset the stored version. The version
            // is saved only after a successful commit.
            throw exception;
        } else {
            saveLocalVersion(version);
        }
    }
}
