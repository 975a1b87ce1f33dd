/*
 * Turns the push payload in a Bundle into a Notification that is ready to post. It parses the
 * JSON, picks the notification id from the high-priority and local flags, saves the payload to one
 * of three files, and builds a notification whose tap broadcasts the payload and category to
 * NotificationOpenedReceiver. Image categories add a big picture, either downloaded from a URL or
 * decoded from a named drawable. The chosen id is left in the static notificationId, so the poster
 * reads it after each call. getNotificationId is shared with clearing, so posting and cancelling
 * agree on the id.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * Builds the notification of a payload, and keeps the payload for the developer.
 */
public class RGNotificationBuilder implements KeyConstants
{
    /**
     * The id of the last notification built; GCMIntentService posts under it.
     */
    public static int notificationId = REMOTE_NOTIFICATION_ID;

    /**
     * Null when the payload is missing or not JSON.
     */
    public static Notification getRemoteNotification(Context context, Bundle extras)
    {
        String pushPayload = extras.getString(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD);

        JSONObject jsonObject = Util.getJsonObject(pushPayload);

        if (jsonObject == null)
        {
            return null;
        }
        // Example: a payload of {"isLocalNotification":true} sets LOCAL_NOTIFICATION_ID here.
        notificationId = getNotificationId(jsonObject);

        String category = Util.getStringFromJson(jsonObject, KEY_JSON_CATEGORY, "");
        String message = Util.getStringFromJson(jsonObject, KEY_JSON_MESSAGE, "");
        // A missing key reads as false, so the notification gets default priority.
        boolean isHighPriority = Util.getBooleanFromJson(jsonObject, KEY_JSON_HIGH_PRIORITY);

        // Runs for every payload that parses, and each save replaces the previous file of the same
        // kind.
        savePushDataForDeveloper(context, pushPayload, jsonObject, category);

        Intent openedIntent = new Intent(context, NotificationOpenedReceiver.class);
        openedIntent.putExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD, pushPayload);
        openedIntent.putExtra(KEY_BUNDLE_EXTRA_CATEGORY, category);
        // The request code is the notification id. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing PendingIntent with that code, so a tap delivers the latest payload built under
        // that id.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId, openedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(getDrawableId(context, ICON_SMALL, null))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getDrawableId(context, ICON_LARGE, null)))
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(isHighPriority ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT);

        Bitmap bigPicture = null;

        // Matching ignores case. A missing category reads as "", which matches no image category
        // and adds no picture.
        if (category.equalsIgnoreCase(CATEGORY_IMAGE_URL))
        {
            // The download blocks the calling thread until it finishes or fails. A failure leaves
            // the notification without a big picture.
            bigPicture = downloadImage(Util.getStringFromJson(jsonObject, KEY_JSON_IMAGE_URL, ""));
        }
        else if (category.equalsIgnoreCase(CATEGORY_IMAGE_LOCAL))
        {
            // An unknown name resolves to IMAGE_DEFAULT and, failing that, to the app icon.
            int imageId = getDrawableId(context, Util.getStringFromJson(jsonObject, KEY_JSON_IMAGE_NAME, ""), IMAGE_DEFAULT);
            bigPicture = BitmapFactory.decodeResource(context.getResources(), imageId);
        }
        if (bigPicture != null)
        {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture).setSummaryText(message));
        }
        return builder.build();
    }

    /**
     * High priority outranks locality: a payload with both flags gets
     * HIGH_PRIORITY_NOTIFICATION_ID. RGPushNotification.clearNotifications calls this too, so it
     * cancels the id that posting used.
     */
    static int getNotificationId(JSONObject jsonObject)
    {
        if (Util.getBooleanFromJson(jsonObject, KEY_JSON_HIGH_PRIORITY))
        {
            return HIGH_PRIORITY_NOTIFICATION_ID;
        }
        return Util.getBooleanFromJson(jsonObject, KEY_JSON_IS_LOCAL_NOTI) ? LOCAL_NOTIFICATION_ID : REMOTE_NOTIFICATION_ID;
    }

    /**
     * Saved where NotificationOpenedManager looks when the notification is opened.
     */
    private static void savePushDataForDeveloper(Context context, String pushPayload, JSONObject jsonObject, String category)
    {
        // Local outranks reward: a local payload of category reward is saved to the local file.
        String fileName = FILE_NAME_REMOTE_NOTIFICATION;

        if (Util.getBooleanFromJson(jsonObject, KEY_JSON_IS_LOCAL_NOTI))
        {
            fileName = FILE_NAME_LOCAL_NOTIFICATION;
        }
        else if (category.equalsIgnoreCase(CATEGORY_REWARD))
        {
            fileName = FILE_NAME_REWARD;
        }
        Util.serializeObject(context, new PushNotificationData(pushPayload), fileName);
    }

    /**
     * The app's drawable of this name, else the one named fallback, else the app's icon.
     */
    private static int getDrawableId(Context context, String name, String fallback)
    {
        // getIdentifier returns 0 when the app has no drawable of that name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        if (id == 0 && fallback != null)
        {
            // The retry passes a null fallback, so the recursion stops after one step.
            return getDrawableId(context, fallback, null);
        }
        // Example: ICON_SMALL with no such drawable and no fallback gives the app's own icon.
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    private static Bitmap downloadImage(String imageUrl)
    {
        // try-with-resources closes the stream on success or failure. Any exception, such as one
        // from a malformed or empty URL, yields null.
        try (InputStream inputStream = new URL(imageUrl).openStream())
        {
            return BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception e)
        {
            Util.showErrorLog("Cannot download image " + imageUrl + ": " + e.getMessage());
            return null;
        }
    }
}
