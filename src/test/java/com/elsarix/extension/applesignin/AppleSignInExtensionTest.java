package com.elsarix.extension.applesignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;

import com.adobe.fre.AirHostExample;
import com.adobe.fre.FREContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppleSignInExtensionTest
{
    /**
     * The same URL goes into the options and into the simulated redirect, so the web view client
     * recognises the redirect as the end of sign-in.
     */
    private static final String REDIRECT = "https://example.com/callback";

    private final List<String> _events = new ArrayList<>();
    private FREContext _context;

    @Before
    public void setUp() throws Exception
    {
        // Installs the token endpoint and makes background tasks run as soon as they start, so
        // results arrive before call returns.
        AirHostExample.start( ( code, level ) -> _events.add( code + " " + level ) );
        _context = AirHostExample.load( AppleSignInExtension.class.getName() );
    }

    private Object login( String more )
    {
        // The extra text is spliced in before the closing brace, so it must start with a comma,
        // for example ",\"shouldRetrieveTokens\":true".
        return AirHostExample.call( _context, "loginWithAppleId", "{\"clientId\":\"com.example.service\",\"redirectUrl\":\""
                + REDIRECT + "\",\"scopes\":[\"name\",\"email\"],\"state\":\"s-1\"" + more + "}" );
    }

    private JSONObject event( String code )
            throws Exception
    {
        // Exactly one event is required. This is why the failure test clears the list between
        // steps.
        assertEquals( 1, _events.size() );
        assertTrue( _events.get( 0 ), _events.get( 0 ).startsWith( code + " {" ) );
        // Skips the code and the space. For "applesignin:error" (17 characters) the JSON starts at
        // index 18.
        return new JSONObject( _events.get( 0 ).substring( code.length() + 1 ) );
    }

    private static String decoded( String base64 )
    {
        // Credential token fields arrive Base64-encoded, so they are decoded before comparison.
        return new String( Base64.decode( base64, Base64.DEFAULT ) );
    }

    @Test
    public void isSupported()
    {
        assertEquals( "true", String.valueOf( AirHostExample.call( _context, "isSupported" ) ) );
    }

    @Test
    public void loginOpensAppleAuthorizePageAndSucceedsOnRedirect()
            throws Exception
    {
        login( "" );
        // The authorize page is the last URL loaded into the dialog's web view. The scopes array
        // comes out space-joined in the scope parameter.
        Uri page = Uri.parse( shadowOf( AirHostExample.webView() ).getLastLoadedUrl() );
        assertEquals( "appleid.apple.com", page.getHost() );
        assertEquals( "/auth/authorize", page.getPath() );
        assertEquals( "com.example.service", page.getQueryParameter( "client_id" ) );
        assertEquals( REDIRECT, page.getQueryParameter( "redirect_uri" ) );
        assertEquals( "name email", page.getQueryParameter( "scope" ) );
        assertEquals( "s-1", page.getQueryParameter( "state" ) );

        // true means the web view client handled the redirect URL itself instead of loading it.
        assertTrue( AirHostExample.redirect( REDIRECT + "?success=true&code=c-1&email=a@b.c&first_name=Ann&last_name=Lee" ) );
        JSONObject credential = event( "applesignin:success" );
        assertEquals( "c-1", decoded( credential.getString( "authorizationCode" ) ) );
        assertEquals( "a@b.c", credential.getString( "email" ) );
        // first_name and last_name from the redirect become givenName and familyName.
        assertEquals( "{\"givenName\":\"Ann\",\"familyName\":\"Lee\"}", credential.getJSONObject( "fullName" ).toString() );
        // Without shouldRetrieveTokens, no token request is made, so no access token appears.
        assertFalse( credential.has( "accessToken" ) );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );
    }

    @Test
    public void loginRetrievesTokensWhenAsked()
            throws Exception
    {
        login( ",\"shouldRetrieveTokens\":true" );
        AirHostExample.redirect( REDIRECT + "?success=true&code=c-2~~~" );
        JSONObject credential = event( "applesignin:success" );
        String idToken = decoded( credential.getString( "identityToken" ) );
        // The id token has dot-separated parts, and its second part is the base64url-encoded
        // payload.
        String payload = new String( java.util.Base64.getUrlDecoder().decode( idToken.split( "\\." )[1] ) );
        assertEquals( new JSONObject( payload ).getString( "sub" ), credential.getString( "user" ) );
        assertTrue( decoded( credential.getString( "accessToken" ) ).contains( "c-2" ) );
        assertTrue( decoded( credential.getString( "refreshToken" ) ).contains( "c-2" ) );
        assertTrue( credential.getInt( "expiresIn" ) > 0 );
        // The state sent in the options is echoed back in the credential.
        assertEquals( "s-1", credential.getString( "state" ) );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );
    }

    @Test
    public void loginFailsWhenRefusedInProgressOrCancelled()
            throws Exception
    {
        // First failure: the redirect reports success=false, and the dialog closes.
        login( "" );
        AirHostExample.redirect( REDIRECT + "?success=false" );
        assertEquals( "Login failed", event( "applesignin:error" ).getString( "message" ) );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );

        _events.clear();
        login( ",\"shouldRetrieveTokens\":true" );
        AirHostExample.redirect( REDIRECT + "?success=true&code=" );
        assertEquals( "Login failed", event( "applesignin:error" ).getString( "message" ) );

        _events.clear();
        login( "" );
        // A second login while the first dialog is open is refused. The Back press that follows
        // then acts on the dialog still showing.
        login( "" );
        assertEquals( "login in progress", event( "applesignin:error" ).getString( "message" ) );

        _events.clear();
        AirHostExample.back();
        assertEquals( "User cancelled", event( "applesignin:error" ).getString( "message" ) );
        assertFalse( ShadowDialog.getLatestDialog().isShowing() );
    }

    @Test
    public void credentialStateIsNotSupported()
            throws Exception
    {
        AirHostExample.call( _context, "getCredentialStateForUser", "user.1" );
        // On this platform, the credential-state query always answers through an error event.
        assertEquals( "Not supported on Android", event( "applesignin:getcredential:error" ).getString( "message" ) );
    }

    @Test
    public void addEventListenerDispatchesNothing()
    {
        AirHostExample.call( _context, "addEventListener", "applesignin:success" );
        // addEventListener only registers interest and dispatches no event.
        assertTrue( _events.isEmpty() );
    }
}
