package com.veldatro.plugins.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

/**
 * The game's settings, stored from Unity and read by the plug-in, and the clearing of its
 * notifications.
 */
public class RGPushNotification implements KeyConstants
{
    private static final String PREF_FILE_NAME = "rg_push_notification_prefs";

    /**
     * Called from Unity with the push server's base URL (ending in its separator) and the game id.
     */
    public static void setPushNotificationSettings(Context context, String pushNotificationURL, String gameId)
    {
        getPreferences(context).edit().putString(KEY_PREF_PUSH_NOTI_URL, pushNotificationURL).putString(KEY_PREF_GAME_ID, gameId).apply();
    }

    /**
     * Called from Unity when the game pauses (true) and resumes (false).
     */
    public static void setAppInBackground(Context context, boolean isAppInBackground)
    {
        getPreferences(context).edit().putBoolean(KEY_PREF_IS_APP_IN_BACKGROUND, isAppInBackground).apply();
    }

    /**
     * True when never set, so a push that comes before the game ever ran is still shown.
     */
    public static boolean isAppInBackground(Context context)
    {
        return getPreferences(context).getBoolean(KEY_PREF_IS_APP_IN_BACKGROUND, true);
    }

    public static String getPushNotificationURL(Context context)
    {
        return getPreferences(context).getString(KEY_PREF_PUSH_NOTI_URL, null);
    }

    public static String getGameId(Context context)
    {
        return getPreferences(context).getString(KEY_PREF_GAME_ID, null);
    }

    /**
     * Cancels the notification that this payload posts under, or every notification of the plug-in
     * when clearAll is set.
     */
    public static void clearNotifications(Context context, String pushPayload, boolean clearAll)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (clearAll)
        {
            notificationManager.cancel(HIGH_PRIORITY_NOTIFICATION_ID);
            notificationManager.cancel(REMOTE_NOTIFICATION_ID);
            notificationManager.cancel(LOCAL_NOTIFICATION_ID);
            return;
        }
        JSONObject jsonObject = Util.getJsonObject(pushPayload);

        if (jsonObject != null)
        {
            notificationManager.cancel(RGNotificationBuilder.getNotificationId(jsonObject));
        }
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
