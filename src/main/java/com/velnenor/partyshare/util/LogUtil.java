/*
 * Static pass-throughs that send a tag and message to the verbose or debug log level.
 */
package com.velnenor.partyshare.util;

import android.util.Log;

/**
 * Logging for the app, through android.util.Log
 */
public class LogUtil {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
