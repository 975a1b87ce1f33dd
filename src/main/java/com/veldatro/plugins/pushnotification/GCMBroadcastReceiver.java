package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.pushnotification.utils.Util;

/**
 * Receives GCM messages and the plug-in's own alarms, and hands each to GCMIntentService under its
 * wake lock.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Util.showLog("GCMBroadcastReceiver_onReceive: " + intent.getAction());
        GCMIntentService.runIntentInService(context, intent, GCMIntentService.class.getName());
    }
}
