/*
 * Handles a tap on a push notification. onOpen reads the payload and category from the tapped
 * intent and chooses what to start: the game's launcher activity or an ACTION_VIEW of the
 * payload's url. It then marks stored notification data as clicked, tells Unity which notification
 * was opened, acks the open to the push server and clears notifications. The payload string and
 * the local flag live in static fields that onOpen resets and the private helpers read and write.
 * The helpers therefore depend on onOpen having set them, and concurrent calls would share them.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

public class NotificationOpenedManager implements KeyConstants {

    /**
     * Set by each modifyPushDataForDeveloper call from the payload; stays false when the payload
     * is not JSON.
     */
    private static boolean isLocalNotification;
    private static String pushPayloadData = null;

    public static void onOpen(Context context, Intent intent)
    {
        // Reset first so values from a previous open don't carry over.
        pushPayloadData = null;
        isLocalNotification = false;
        pushPayloadData = intent.getStringExtra(KEY_BUNDLE_EXTRA_PUSH_PAYLOAD);

        try
        {
            Intent intentToLaunch = null;

            String category = intent.getStringExtra(KEY_BUNDLE_EXTRA_CATEGORY);

            // Returning here also skips the server ack and the clearing at the end.
            if (category == null || category.isEmpty())
            {
                Util.showErrorLog("Push Notification Canceled");
                return;
            }
            else if (category.equalsIgnoreCase(CATEGORY_IMAGE_LOCAL)
                    || category.equalsIgnoreCase(CATEGORY_IMAGE_URL))
            {
                intentToLaunch = getLaunchIntent(intent, context);

                modifyPushDataForDeveloper(intent, context, FILE_NAME_REMOTE_NOTIFICATION);

                sendAckToUnity(pushPayloadData);
            }
            else if (category.equalsIgnoreCase(CATEGORY_MESSAGE))
            {
                intentToLaunch = getIntentToLaunchGame(context);

                modifyPushDataForDeveloper(intent, context, FILE_NAME_REMOTE_NOTIFICATION);

                sendAckToUnity(pushPayloadData);
            }
            else if (category.equalsIgnoreCase(CATEGORY_REWARD) || isRewardDataExists(context))
            {
                intentToLaunch = getIntentToLaunchGame(context);

                modifyPushDataForDeveloper(intent, context, FILE_NAME_REWARD);

                RGUnityController.sendRewardDataToUnity(context);
            }
            else if (category.equalsIgnoreCase(CATEGORY_URL))
            {
                intentToLaunch = getLaunchIntentForURL(intent);

                modifyPushDataForDeveloper(intent, context, FILE_NAME_REMOTE_NOTIFICATION);
            }

            // A stored unclicked reward is also marked clicked on any other open, unless the last
            // marking found a local notification.
            if (!category.equalsIgnoreCase(CATEGORY_REWARD) && isRewardDataExists(context) && !isLocalNotification)
            {
                modifyPushDataForDeveloper(intent, context, FILE_NAME_REWARD);
            }

            if (intentToLaunch != null)
            {
                // The view intent sets FLAG_ACTIVITY_NEW_TASK, which a start outside an activity
                // needs.
                context.getApplicationContext().startActivity(intentToLaunch);
            }
            else
            {
                Util.showLog("Intent to launch is null");
            }
        }
        catch (Exception e)
        {
            Util.showErrorLog(e.getMessage());
        }

        // Runs after the try even when an exception was caught there.
        sendAckToRelianceServer(context, pushPayloadData);

        RGPushNotification.clearNotifications(context, pushPayloadData, true);
    }

    /**
     * True only while the reward file yields data not yet marked clicked; a null result gives
     * false.
     */
    public static boolean isRewardDataExists(Context context)
    {
        PushNotificationData pushNotificationData = (PushNotificationData) Util.deserializeObject(context, FILE_NAME_REWARD);
        return (pushNotificationData != null && !pushNotificationData.isPushMsgClicked);
    }

    /**
     * Marks the record in fileName as clicked and writes it back. A payload flagged local switches
     * to the local file, and nothing is written when deserialization returns null. Example: a
     * local reward open updates the local file, not the reward file.
     */
    private static void modifyPushDataForDeveloper(Intent intent, Context context, String fileName)
    {
        JSONObject jsonObject = Util.getJsonObject(pushPayloadData);

        if (jsonObject == null)
        {
            Util.showLog("Error in Saving Message For Developer");
            return;
        }
        else
        {
            isLocalNotification = Util.getBooleanFromJson(jsonObject, KEY_JSON_IS_LOCAL_NOTI);
            if (isLocalNotification)
            {
                fileName = FILE_NAME_LOCAL_NOTIFICATION;
            }
            Util.showLog("FileNAme: " + fileName);
            PushNotificationData pushData = (PushNotificationData) Util.deserializeObject(context, fileName);

            if (pushData != null)
            {
                pushData.isPushMsgClicked = true;
                Util.serializeObject(context, pushData, fileName);
                Util.showLog("Message Saved For Developer: " + fileName + " :data: " + pushData.toString());
            }
        }
    }

    /**
     * Prefers the url view intent when the payload has a non-empty url; otherwise uses the game
     * launcher intent.
     */
    private static Intent getLaunchIntent(Intent intent, Context context)
    {
        Intent intentToLaunch = getIntentToLaunchGame(context);

        JSONObject jsonObject = Util.getJsonObject(pushPayloadData);

        if (jsonObject != null)
        {
            String url = Util.getStringFromJson(jsonObject, KEY_JSON_URL, null);
            if (url != null && !url.isEmpty())
            {
                intentToLaunch = getLaunchIntentForURL(intent);
            }
        }

        return intentToLaunch;
    }

    private static Intent getIntentToLaunchGame(Context context)
    {
        // Null when the package has no launcher activity, which onOpen then only logs.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Null when the payload isn't JSON or its url is empty.
     */
    private static Intent getLaunchIntentForURL(Intent intent)
    {
        Intent launchIntent = null;
        JSONObject jsonObject = Util.getJsonObject(pushPayloadData);

        if (jsonObject != null) {
            String url = Util.getStringFromJson(jsonObject, KEY_JSON_URL);
            if (url != null && !url.isEmpty()) {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Util.showLog("Url is Empty or null");
            }
        }
        return launchIntent;
    }

    /**
     * Picks the Unity callback from the payload's isLocalNotification flag and passes pnid, or an
     * empty string when it is absent.
     */
    private static void sendAckToUnity(String pushData)
    {
        JSONObject jsonObject = Util.getJsonObject(pushData);

        if (pushData != null && jsonObject != null)
        {
            boolean isLocalNotification = Util.getBooleanFromJson(jsonObject, KEY_JSON_IS_LOCAL_NOTI);

            String pnId = Util.getStringFromJson(jsonObject, KEY_JSON_PNID, "");

            if (isLocalNotification)
            {
                RGUnityController.onLocalNotificationOpened(pnId);

                Util.showLog("Local Notification Opened");
            }
            else
            {
                RGUnityController.onRemoteNotificationOpened(pnId);

                Util.showLog("Remote Notification Opened");
            }
        }
        else
        {
            Util.showLog("Cannot called Unity Functions, Payload is Null");
        }
    }

    //it will be executed only when ADM is not enabled.
    private static void sendAckToRelianceServer(Context context, String pushPayload)
    {
        if (DeviceUtility.isADMAvailable())
            return;

        JSONObject jsonObject = Util.getJsonObject(pushPayload);

        if (jsonObject == null)
        {
            Util.showLog("Error in Sending Ack");
            return;
        }
        else
        {
            boolean isNotificationLocal = Util.getBooleanFromJson(jsonObject, KEY_JSON_IS_LOCAL_NOTI);

            // Local notifications are never acked to the server.
            if (!isNotificationLocal)
            {
                StringBuilder urlBuilder = new StringBuilder();
                // The script name follows the stored base URL directly, so that base must end with
                // its path separator; flag is fixed at 1 and imi carries the Android ID.
                urlBuilder.append(RGPushNotification.getPushNotificationURL(context))
                        .append("enterNotifyPushAndroid1.0.php")
                        .append("?imi=").append(DeviceUtility.getAndroidId(context))
                        .append("&pid=").append(Util.getStringFromJson(jsonObject, KEY_JSON_PNID,""))
                        .append("&flag=").append("1")
                        .append("&gid=").append(RGPushNotification.getGameId(context));

                NetworkUtil.sendGetRequestToURL(urlBuilder.toString());
            }
        }
    }
}
