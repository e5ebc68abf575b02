/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.seltevel.utils;

import android.util.Log;

public class Logger {
    public static void d(String _tag, String _message)
    {
        Log.d(_tag, _message);
    }
}
