/*
 * Resolves a time zone for a mobile country code and reports it to one TimeZoneListener. The
 * constructor fixes the operator number, filling an empty one from the cell operator of slot 0,
 * then slot 1, then the saved default. acquireTimeZone first tries the local MCC table. On a miss
 * it either schedules a retry job, depending on Wi-Fi and login state, or starts an online lookup
 * whose result is checked against the same operator number. Paths that end the lookup call
 * onAcquireOver, and release stops the online fetch and drops the listener.
 */
package bribenex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.OplusTelephonyManager;
import android.text.TextUtils;

import com.oplus.zensatra.timezone.JobSchedulerService;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.lang.reflect.Method;
import java.util.TimeZone;

import tzhelper.StatsLogger;
import tzutil.WifiStateChecker;

public class MccInfoManager {
   private Context context;
   private TimeZoneListener listener;
   private String operatorNum;
   private TimeZoneOnlineHelper timeZoneOnlineFetcher;
   /**
    * acquireTimeZone acts only on the values 0 and 1; any other value makes it do nothing after a
    * table miss.
    */
   private int wifiState;

   public MccInfoManager(Context context, String operatorNum, int wifiState) {
      this.context = context;
      this.operatorNum = operatorNum;
      this.wifiState = wifiState;
      if(TextUtils.isEmpty(operatorNum)) {
         this.initMccInfo(context);
      }

   }

   private void acquireTimeZoneOnline() {
      // The helper is built with the current location switch state.
      this.timeZoneOnlineFetcher = new TimeZoneOnlineHelper(this.context, this.isLocationSwitchOn());
      this.timeZoneOnlineFetcher.setCallback(new TimeZoneOnlineHelper.ResultCallback() {
         @Override
         public void onFinished() {
            // On the online path, this is the only place the end of acquisition is reported.
            MccInfoManager.this.notifyAcquireOver();
         }

         @Override
         public void onTimeZoneResolved(TimeZone timeZone, String operatorNum) {
            WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "timeZoneOnlineResult zone= " + timeZone);
            // The network zone is used only when it came back for the same operator number.
            // Otherwise, including a null zone, the local table is tried again for this manager's
            // number, and nothing is dispatched if it still has no entry.
            if(operatorNum != null && timeZone != null && operatorNum.equals(MccInfoManager.this.operatorNum)) {
               WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "(zone).getID()= " + timeZone.getID());
               MccInfoManager.this.dispatchTimeZone(timeZone, "zensatra_upload_info_get_time_zone_from_network");
            } else {
               timeZone = TimeZoneManager.getTimeZoneForMcc(MccInfoManager.this.context, MccInfoManager.this.operatorNum);
               if(timeZone != null) {
                  MccInfoManager.this.dispatchTimeZone(timeZone, "zensatra_upload_info_get_time_zone_from_db");
               }
            }

         }
      });
      this.timeZoneOnlineFetcher.start2();
   }

   /**
    * After release the listener is null, so results are dropped without a report.
    */
   private void dispatchTimeZone(TimeZone timeZone, String source) {
      WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "setTimeZone zone = " + timeZone + " type = " + source);
      if(this.listener != null) {
         this.listener.onTimeZoneAcquired(timeZone, this.operatorNum, source);
      }

   }

   /**
    * Calls getCellIdentityOperator by reflection and keeps the first three characters, e.g.
    * "31026" gives "310". Any failure, including a result shorter than three characters, is logged
    * and yields an empty string.
    */
   private String getMccBySlot(int slot) {
      String mcc = "";

      try {
         Method method = OplusTelephonyManager.class.getMethod("getCellIdentityOperator", new Class[]{Integer.TYPE});
         method.setAccessible(true);
         Object ret = method.invoke(OplusTelephonyManager.getInstance(this.context), new Object[]{Integer.valueOf(slot)});
         if(ret != null) {
            mcc = ret.toString().substring(0, 3);
         }
      } catch (Exception e) {
         WirelessLogUtils.logError("ZensaTra MccInfoManager", "getMcc failed." + e.getMessage());
      }

      return mcc;
   }

   /**
    * A blank or "0" result counts as absent. Slot 0 wins over slot 1, and the saved default is
    * used only when both are absent.
    */
   private void initMccInfo(Context context) {
      String mcc0 = getMccBySlot(0);
      String mcc1 = getMccBySlot(1);
      if(!TextUtils.isEmpty(mcc0) && !mcc0.equals("0")) {
         this.operatorNum = mcc0;
      } else if(!TextUtils.isEmpty(mcc1) && !mcc1.equals("0")) {
         this.operatorNum = mcc1;
      } else {
         this.loadDefaultMcc(context);
      }

      WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "initMccInfo");
   }

   private boolean isLocationSwitchOn() {
      ContentResolver contentResolver = this.context.getContentResolver();
      boolean on;
      // Any non-zero location mode counts as on; a missing setting reads as 0, which is off.
      if(Settings.Secure.getInt(contentResolver, "location_mode", 0) != 0) {
         on = true;
      } else {
         on = false;
      }

      WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "isLocationSwitchOn = " + on);
      return on;
   }

   private void loadDefaultMcc(Context context) {
      SharedPreferences sp = context.getSharedPreferences("default_mcc_name", 0);
      // An empty default is still assigned, so acquireTimeZone later stops at its empty check.
      String mcc = sp.getString("default_mcc", "");
      if(TextUtils.isEmpty(mcc)) {
         WirelessLogUtils.logError("ZensaTra MccInfoManager", "parse: operatorNumDefault is empty");
      }

      this.operatorNum = mcc;
   }

   private void notifyAcquireOver() {
      WirelessLogUtils.logInfo("ZensaTra MccInfoManager", "notifyAcquireOver");
      if(this.listener != null) {
         this.listener.onAcquireOver();
      } else {
         WirelessLogUtils.logError("ZensaTra MccInfoManager", "timeZoneAcquired is null");
      }

   }

   /**
    * A local table hit dispatches and ends before this returns. With Wi-Fi state 0 the attempt
    * ends at once and a job is scheduled: a repeat when the network needs a login, otherwise one
    * that waits for a network. With state 1 the end is reported later by the online helper's
    * onFinished.
    */
   public void acquireTimeZone() {
      if(TextUtils.isEmpty(this.operatorNum)) {
         WirelessLogUtils.logError("ZensaTra MccInfoManager", "acquireTimeZone: operatorNum is empty, return.");
         this.notifyAcquireOver();
      } else {
         TimeZone timeZone = TimeZoneManager.getTimeZoneForMcc(this.context, this.operatorNum);
         if(timeZone != null) {
            StatsLogger.put("zensatra_wifi_state", "zensatra_wifi_state_no_need");
            this.dispatchTimeZone(timeZone, "zensatra_upload_info_get_time_zone_from_db");
            this.notifyAcquireOver();
         } else if(this.wifiState == 0) {
            if(WifiStateChecker.isNeedLogin(this.context)) {
               StatsLogger.put("zensatra_wifi_state", "zensatra_wifi_state_need_login");
               this.notifyAcquireOver();
               JobSchedulerService.scheduleNextRepeat(this.context);
            } else {
               StatsLogger.put("zensatra_wifi_state", "zensatra_wifi_state_off");
               this.notifyAcquireOver();
               JobSchedulerService.scheduleJobWhenHaveNetwork(this.context);
            }
         } else if(this.wifiState == 1) {
            StatsLogger.put("zensatra_wifi_state", "zensatra_wifi_state_on");
            this.acquireTimeZoneOnline();
         }
      }

   }

   public String getOperatorNum() {
      return this.operatorNum;
   }

   public void release() {
      if(this.timeZoneOnlineFetcher != null) {
         this.timeZoneOnlineFetcher.stop();
      }

      this.setListener(null);
   }

   public void setListener(TimeZoneListener listener) {
      this.listener = listener;
   }

   public interface TimeZoneListener {
      void onAcquireOver();

      void onTimeZoneAcquired(TimeZone zone, String operatorNum, String source);
   }
}
