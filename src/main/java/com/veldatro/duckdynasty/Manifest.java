/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.veldatro.duckdynasty;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.veldatro.duckdynasty.permission.C2D_MESSAGE";
    }
}
