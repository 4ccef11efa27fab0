/*
 * Formats a printf-style message, then writes it to Android's debug log.
 */
package com.elsarix.extension.applesignin.utils;

import android.util.Log;

public class Logger
{
    public static void d( String tag, String format, Object... args )
    {
        Log.d( tag, String.format( format, args ) );
    }
}
