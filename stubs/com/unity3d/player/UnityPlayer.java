package com.unity3d.player;

import android.util.Log;

/**
 * Plain stand-in for the Unity engine, which supplies the real class: it logs each message that the
 * plug-in sends to the game.
 */
public class UnityPlayer
{
    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
