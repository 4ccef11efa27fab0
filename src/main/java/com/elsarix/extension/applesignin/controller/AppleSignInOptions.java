/*
 * Carries the parameters of one sign-in request. Each instance gets a random UUID as its state
 * when constructed, and the scopes are joined with single spaces for the authorization URL and for
 * logging.
 */
package com.elsarix.extension.applesignin.controller;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class AppleSignInOptions
{
    public String[] scopes;
    public String   state;
    public String   clientId;

    public String   redirectUrl;

    public boolean shouldRetrieveTokens = false;

    public AppleSignInOptions() {
        this.state = UUID.randomUUID().toString();
    }

    public String scopesToUrlVariables() {
        // Null or empty scopes give an empty string; for example, {"name","email"} gives "name
        // email".
        if( scopes == null || scopes.length == 0 ) return "";
        return TextUtils.join(" ", scopes);
    }


    @Override
    public String toString()
    {
        return String.format( Locale.US, "AppleSignInOptions( state=%s, scopes=%s, clientId=%s, redirectUrl=%s )",
            state,
            scopesToUrlVariables(),
            clientId,
            redirectUrl
        );
    }
}
