/*
 * Holds the result of a sign-in as public fields and flattens it into a JSONObject for event
 * dispatch. The token-like strings are UTF-8 encoded, then Base64 encoded without line wraps, and
 * left out when null. State, user and email are put as they are, and the name goes in as a nested
 * object built by NameComponents.
 */
package com.elsarix.extension.applesignin.controller;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleIDCredential
{
	public String	identityToken;
	public String	state;
	public String	user;
	public String[]	scopes;
	public String	authorizationCode;
	public String  email;
	public NameComponents fullName = new NameComponents();

	/// Extra data
	public String accessToken;
	public String refreshToken;
	/**
	 * Stays -1 unless the token exchange sets it, so a -1 in the JSON means no token exchange
	 * filled it.
	 */
	public int    expiresIn	 = -1;
	public String clientSecret;


	public JSONObject toJSONObject()
			throws JSONException
	{
		JSONObject json	= new JSONObject();
		try
		{
			if (identityToken != null) {
				json.put( "identityToken", Base64.encodeToString( identityToken.getBytes("UTF-8"), Base64.NO_WRAP ));
			}
			if (accessToken != null) {
				json.put( "accessToken", Base64.encodeToString( accessToken.getBytes("UTF-8"), Base64.NO_WRAP ));
			}
			if (refreshToken != null) {
				json.put( "refreshToken", Base64.encodeToString( refreshToken.getBytes("UTF-8"), Base64.NO_WRAP ));
			}
			json.put( "expiresIn", expiresIn );

			if (authorizationCode != null) {
				json.put( "authorizationCode", Base64.encodeToString( authorizationCode.getBytes("UTF-8"), Base64.NO_WRAP ));
			}
			if (clientSecret != null) {
				json.put( "clientSecret", Base64.encodeToString( clientSecret.getBytes("UTF-8"), Base64.NO_WRAP ));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// These puts sit outside the try, so a failure while encoding the tokens above does not
		// stop them. JSONObject.put with a null value removes the key, so null fields are simply
		// absent from the output.
		json.put( "state", state );
		json.put( "user", user );
		json.put( "email", email );

		if( fullName != null )
			json.put( "fullName", fullName.toJSONObject() );

		return json;
	}

}
