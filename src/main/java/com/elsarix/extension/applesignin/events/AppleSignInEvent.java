package com.elsarix.extension.applesignin.events;

import com.elsarix.extension.applesignin.controller.AppleIDCredential;

public class AppleSignInEvent
{
    /// the data of the success event: the credential as JSON
    public static String formatForEvent( AppleIDCredential credential )
    {
        // A null credential or a failing toJSONObject() gives "{}" instead of an exception.
        try
        {
            return credential.toJSONObject().toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "{}";
    }
}
