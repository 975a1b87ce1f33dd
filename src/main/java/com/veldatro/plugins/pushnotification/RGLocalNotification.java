package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

/**
 * Local notifications are built like remote ones; their payload's isLocalNotification puts them
 * under LOCAL_NOTIFICATION_ID.
 */
public class RGLocalNotification implements KeyConstants
{
    public static Notification getNotification(Context context, Bundle extras)
    {
        return RGNotificationBuilder.getRemoteNotification(context, extras);
    }
}
