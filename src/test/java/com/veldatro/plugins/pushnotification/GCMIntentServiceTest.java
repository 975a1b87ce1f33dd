/*
 * Robolectric tests that feed payloads through the receiver and the service it starts, then check
 * what the shadow NotificationManager and AlarmManager hold. They cover the text and title shown,
 * the id and priority chosen from the payload, big pictures, delayed display through an alarm, and
 * the cases where nothing is shown. push wraps a payload in a RECEIVE broadcast and runs the
 * started services, so every assertion sees the finished result; NotificationOpenedManagerTest
 * reuses it.
 */
package com.veldatro.plugins.pushnotification;

import static com.veldatro.plugins.pushnotification.PushExample.RECEIVE;
import static com.veldatro.plugins.pushnotification.PushExample.deliver;
import static com.veldatro.plugins.pushnotification.PushExample.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest implements KeyConstants
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric gives each test a fresh application, so this shadow starts with no
     * notifications.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    static void push(String payload)
    {
        deliver(new Intent(RECEIVE).putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, payload));
    }

    private static String text(Notification notification)
    {
        // If no notification exists under the id, the test fails here with a null pointer.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void messagePushIsShownWithItsText()
    {
        push("{\"category\":\"message\",\"message\":\"Hello\"}");

        Notification notification = notifications.getNotification(REMOTE_NOTIFICATION_ID);
        assertEquals("Hello", text(notification));
        // The title is the application label, so this expects the test app's label to be Game.
        assertEquals("Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A message category adds no BigPictureStyle, so no picture extra is set.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void notificationIdAndPriorityFollowThePayload()
    {
        // The first payload sets both flags, which shows that high priority outranks local.
        String[] payloads = {"{\"highPriority\":true,\"isLocalNotification\":true}", "{\"isLocalNotification\":true}", "{}"};
        int[] ids = {HIGH_PRIORITY_NOTIFICATION_ID, LOCAL_NOTIFICATION_ID, REMOTE_NOTIFICATION_ID};
        for (int i = 0; i < payloads.length; i++)
        {
            Bundle extras = new Bundle();
            extras.putString(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, payloads[i]);
            // Calls the builder directly, so nothing is posted; only the static notificationId and
            // the returned priority are checked.
            Notification notification = RGNotificationBuilder.getRemoteNotification(app, extras);
            assertEquals(ids[i], RGNotificationBuilder.notificationId);
            assertEquals(i == 0 ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT, notification.priority);
        }
    }

    @Test
    public void imageCategoriesShowABigPicture()
    {
        // A file URI to a drawable in the source tree lets URL.openStream read a real image
        // without a network.
        String imageUrl = new File("src/main/res/drawable/rg_push_large_icon.png").toURI().toString();
        push("{\"category\":\"image_url\",\"message\":\"From url\",\"imageUrl\":\"" + imageUrl + "\"}");
        assertNotNull(notifications.getNotification(REMOTE_NOTIFICATION_ID).extras.get(Notification.EXTRA_PICTURE));

        // An unknown drawable name falls back to the default image.
        push("{\"category\":\"image_local\",\"message\":\"Local\",\"imageNameLocal\":\"missing\",\"highPriority\":true}");
        // highPriority puts this second notification under its own id instead of replacing the
        // first.
        assertNotNull(notifications.getNotification(HIGH_PRIORITY_NOTIFICATION_ID).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void delayedPushIsScheduledAndShownWhenTheAlarmFires() throws Exception
    {
        // A nonzero numeric displayTime leads to an alarm instead of a posted notification.
        push("{\"category\":\"message\",\"message\":\"Later\",\"displayTime\":\"4102444800000\"}");
        assertEquals(0, notifications.size());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time equals the displayTime value unchanged.
        assertEquals(4102444800000L, alarm.triggerAtTime);
        // Sending the alarm's PendingIntent delivers what the alarm would deliver, and
        // runStartedServices then handles the service start it causes.
        alarm.operation.send();
        runStartedServices();

        assertEquals("Later", text(notifications.getNotification(REMOTE_NOTIFICATION_ID)));
        // getNextScheduledAlarm removes the alarm it returns, so null means that showing the
        // delayed push scheduled nothing further.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void displayTimeOfZeroShowsNowAndANonNumericOneShowsNothing()
    {
        push("{\"message\":\"Now\",\"displayTime\":\"0\"}");
        assertEquals("Now", text(notifications.getNotification(REMOTE_NOTIFICATION_ID)));

        // Clears the first notification so that the size check below sees only the second push.
        app.getSystemService(NotificationManager.class).cancelAll();
        push("{\"message\":\"Never\",\"displayTime\":\"soon\"}");
        // A displayTime that is not a number leads to nothing being posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void localNotificationIsShownUnderTheLocalId()
    {
        // The category extra sits on the intent itself, beside the payload's own local flag.
        deliver(new Intent(RECEIVE).putExtra(KEY_BUNDLE_EXTRA_CATEGORY, CATEGORY_LOCAL_NOTIFICATION)
                .putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, "{\"category\":\"message\",\"message\":\"Come back\",\"isLocalNotification\":true}"));

        assertEquals("Come back", text(notifications.getNotification(LOCAL_NOTIFICATION_ID)));
        // Only one notification exists, so the payload was not also posted under another id.
        assertEquals(1, notifications.size());
    }

    @Test
    public void nothingIsShownInTheForegroundForRegistrationOrABadPayload() throws Exception
    {
        String payload = "{\"category\":\"message\",\"message\":\"Hello\"}";
        // In the foreground a normal push shows nothing. Background is restored next, so each
        // later case shows nothing for its own reason.
        RGPushNotification.setAppInBackground(app, false);
        push(payload);
        RGPushNotification.setAppInBackground(app, true);
        // A REGISTRATION action with a valid payload still shows nothing.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, payload));
        push("not json");
        push(null);

        assertEquals(0, notifications.size());
        // Reads the service's private static wake lock by reflection, to check that it is released
        // after all these deliveries.
        Field wakeLock = GCMIntentService.class.getDeclaredField("wakeLock");
        wakeLock.setAccessible(true);
        assertFalse(((PowerManager.WakeLock) wakeLock.get(null)).isHeld());
    }
}
