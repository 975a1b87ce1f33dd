/*
 * Turns push and scheduled-notification intents into status-bar notifications on the IntentService
 * worker thread. runIntentInService starts the service: it lazily creates one static partial wake
 * lock, acquires it and starts the service, and onHandleIntent releases the lock in its finally
 * block. onHandleIntent drops intents while the app is in the foreground, and drops registration
 * intents. It then either posts a notification built from the extras at once, or, when the payload
 * has a positive displayTime, sets an alarm that rebroadcasts the payload to GCMBroadcastReceiver.
 */
package com.veldatro.plugins.pushnotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

public class GCMIntentService extends IntentService implements KeyConstants
{
    /**
     * Shared by all starts and reference counted by default, so each acquire in runIntentInService
     * is matched by the one release in onHandleIntent.
     */
    private static PowerManager.WakeLock wakeLock;

    private static NotificationManager notiManager;

    public GCMIntentService()
    {
        // The name becomes the worker thread's name.
        super("RG_GCMIntentService");

        Util.showLog("RG_GCMIntentService");
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Util.showLog("Rebind Service");
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Util.showLog("Unbind Service");
        return super.onUnbind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            Util.showLog("GCM_IntentService_onHandleIntent" + intent.getAction ());

            Context context = getApplicationContext();

            // Checked first, so in the foreground nothing is posted, scheduled or cleared, and
            // finally still releases the wake lock.
            if (!RGPushNotification.isAppInBackground(context))
            {
                Util.showLog("App is In Foreground, So Ignored Notification");
                return;
            }
            // Registration intents carry nothing to show.
            if (intent.getAction() != null && intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
            {
                return;
            }

            Notification notification = null;

            notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Bundle extras = intent.getExtras();

            // A start without extras throws here, and the catch only logs it.
            String category = extras.getString(KEY_BUNDLE_EXTRA_CATEGORY);

            if (category != null && category.equalsIgnoreCase(CATEGORY_LOCAL_NOTIFICATION))
            {
                if (!RGPushNotification.isAppInBackground(context))
                {
                    Util.showLog("App is In Foreground, So Ignored Notification");
                    return;
                }
                // Only passed to scheduleNotification; the immediate path builds its own
                // notification from the extras.
                notification = RGLocalNotification.getNotification(context, intent.getExtras());
            }
            else
            {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

                // The type is only logged; a null type with non-empty extras throws into the
                // catch.
                String messageType = gcm.getMessageType(intent);

                if (!extras.isEmpty()) // has effect of unparcelling Bundle
                {
                    Util.showLog("Message Extras are not Empty");
                    if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE))
                    {
                        Util.showLog("Message Type : MESSAGE_TYPE_MESSAGE");
                    }
                    else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED))
                    {
                        Util.showLog("Message Type : MESSAGE_TYPE_DELETED");
                    }
                    else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR))
                    {
                        Util.showLog("Message Type : MESSAGE_TYPE_SEND_ERROR");
                    }
                }
            }

            // Example: a displayTime that is absent or "0" posts now, while "5000" schedules an
            // alarm.
            if (this.shouldDelayNotification(extras))
            {
                this.scheduleNotification(context, extras, notification, RGNotificationBuilder.notificationId);
            }
            else
            {
                Notification remoteNotification = RGNotificationBuilder.getRemoteNotification(context, extras);

                if (remoteNotification == null)
                {
                    Util.showErrorLog("Notification is Null");
                    return;
                }
                String message = intent.getStringExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD);

                RGPushNotification.clearNotifications(context, message, false);

                // Reusing notificationId replaces a notification already shown with that id.
                notiManager.notify(RGNotificationBuilder.notificationId, remoteNotification);
            }
        }
        catch (Exception e)
        {
            // Also reached by NumberFormatException from a non-numeric displayTime.
            Util.showErrorLog(e.getMessage());
        }
        finally
        {
            // Runs on every return path, so the acquire made in runIntentInService is given back.
            wakeLock.release();
        }
    }

    /**
     * True only when the payload is JSON whose displayTime parses to a long above zero; "-1" or ""
     * gives false, and "abc" throws to the caller.
     */
    private boolean shouldDelayNotification(Bundle extras)
    {
        boolean shouldDelayNotification = false;

        String pushPayloadData = extras.getString(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD);

        JSONObject jsonObject = Util.getJsonObject(pushPayloadData);

        if (jsonObject == null)
        {
            Util.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        }
        else
        {
            String displayTimeString = Util.getStringFromJson(jsonObject, KEY_JSON_DISPLAY_TIME);

            long timeInMillis = 0;

            if (displayTimeString != null && !displayTimeString.isEmpty())
            {
                timeInMillis = Long.parseLong(displayTimeString);
            }
            if(timeInMillis > 0)
                shouldDelayNotification = true;
        }
        return shouldDelayNotification;
    }

    /**
     * displayTime is read as wall-clock epoch milliseconds for RTC_WAKEUP, so a time already past
     * makes the alarm fire at once.
     */
    private void scheduleNotification(Context context, Bundle extras, Notification notification, int notificationID)
    {
        String pushPayloadData = extras.getString(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD);

        JSONObject jsonObject = Util.getJsonObject(pushPayloadData);

        if (jsonObject == null)
        {
            Util.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        }
        else
        {
            String displayTimeString = Util.getStringFromJson(jsonObject, KEY_JSON_DISPLAY_TIME);

            long timeInMillis = 0;

            if (displayTimeString != null && !displayTimeString.isEmpty())
            {
                timeInMillis = Long.parseLong(displayTimeString);
            }

            Util.showLog("Server Notification: TimeInMillis: " + timeInMillis);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

            Intent i = new Intent (context.getApplicationContext(), GCMBroadcastReceiver.class);
            // Without displayTime, a payload that returns through onHandleIntent is posted instead
            // of scheduled again.
            jsonObject.remove(KEY_JSON_DISPLAY_TIME);
            i.putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, jsonObject.toString());
            i.setAction("com.google.android.c2dm.intent.RECEIVE");
            // Extras don't count in PendingIntent matching, so a second schedule with the same
            // notificationID updates this one's payload and replaces its alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, i , PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            Util.showLog("Server Notification Scheduled");

        }
    }

    /**
     * Creates the lock once under the class lock and acquires it before startService, so the
     * device stays awake until onHandleIntent runs; the intent is redirected to className.
     */
    protected static void runIntentInService(Context context, Intent intent, String className)
    {
        synchronized (GCMIntentService.class)
        {
            if (wakeLock == null)
            {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RG_GCM_Lib");
            }
        }
        Log.v("GCMIntentService", "Acquiring wakelock");
        wakeLock.acquire();
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
