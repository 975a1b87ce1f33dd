/*
 * Static helpers that share one log tag. The JSON readers never throw; absent or invalid input
 * becomes null or a fallback value. The file helpers swallow errors, so a failed save only logs
 * and a failed load yields null.
 */
package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Logging, payload JSON reading and the app-private files that keep push data for the developer.
 */
public class Util
{
    private static final String TAG = "RG_PushNotification";

    public static void showLog(String message)
    {
        // String.valueOf makes a null message print as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void showErrorLog(String message)
    {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Null when the string is null or not a JSON object.
     */
    public static JSONObject getJsonObject(String json)
    {
        if (json == null)
        {
            return null;
        }
        try
        {
            return new JSONObject(json);
        }
        catch (JSONException e)
        {
            showErrorLog("Invalid Json: " + json);
            return null;
        }
    }

    public static String getStringFromJson(JSONObject jsonObject, String key)
    {
        return getStringFromJson(jsonObject, key, null);
    }

    public static String getStringFromJson(JSONObject jsonObject, String key, String fallback)
    {
        // A non-string value comes back as its text form, and the fallback is used when the key is
        // absent.
        return jsonObject.optString(key, fallback);
    }

    public static boolean getBooleanFromJson(JSONObject jsonObject, String key)
    {
        // optBoolean also accepts the strings true and false in any case; any other value reads as
        // false.
        return jsonObject.optBoolean(key, false);
    }

    public static void serializeObject(Context context, Object object, String fileName)
    {
        // MODE_PRIVATE truncates any earlier file of this name, so each save replaces the last
        // one.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)))
        {
            outputStream.writeObject(object);
        }
        catch (Exception e)
        {
            showErrorLog("Cannot save " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Null when the file is absent or unreadable.
     */
    public static Object deserializeObject(Context context, String fileName)
    {
        try (ObjectInputStream inputStream = new ObjectInputStream(context.openFileInput(fileName)))
        {
            return inputStream.readObject();
        }
        catch (Exception e)
        {
            // A missing file, a class that no longer matches and a corrupt stream all end here
            // without a log.
            return null;
        }
    }
}
