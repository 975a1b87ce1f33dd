/*
 * Walks one payload through the plug-in and prints the result. It sets a device id and a local
 * push server, stores the settings the game would set, broadcasts the payload as GCM would, and
 * fires every alarm that gets scheduled. It then prints each posted notification, taps each one
 * and reports the activity started, the reward file flag and whether an acknowledgement arrived.
 * System properties choose the payload, category, action and foreground state. The other tests
 * share its deliver and runStartedServices helpers, which broadcast an intent and then run each
 * GCMIntentService start it causes.
 */
package com.veldatro.plugins.pushnotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import pushserver.PushServer;

/**
 * The start: does the host's part (Android, GCM and Unity) for one payload and shows what the
 * plug-in does with it. Skipped by the default test run; run it as
 * mvn -q test -Dtest=PushExample -Dpayload='<payload JSON>' [-Dcategory=..] [-Daction=..] [-Dforeground=true]
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample implements KeyConstants
{
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void run() throws Exception
    {
        // Sends Robolectric's log output, including the plug-in's and Unity's messages, to
        // standard output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PushServer pushServer = new PushServer(0);

        // What the game does from Unity.
        RGPushNotification.setPushNotificationSettings(app, pushServer.getUrl(), "7");
        // Boolean.getBoolean reads the system property, so without -Dforeground the app counts as
        // in the background.
        RGPushNotification.setAppInBackground(app, !Boolean.getBoolean("foreground"));

        // What GCM sends.
        deliver(new Intent(System.getProperty("action", RECEIVE)).putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, System.getProperty("payload"))
                .putExtra(KEY_BUNDLE_EXTRA_CATEGORY, System.getProperty("category")));

        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires alarms until none remain, including any that handling an earlier alarm schedules.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarmManager.getNextScheduledAlarm()) != null; )
        {
            System.out.println("Alarm set for " + alarm.triggerAtTime + " ms; firing it");
            alarm.operation.send();
            runStartedServices();
        }

        // Takes the list of posted notifications before tapping, since the tests show a tapped
        // notification disappearing.
        StatusBarNotification[] posted = shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications();
        for (StatusBarNotification statusBarNotification : posted)
        {
            Notification notification = statusBarNotification.getNotification();
            System.out.println("Notification posted: id " + statusBarNotification.getId()
                    + ", title '" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "', text '" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "'"
                    + (notification.extras.containsKey(Notification.EXTRA_PICTURE) ? ", with a big picture" : ""));
        }
        System.out.println(posted.length + " notification(s) posted; isRewardDataExists: " + NotificationOpenedManager.isRewardDataExists(app));

        for (StatusBarNotification statusBarNotification : posted)
        {
            System.out.println("Tapping notification " + statusBarNotification.getId());
            statusBarNotification.getNotification().contentIntent.send();
            // Idling the main looper runs NotificationOpenedReceiver for the broadcast before the
            // activity check.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Activity started: " + shadowOf(app).getNextStartedActivity());
            System.out.println("isRewardDataExists: " + NotificationOpenedManager.isRewardDataExists(app));
        }
        // Waits up to three seconds, since the acknowledgement GET is sent on its own thread.
        if (pushServer.requests.poll(3, TimeUnit.SECONDS) == null)
        {
            System.out.println("The push server received no acknowledgement");
        }
        pushServer.stop();
    }

    /**
     * Broadcasts the intent as Android does and runs the services that its receiver starts.
     */
    static void deliver(Intent intent)
    {
        // The broadcast reaches its receivers only when the looper idles, which runStartedServices
        // does first.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        runStartedServices();
    }

    static void runStartedServices()
    {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService calls instead of running them. Each recorded intent is
        // handed to onHandleIntent of a newly set-up GCMIntentService on this thread, and services
        // started during handling are picked up by the same loop.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
        {
            Robolectric.setupService(GCMIntentService.class).onHandleIntent(started);
        }
    }
}
