/*
 * Device queries: whether Amazon Device Messaging is present, and the device's ANDROID_ID.
 */
package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtility
{
    /**
     * True on devices that have Amazon Device Messaging, which acknowledges pushes itself.
     */
    public static boolean isADMAvailable()
    {
        try
        {
            // Looking the class up by name detects the library without linking against it. Only a
            // missing class counts as absent.
            Class.forName("com.amazon.device.messaging.ADM");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
