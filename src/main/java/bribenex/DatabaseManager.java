package bribenex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.oplus.wirelesssettings.utils.WirelessLogUtils;

/**
 * Singleton that counts opens. Only the first successful open fetches a writable database; later
 * calls return the same one.
 */
class DatabaseManager {
   private static DatabaseManager instance;
   private SQLiteDatabase database;
   private TimeZoneDbHelper dbHelper;
   private int openCount = 0;

   private DatabaseManager(Context context) {
      this.dbHelper = new TimeZoneDbHelper(context);
   }

   public static synchronized DatabaseManager getInstance(Context context) {
      if(instance == null) {
         instance = new DatabaseManager(context);
      }

      return instance;
   }

   /**
    * Uses the database from openDatabase, which must have been called first.
    */
   public synchronized void clearTable(String tableName) {
      this.database.delete(tableName, null, null);
   }

   /**
    * If the first open throws, database stays null while the count still rises, and later calls
    * try again to fetch it.
    */
   public synchronized SQLiteDatabase openDatabase() {
      int count = this.openCount + 1;
      this.openCount = count;
      if(count == 1 || this.database == null) {
         try {
            this.database = this.dbHelper.getWritableDatabase();
         } catch (SQLiteException e) {
            WirelessLogUtils.logError("ZensaTra DatabaseManager", "openDatabase catch SQLiteException:" + e.getMessage());
         }
      }

      return this.database;
   }
}
