/*
 * Connects the AIR native-extension context to the sign-in controller. getFunctions exposes four
 * function names, and each one goes through a single call method. That method reads the FREObject
 * arguments, parses the login options from a JSON string and forwards them to the controller.
 * isSupported returns its answer directly. The other functions return null, and the controller
 * reports back later through dispatchEvent as an asynchronous status event. Any exception raised
 * while handling a call is logged and turned into a null result.
 */
package com.elsarix.extension.applesignin;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.applesignin.controller.AppleSignInController;
import com.elsarix.extension.applesignin.controller.AppleSignInOptions;
import com.elsarix.extension.applesignin.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppleSignInContext
        extends FREContext
        implements IExtensionContext
{
    /**
     * Tag under which call failures are logged.
     */
    public static final String TAG = AppleSignInContext.class.getSimpleName();

    ///
    ///  FRE
    ///

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        // Each lambda captures its own loop variable, so every entry calls call with the right
        // name. Names outside these four are not in the map at all.
        for (String name : new String[] { "isSupported", "loginWithAppleId", "getCredentialStateForUser", "addEventListener" })
        {
            functions.put( name, ( context, args ) -> call( name, args ) );
        }
        return functions;
    }

    @Override
    public void dispose()
    {
        // The controller, created when this context is constructed, lives exactly as long as the
        // context.
        _controller.dispose();
    }

    @Override
    public void dispatchEvent( String code, String data )
    {
        // The runtime's status event has a code and a level, and the level field carries the JSON
        // data string here.
        dispatchStatusEventAsync( code, data );
    }

    ///
    ///  FUNCTIONS
    ///

    private FREObject call( String name, FREObject[] args )
    {
        // A missing argument (index out of bounds), malformed options JSON or a controller
        // exception all end in the catch, which logs it and returns null.
        try
        {
            switch (name)
            {
                case "isSupported":
                    return FREObject.newObject( _controller.isSupported() );
                case "loginWithAppleId":
                    // args[0] must be a JSON string of options. The login's outcome arrives later
                    // as a status event, not as a return value.
                    _controller.loginWithAppleId( readOptions( args[0].getAsString() ) );
                    break;
                case "getCredentialStateForUser":
                    _controller.getCredentialStateForUser( args[0].getAsString() );
                    break;
                case "addEventListener":
                    _controller.addEventListener( args[0].getAsString() );
                    break;
            }
        }
        catch (Exception e)
        {
            Logger.d( TAG, "%s(): %s", name, e );
        }
        return null;
    }

    private static AppleSignInOptions readOptions( String json )
            throws Exception
    {
        JSONObject          object  = new JSONObject( json );
        AppleSignInOptions  options = new AppleSignInOptions();
        // Absent keys give null rather than an empty string.
        options.clientId = object.optString( "clientId", null );
        options.redirectUrl = object.optString( "redirectUrl", null );
        // When "state" is absent, AppleSignInOptions keeps its own initial value.
        options.state = object.optString( "state", options.state );
        options.shouldRetrieveTokens = object.optBoolean( "shouldRetrieveTokens", false );

        // For example, "scopes":["name","email"] gives a two-element array. Without a scopes
        // array, the options keep their default.
        JSONArray scopes = object.optJSONArray( "scopes" );
        if (scopes != null)
        {
            options.scopes = new String[scopes.length()];
            for (int i = 0; i < scopes.length(); i++)
            {
                options.scopes[i] = scopes.getString( i );
            }
        }
        return options;
    }

    ///
    ///  VARIABLES
    ///

    private AppleSignInController _controller = new AppleSignInController( this );

}
