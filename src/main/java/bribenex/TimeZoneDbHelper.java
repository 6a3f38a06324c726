/*
 * Opens the local time_zone_mcc.db at version 1. On first creation it makes the table that maps an
 * MCC to an ISO code and a time zone ID.
 */
package bribenex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TimeZoneDbHelper extends SQLiteOpenHelper {
   TimeZoneDbHelper(Context context) {
      super(context, "time_zone_mcc.db", null, 1);
   }

   private void createTable(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE time_zone_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, mcc TEXT, iso TEXT, time_zone TEXT)");
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      this.createTable(db);
   }

   /**
    * Left empty, so opening a file with a higher version does not throw as the platform's default
    * downgrade would; the schema stays as it is.
    */
   @Override
   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
