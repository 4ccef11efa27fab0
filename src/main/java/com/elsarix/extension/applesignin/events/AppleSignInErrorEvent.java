package com.elsarix.extension.applesignin.events;

import org.json.JSONObject;

public class AppleSignInErrorEvent
{
    /// the data of an error event: the error's type, its message and its code
    public static String formatForErrorEvent( String type, String message, int code )
    {
        // If building the JSON fails, the failure is printed and "{}" is returned, so callers
        // always get a string.
        try
        {
            JSONObject json = new JSONObject();
            json.put( "type", type );
            json.put( "message", message );
            json.put( "code", code );
            return json.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "{}";
    }
}
