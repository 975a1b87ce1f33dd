/*
 * Pairs a payload string with an opened flag. RGNotificationBuilder has Util write instances to
 * app-private files, and RGUnityController reads one back and sends its toString JSON to the game.
 */
package com.veldatro.plugins.pushnotification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A shown payload, kept for the developer until its notification is opened.
 */
public class PushNotificationData implements Serializable, KeyConstants
{
    private static final long serialVersionUID = 1L;

    private final String pushData;

    public boolean isPushMsgClicked;

    public PushNotificationData(String pushData)
    {
        this.pushData = pushData;
    }

    @Override
    public String toString()
    {
        try
        {
            return new JSONObject().put(KEY_JSON_PUSH_DATA, pushData).put(KEY_JSON_PUSH_CLICKED, isPushMsgClicked).toString();
        }
        catch (JSONException e)
        {
            // On a JSON error the bare payload is returned, and the clicked flag is lost.
            return pushData;
        }
    }
}
