package com.veldatro.plugins.pushnotification.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil
{
    /**
     * Sends the GET on its own thread, as Android forbids network on the main thread. A failure is
     * only logged.
     */
    public static void sendGetRequestToURL(final String url)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Util.showLog("Sending GET Request: " + url);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    Util.showLog("Response Code: " + connection.getResponseCode());
                    connection.disconnect();
                }
                catch (Exception e)
                {
                    Util.showErrorLog("GET Request Failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
