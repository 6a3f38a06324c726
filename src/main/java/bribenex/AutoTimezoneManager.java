/*
 * Drives automatic time-zone setting when the auto time and auto time zone settings are on and no
 * SIM is in service. updateOperatorNum debounces operator updates into a main-thread message that
 * runs startAutoTimeZone. That method checks device and SIM state, then on a background executor
 * builds an MccInfoManager and asks it for a zone. The listener installed here applies the
 * acquired zone through AlarmManager, records stats and cancels pending jobs once acquisition
 * ends. scheduleProcessExit posts a delayed message that clears the whitelist flag and ends the
 * process, and getInstance shares one instance.
 */
package bribenex;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.oplus.zensatra.timezone.JobSchedulerService;
import com.oplus.wirelesssettings.utils.AsyncExecutor;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.util.TimeZone;

import tzhelper.DeviceStateHelper;
import tzhelper.StatsLogger;
import tzutil.WifiStateChecker;

public class AutoTimezoneManager {
   /**
    * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
    */
   private static volatile AutoTimezoneManager instance;
   private static final Object lock = new Object();
   private Context context;
   private MccInfoManager mccInfoManager;
   /**
    * Operator number stored by updateOperatorNum and passed on when the message with what 1 fires.
    */
   private String mcc;
   /**
    * Both this and wifiState are written by initFromOperator on the background thread, each as 1
    * or 0.
    */
   private int timezoneSwitch;
   private int wifiState;
   // what 1: start the auto time zone flow, what 2: exit the process
   private final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         switch(msg.what) {
         case 1:
            AutoTimezoneManager.this.startAutoTimeZone(AutoTimezoneManager.this.mcc);
            return;
         case 2:
            WirelessLogUtils.logDebugIfEnabled("ZensaTra AutoTimezoneManager", "exitProcess");
            CommonUtils.setNeedAddWhitelistByZensaTra(AutoTimezoneManager.this.context, 0);
            CommonUtils.removeStageProtectIfUnset(AutoTimezoneManager.this.context);
            System.exit(0);
         default:
         }
      }
   };

   private AutoTimezoneManager(Context context) {
      this.context = context;
   }

   /**
    * The listener is installed before acquisition starts because MccInfoManager can report
    * synchronously: a local table hit calls back before acquireTimeZone returns.
    */
   private void acquireTimeZone() {
      this.mccInfoManager.setListener(new MccInfoManager.TimeZoneListener() {
         @Override
         public void onAcquireOver() {
            // Runs when acquisition ends, whether or not a zone was found.
            JobSchedulerService.cancelJobs(AutoTimezoneManager.this.context);
         }

         @Override
         public void onTimeZoneAcquired(TimeZone timeZone, String operatorNum, String source) {
            if(timeZone != null) {
               String zoneId = timeZone.getID();
               WirelessLogUtils.logInfo("ZensaTra AutoTimezoneManager", "timeZoneAcquired zoneId = " + zoneId);
               ((AlarmManager)AutoTimezoneManager.this.context.getSystemService("alarm")).setTimeZone(zoneId);
               StatsLogger.put("zensatra_time_zone", zoneId);
               StatsLogger.put("zensatra_time_zone_set_finish", "zensatra_time_zone_set_succeed");
               // Only the database and network sources are reported; any other source is recorded
               // in stats but not reported.
               if("zensatra_upload_info_get_time_zone_from_db".equals(source)) {
                  StatsLogger.report(AutoTimezoneManager.this.context, "zensatra_upload_info_get_time_zone_from_db");
               } else if("zensatra_upload_info_get_time_zone_from_network".equals(source)) {
                  StatsLogger.report(AutoTimezoneManager.this.context, "zensatra_upload_info_get_time_zone_from_network");
               }
            }
         }
      });
      this.mccInfoManager.acquireTimeZone();
   }

   /**
    * Trims the shared stats map to at most the start_from entry. With no start_from present, this
    * run counts as started from the auto time zone switch, and the saved last-success coordinates
    * are reset to -1. For example, a map holding start_from and a time zone entry is cleared back
    * to just start_from.
    */
   private void clearMapIfNeeded() {
      if(!StatsLogger.getStats().containsKey("start_from")) {
         StatsLogger.put("start_from", "start_from_auto_timezone_switch");
         DeviceStateHelper.saveSetting(this.context, "key_last_success_longitude", "-1");
         DeviceStateHelper.saveSetting(this.context, "key_last_success_latitude", "-1");
      }

      String from = (String)StatsLogger.getStats().get("start_from");
      WirelessLogUtils.logDebugIfEnabled("ZensaTra AutoTimezoneManager", "clearMapIfNeed, startFrom:" + from);
      if(StatsLogger.getStats().size() > 1 && StatsLogger.getStats().containsKey("start_from")) {
         StatsLogger.getStats().clear();
         StatsLogger.put("start_from", from);
      }

   }

   /**
    * Only a stored value above 0 counts as on.
    */
   private boolean isGlobalSettingOn(String name) {
      boolean on = false;
      try {
         if(Settings.Global.getInt(this.context.getContentResolver(), name) > 0) {
            on = true;
         }
      } catch (Settings.SettingNotFoundException e) {
         // a missing setting counts as off
      }

      return on;
   }

   private int getWifiState() {
      if(this.context != null && WifiStateChecker.isConnected(this.context)) {
         return 1;
      }

      return 0;
   }

   /**
    * True only when a SIM is in slot 0 or 1 and SIM 1 is in service. An inserted SIM that is not
    * in service gives false.
    */
   private boolean hasSimCard() {
      boolean inserted = DeviceStateHelper.isSimInserted(this.context, 0) || DeviceStateHelper.isSimInserted(this.context, 1);
      if(!inserted) {
         WirelessLogUtils.logInfo("ZensaTra AutoTimezoneManager", "no sim card inserted!");
         return false;
      } else {
         return TelephonyUtils.isSim1InService(this.context);
      }
   }

   /**
    * Returns 1 only when both auto_time and auto_time_zone are on.
    */
   private int getTimezoneSwitchState() {
      boolean autoTime = this.isGlobalSettingOn("auto_time");
      boolean autoTimeZone = this.isGlobalSettingOn("auto_time_zone");
      return autoTime && autoTimeZone ? 1 : 0;
   }

   /**
    * Returns true only when the switch is on and the new MccInfoManager resolved a non-empty
    * operator number, which is then saved as the default. Any previous manager is released first,
    * so its fetcher stops and its listener is dropped before the field is replaced.
    */
   private boolean initFromOperator(String operatorNum) {
      String message;
      this.timezoneSwitch = this.getTimezoneSwitchState();
      if(this.timezoneSwitch == 0) {
         message = "auto time zone switch is off!";
      } else {
         this.wifiState = this.getWifiState();
         if(this.mccInfoManager != null) {
            this.mccInfoManager.release();
         }

         this.mccInfoManager = new MccInfoManager(this.context, operatorNum, this.wifiState);
         String resolvedMcc = this.mccInfoManager.getOperatorNum();
         if(!TextUtils.isEmpty(resolvedMcc)) {
            this.saveDefaultMcc(this.context, resolvedMcc);
            WirelessLogUtils.logInfo("ZensaTra AutoTimezoneManager", "mTimezoneSwitch = " + this.timezoneSwitch + " mWifiState= " + this.wifiState);
            return true;
         }

         message = "init: operatorNum is empty!";
      }

      WirelessLogUtils.logInfo("ZensaTra AutoTimezoneManager", message);
      return false;
   }

   /**
    * Double-checked locking on lock; only the first caller's context is kept.
    */
   public static AutoTimezoneManager getInstance(Context context) {
      if(instance == null) {
         synchronized(lock) {
            if(instance == null) {
               instance = new AutoTimezoneManager(context);
            }
         }
      }

      return instance;
   }

   /**
    * Writes the same preferences file and key that MccInfoManager.loadDefaultMcc reads as its last
    * fallback. commit writes synchronously, and here it runs on the background executor.
    */
   private void saveDefaultMcc(Context context, String mcc) {
      SharedPreferences sp = context.getSharedPreferences("default_mcc_name", 0);
      SharedPreferences.Editor edit = sp.edit();
      edit.putString("default_mcc", mcc);
      edit.commit();
   }

   /**
    * Removing a pending exit first means repeated calls push the exit to 5 seconds after the last
    * call.
    */
   public void scheduleProcessExit() {
      this.handler.removeMessages(2);
      this.handler.sendEmptyMessageDelayed(2, 5000L);
   }

   /**
    * Ends by cancelling jobs when the device is not ready or a SIM is in service. Otherwise
    * initialization and the lookup run on AsyncExecutor, off the main thread where the handler
    * calls this.
    */
   public void startAutoTimeZone(String operatorNum) {
      WirelessLogUtils.logDebugIfEnabled("ZensaTra AutoTimezoneManager", "startAutoTimeZone");
      this.clearMapIfNeeded();
      if(!DeviceStateHelper.isDeviceReady(this.context)) {
         JobSchedulerService.cancelJobs(this.context);
      } else if(this.hasSimCard()) {
         WirelessLogUtils.logInfo("ZensaTra AutoTimezoneManager", "has sim card in service!");
         JobSchedulerService.cancelJobs(this.context);
      } else {
         AsyncExecutor.post(new Runnable() {
            @Override
            public void run() {
               boolean initialized = AutoTimezoneManager.this.initFromOperator(operatorNum);
               if(initialized) {
                  AutoTimezoneManager.this.acquireTimeZone();
               } else {
                  JobSchedulerService.cancelJobs(AutoTimezoneManager.this.context);
               }

            }
         });
      }
   }

   /**
    * Each call replaces a pending start. Calls 400 ms apart therefore run startAutoTimeZone once,
    * 1 s after the last call, with the latest operator number.
    */
   public void updateOperatorNum(String operatorNum) {
      this.mcc = operatorNum;
      this.handler.removeMessages(1);
      this.handler.sendEmptyMessageDelayed(1, 1000L);
   }
}
