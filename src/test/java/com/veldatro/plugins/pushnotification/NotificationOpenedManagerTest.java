/*
 * Robolectric tests of what tapping a notification does. Each test pushes a payload and sends the
 * notification's content intent to NotificationOpenedReceiver. It then runs the main looper and
 * checks the activity started, the messages logged under the UnityPlayer tag, the saved payload
 * file and the GET requests that reach a local PushServer. setUp gives the device an ANDROID_ID
 * and stores the server URL and game id, from which the acknowledgement URL is built.
 */
package com.veldatro.plugins.pushnotification;

import static com.veldatro.plugins.pushnotification.GCMIntentServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.veldatro.plugins.pushnotification.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedManagerTest implements KeyConstants
{
    private final Application app = RuntimeEnvironment.getApplication();

    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    private PushServer pushServer;

    @Before
    public void setUp() throws Exception
    {
        pushServer = new PushServer(0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        // The acknowledgement checked below is built from these settings and the ANDROID_ID above.
        RGPushNotification.setPushNotificationSettings(app, pushServer.getUrl(), "game1");
    }

    @After
    public void tearDown()
    {
        pushServer.stop();
    }

    /**
     * Shows the payload as Android does, taps its notification and returns the activity started.
     */
    private Intent pushAndTap(String payload) throws Exception
    {
        push(payload);
        // Taps the first active notification. The content intent is a broadcast, so the looper
        // must idle before the receiver runs.
        notifications.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String unityMessages()
    {
        StringBuilder messages = new StringBuilder();
        // Joins every UnityPlayer-tagged log message, in order, into one string for the contains
        // checks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
        {
            messages.append(item.msg);
        }
        return messages.toString();
    }

    @Test
    public void messageTapLaunchesTheGameTellsUnityAndAcknowledges() throws Exception
    {
        Intent started = pushAndTap("{\"category\":\"message\",\"message\":\"Hi\",\"pnid\":\"9\"}");

        // A message tap launches UnityPlayerActivity.
        assertEquals("com.unity3d.player.UnityPlayerActivity", started.getComponent().getClassName());
        assertTrue(unityMessages().contains("OnRemoteNotificationOpened, 9)"));
        // The path carries the ANDROID_ID as imi, the payload's pnid as pid, flag 1 and the game
        // id as gid. The poll waits up to five seconds because NetworkUtil sends the GET on its
        // own thread.
        assertEquals("GET /enterNotifyPushAndroid1.0.php?imi=device1&pid=9&flag=1&gid=game1", pushServer.requests.poll(5, TimeUnit.SECONDS));
        // Opening marks the saved remote payload as clicked.
        assertTrue(((PushNotificationData) Util.deserializeObject(app, FILE_NAME_REMOTE_NOTIFICATION)).isPushMsgClicked);
        assertEquals(0, notifications.size());
    }

    @Test
    public void urlIsViewedOnlyWhenThePayloadHasOne() throws Exception
    {
        Intent started = pushAndTap("{\"category\":\"url\",\"url\":\"https://example.org/a\"}");
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());

        // An empty url starts no activity.
        assertNull(pushAndTap("{\"category\":\"url\",\"url\":\"\"}"));

        // A url opens for any category that has one, not only for the url category.
        started = pushAndTap("{\"category\":\"image_local\",\"url\":\"https://example.org/b\"}");
        assertEquals("https://example.org/b", started.getDataString());
    }

    @Test
    public void rewardExistsUntilItsNotificationIsOpened() throws Exception
    {
        push("{\"category\":\"reward\",\"message\":\"Coins\"}");
        // True right after the reward push, because showing it saved the reward file.
        assertTrue(NotificationOpenedManager.isRewardDataExists(app));

        notifications.getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening removes the reward data and sends it to Unity as PushNotificationData JSON, with
        // the payload escaped inside pushData.
        assertFalse(NotificationOpenedManager.isRewardDataExists(app));
        assertTrue(unityMessages().contains("OnRewardDataReceived, {\"pushData\":\"{\\\"category\\\":\\\"reward\\\""));
    }

    @Test
    public void localTapTellsUnityAndIsNotAcknowledged() throws Exception
    {
        pushAndTap("{\"category\":\"message\",\"isLocalNotification\":true}");

        assertTrue(unityMessages().contains("OnLocalNotificationOpened"));
        // A local tap sends no GET; the one-second poll gives a stray request time to arrive.
        assertNull(pushServer.requests.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void emptyCategoryOnlyLogsTheCancel() throws Exception
    {
        String payload = "{\"message\":\"Hi\",\"pnid\":\"9\"}";
        push(payload);
        // Broadcasts the open directly with no category extra, for a payload that has no category.
        // Nothing starts, the notification stays, and nothing is acknowledged.
        app.sendBroadcast(new Intent(app, NotificationOpenedReceiver.class).putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, payload));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, notifications.size());
        assertNull(pushServer.requests.poll(1, TimeUnit.SECONDS));
    }
}
