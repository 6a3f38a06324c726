/*
 * Handles Bluetooth access requests and their cancellations as broadcasts. For a request it skips
 * managed profiles and stores the device and type in fields. For phonebook, message and SIM
 * requests it first answers from the permission already saved on the device. Otherwise it starts
 * BluetoothPermissionActivity directly, or posts a notification whose tap opens that activity and
 * whose deletion broadcasts a denial. For a cancel it removes the notification chosen by the tag
 * for the request type. checkUserChoice and sendReplyIntentToReceiver read fields that onReceive
 * sets, so they depend on onReceive running first.
 */
package com.android.settings.bluetooth;

import wifi.DeviceCapability;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.UserManager;
import android.util.Log;

import com.android.settingslib.bluetooth.CachedBluetoothDeviceManager;
import com.oplus.wirelesssettings.DrawableRes;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.utils.IntentUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;
import com.oplus.wirelesssettings.utils.TelephonyUtils;

/**
 * BluetoothPermissionRequest handles incoming Bluetooth connection access
 * requests and their cancellations.
 */
@SuppressLint("MissingPermission")
public final class BluetoothPermissionRequest extends BroadcastReceiver {
    private static final String TAG = "WS_BT_BluetoothPermissionRequest";
    private static final boolean DEBUG = Utils.V;

    /**
     * One shared id is used for every access notification. The per-type tag from
     * getNotificationTag tells them apart, so each tag and id pair names one notification.
     */
    public static final int NOTIFICATION_ID = android.R.drawable.stat_sys_data_bluetooth;

    private static final String NOTIFICATION_TAG_PBAP = "Phonebook Access";
    private static final String NOTIFICATION_TAG_MAP = "Message Access";
    private static final String NOTIFICATION_TAG_SAP = "SIM Access";

    private static final String BLUETOOTH_NOTIFICATION_CHANNEL = "bluetooth_notification_channel";

    BluetoothDevice mDevice;
    int mRequestType;
    Context mContext;
    /**
     * Created lazily on the first notification this instance posts, then reused.
     */
    private NotificationChannel mNotificationChannel = null;

    /**
     * Returns null for profile connection and for any unknown type. Those requests notify and
     * cancel with a null tag and only the shared id, so they all share one notification slot.
     */
    public static String getNotificationTag(int requestType) {
        if (requestType == BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS) {
            return NOTIFICATION_TAG_PBAP;
        } else if (requestType == BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS) {
            return NOTIFICATION_TAG_MAP;
        } else if (requestType == BluetoothDevice.REQUEST_TYPE_SIM_ACCESS) {
            return NOTIFICATION_TAG_SAP;
        }
        return null;
    }

    /**
     * When BluetoothPermissionRequest gets an
     * ACTION_CONNECTION_ACCESS_REQUEST intent, checks if the user has already
     * made a choice to accept or reject the request.  If the choice exists,
     * then a corresponding reply intent is broadcast and no activity is
     * shown. If the choice does not exist, BluetoothPermissionRequest sends an
     * ACTION_CONNECTION_ACCESS_REQUEST intent to BluetoothPermissionActivity
     * to get the user confirmation.
     */

    private boolean checkUserChoice() {

        if (mRequestType != BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS &&
                mRequestType != BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS &&
                mRequestType != BluetoothDevice.REQUEST_TYPE_SIM_ACCESS) {
            if (DEBUG) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "checkUserChoice(): Unknown RequestType " + mRequestType);
            }
            return false;
        }

        CachedBluetoothDeviceManager cachedDeviceManager =
                Utils.getLocalBtManager(mContext).getCachedDeviceManager();
        // Registers the device with the cached device manager when it is not known yet, before its
        // saved permission is read.
        if (cachedDeviceManager.findDevice(mDevice) == null) {
            cachedDeviceManager.addDevice(mDevice);
        }

        boolean returnValue = false;

        if (mRequestType == BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS) {
            int phonebookPermission = mDevice.getPhonebookAccessPermission();
            switch (phonebookPermission) {
                case BluetoothDevice.ACCESS_ALLOWED:
                    sendReplyIntentToReceiver(true);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_REJECTED:
                    sendReplyIntentToReceiver(false);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_UNKNOWN:
                    break;

                default:
                    Log.e(TAG, "Bad phonebookPermission: " + phonebookPermission);
                    break;
            }
        } else if (mRequestType == BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS) {
            int messagePermission = mDevice.getMessageAccessPermission();
            switch (messagePermission) {
                case BluetoothDevice.ACCESS_ALLOWED:
                    sendReplyIntentToReceiver(true);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_REJECTED:
                    sendReplyIntentToReceiver(false);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_UNKNOWN:
                    break;

                default:
                    Log.e(TAG, "Bad messagePermission: " + messagePermission);
                    break;
            }
        } else if (mRequestType == BluetoothDevice.REQUEST_TYPE_SIM_ACCESS) {
            int simPermission = mDevice.getSimAccessPermission();
            switch (simPermission) {
                case BluetoothDevice.ACCESS_ALLOWED:
                    sendReplyIntentToReceiver(true);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_REJECTED:
                    sendReplyIntentToReceiver(false);
                    returnValue = true;
                    break;

                case BluetoothDevice.ACCESS_UNKNOWN:
                    break;

                default:
                    Log.e(TAG, "Bad simPermission: " + simPermission);
                    break;
            }
        }
        if (DEBUG) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "checkUserChoice(): returning " + returnValue);
        }
        return returnValue;
    }

    /**
     * Unlike the activity's reply, this one carries no EXTRA_ALWAYS_ALLOWED extra. It goes to
     * receivers holding BLUETOOTH_CONNECT.
     */
    private void sendReplyIntentToReceiver(boolean allowed) {
        Intent intent = new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY);
        intent.putExtra(BluetoothDevice.EXTRA_CONNECTION_ACCESS_RESULT, allowed ?
                BluetoothDevice.CONNECTION_ACCESS_YES : BluetoothDevice.CONNECTION_ACCESS_NO);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.putExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, mRequestType);
        mContext.sendBroadcast(intent, "android.permission.BLUETOOTH_CONNECT");
    }

    /**
     * Called when this BroadcastReceiver gets either ACTION_CONNECTION_ACCESS_REQUEST or
     * ACTION_CONNECTION_ACCESS_CANCEL intent.
     * In the latter case, cancels the notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so that checkUserChoice and sendReplyIntentToReceiver can broadcast through the
        // same context.
        mContext = context;
        String action = intent.getAction();
        if (DEBUG) {
            WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive " + action);
        }

        if (action.equals(BluetoothDevice.ACTION_CONNECTION_ACCESS_REQUEST)) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            // Requests arriving in a managed profile get no reply, activity or notification here.
            if (userManager.isManagedProfile()) {
                if (DEBUG) {
                    WirelessLogUtils.logDebugIfEnabled(TAG, "Blocking notification for managed profile.");
                }
                return;
            }

            mDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(
                    intent, BluetoothDevice.EXTRA_DEVICE);
            // A missing request type defaults to profile connection here. The activity and the
            // cancel branch below default to phonebook access instead.
            mRequestType = IntentUtils.getIntExtra(
                    intent, BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE,
                    BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION);
            if (DEBUG) {
                WirelessLogUtils.logDebugIfEnabled(TAG, "onReceive request type: " + mRequestType);
            }

            if (checkUserChoice()) {
                return;
            }

            // Launch the Bluetooth Permission Activity
            Intent in1 = new Intent(action);
            in1.setClass(context, BluetoothPermissionActivity.class);

            /**
             * All broadcast intents are sent with
             * FLAG_RECEIVER_NOT_IN_FOREGROUND. BroadcastReceivers in background
             * cannot launch top-level Activities. So, we set the type of this
             * intent, and send a notification to the user. The intent is
             * launched when user clicks on the notification.
             */

            in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The MIME type is part of Intent filter equality, so launch intents for different
            // request types stay distinct even though every PendingIntent uses request code 0.
            in1.setType(Integer.toString(mRequestType));
            in1.putExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, mRequestType);
            in1.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);

            // locked holds whether the screen is on. It is true when the screen is on, despite its
            // name.
            boolean locked = ((PowerManager) context.getSystemService(
                    Context.POWER_SERVICE)).isScreenOn();
            // A notification is posted when the screen is off, or when the preference check says
            // not to show the dialog in the foreground. The activity starts directly only when the
            // screen is on and that check passes.
            if (!locked || !LocalBluetoothPreferences.shouldShowDialogInForeground(
                    context, mDevice)) {

                // Put up a notification that leads to the dialog

                Intent in2 = new Intent(BluetoothDevice.ACTION_CONNECTION_ACCESS_REPLY);
                in2.setPackage("com.android.bluetooth");

                in2.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
                in2.putExtra(BluetoothDevice.EXTRA_CONNECTION_ACCESS_RESULT,
                        BluetoothDevice.CONNECTION_ACCESS_NO);
                in2.putExtra(BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE, mRequestType);
                String message;
                String name = Utils.createRemoteName(context, mDevice);
                String contentTitle = null;

                // Picks the title and message per type, and unknown types fall back to the
                // connection texts. Phonebook and SIM messages pass the remote name twice.
                // Phonebook uses the no-telephony text when neither telephony nor call sharing is
                // supported.
                switch (mRequestType){
                    case BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS:
                        contentTitle = context.getString(StringRes.phonebook_access_request_title);
                        int resIdPerssion = StringRes.phonebook_access_request_message;
                        if (!TelephonyUtils.isSupportTelephony() && !DeviceCapability.isCallSharedSupported()) {
                            resIdPerssion = StringRes.phonebook_access_request_message_no_telephony;
                        }
                        message = context.getString(resIdPerssion, name, name);
                        break;
                    case BluetoothDevice.REQUEST_TYPE_MESSAGE_ACCESS:
                        contentTitle = context.getString(StringRes.message_access_request_title);
                        message = context.getString(StringRes.message_access_request_message, name);
                        break;
                    case BluetoothDevice.REQUEST_TYPE_SIM_ACCESS:
                        contentTitle = context.getString(StringRes.sim_access_request_title);
                        message = context.getString(StringRes.sim_access_request_message, name, name);
                        break;
                    case BluetoothDevice.REQUEST_TYPE_PROFILE_CONNECTION:
                    default:
                        contentTitle = context.getString(StringRes.connection_request_title);
                        message = context.getString(StringRes.connection_request_message, name);
                        break;
                }

                Notification.Builder builder;
                    NotificationManager manager = context.getSystemService(NotificationManager.class);
                    // The high-importance channel is created once per instance and reused
                    // afterwards by its fixed id.
                    if (mNotificationChannel == null) {
                        mNotificationChannel = new NotificationChannel(BLUETOOTH_NOTIFICATION_CHANNEL,
                                context.getString(StringRes.notification_channel_name),
                                NotificationManager.IMPORTANCE_HIGH);
                        manager.createNotificationChannel(mNotificationChannel);
                    }
                    builder = new Notification.Builder(context, BLUETOOTH_NOTIFICATION_CHANNEL);
                builder.setContentTitle(contentTitle)
                        .setTicker(message)
                        .setContentText(message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setSmallIcon(DrawableRes.bluetooth_notification_icon)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setOnlyAlertOnce(false)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(PendingIntent.getActivity(context, 0, in1,
                                PendingIntent.FLAG_IMMUTABLE))
                        .setDeleteIntent(PendingIntent.getBroadcast(context, 0, in2,
                                PendingIntent.FLAG_IMMUTABLE))
                        .setLocalOnly(true);
                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action,
                // while setAutoCancel removes it once it is tapped.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // The tag from the request type lets a later cancel broadcast remove exactly this
                // notification.
                notificationManager.notify(getNotificationTag(mRequestType), NOTIFICATION_ID,
                        notification);
            } else {
                // Since screen is on, show the dialog immediately
                context.startActivity(in1);
            }
        } else if (action.equals(BluetoothDevice.ACTION_CONNECTION_ACCESS_CANCEL)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // A missing type defaults to phonebook here, so such a cancel removes the phonebook
            // notification.
            mRequestType = IntentUtils.getIntExtra(intent, BluetoothDevice.EXTRA_ACCESS_REQUEST_TYPE,
                    BluetoothDevice.REQUEST_TYPE_PHONEBOOK_ACCESS);
            notificationManager.cancel(getNotificationTag(mRequestType), NOTIFICATION_ID);
        }
    }
}
