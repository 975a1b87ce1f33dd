/*
 * Forwards events to one game object through UnitySendMessage. The message string is a
 * notification id, or the saved reward payload from the file that RGNotificationBuilder writes for
 * reward pushes.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.pushnotification.utils.Util;

/**
 * Tells the game, through Unity, what the player opened.
 */
public class RGUnityController implements KeyConstants
{
    private static final String UNITY_GAME_OBJECT = "RGPushNotificationListener";

    public static void onRemoteNotificationOpened(String pnId)
    {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnRemoteNotificationOpened", pnId);
    }

    public static void onLocalNotificationOpened(String pnId)
    {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnLocalNotificationOpened", pnId);
    }

    public static void sendRewardDataToUnity(Context context)
    {
        // Null when no reward file exists or it cannot be read. This method does not remove the
        // file.
        PushNotificationData rewardData = (PushNotificationData) Util.deserializeObject(context, FILE_NAME_REWARD);

        if (rewardData == null)
        {
            Util.showLog("No Reward Data to send to Unity");
            return;
        }
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnRewardDataReceived", rewardData.toString());
    }
}
