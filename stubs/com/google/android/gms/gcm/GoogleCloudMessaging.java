package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Play services' GCM client, which no registry here serves: only the members that
 * GCMIntentService calls. The message type is read from the intent as GCM delivers it.
 */
public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging();
    }

    /**
     * The intent's message_type extra; an ordinary message when it has none.
     */
    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
