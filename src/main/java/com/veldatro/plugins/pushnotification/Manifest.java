/*
 * Repeats the app's C2D_MESSAGE permission name inside the plugin package, with the same value.
 */
package com.veldatro.plugins.pushnotification;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.veldatro.duckdynasty.permission.C2D_MESSAGE";
    }
}
