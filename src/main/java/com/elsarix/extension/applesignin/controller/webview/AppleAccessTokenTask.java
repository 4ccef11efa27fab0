/*
 * Exchanges the authorization code for tokens on a background thread, then reports to the web-view
 * listener on the main thread. doInBackground posts a form to the token endpoint and reads the
 * whole reply. It takes the tokens from the reply's JSON, reads the subject claim from the ID
 * token's payload, and writes everything into the credential it was given. onPostExecute calls
 * onError when the result is null and onComplete with that same credential otherwise. The
 * credential's code and secret and the options must be filled in before execute runs.
 */
package com.elsarix.extension.applesignin.controller.webview;

import android.os.AsyncTask;
import android.util.Base64;

import com.elsarix.extension.applesignin.controller.AppleIDCredential;
import com.elsarix.extension.applesignin.controller.AppleSignInOptions;
import com.elsarix.extension.applesignin.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class AppleAccessTokenTask
    extends AsyncTask<Void, Void, String>
{
    private static final String TAG = AppleAccessTokenTask.class.getSimpleName();

    private static final String GRANT_TYPE = "authorization_code";

    public AppleAccessTokenTask(AppleIDCredential credential, AppleSignInOptions options, AppleSignInWebViewListener listener)
    {
        _credential =  credential;
        _options =  options;
        _listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        Logger.d(TAG, "doInBackground()");
        String response = null;
        // The form body is built by joining the code, redirect URI, client id and client secret
        // taken from the redirect handled in AppleSignInWebView.
        String post  = "grant_type=" + GRANT_TYPE + "&code=" + _credential.authorizationCode + "&redirect_uri=" + _options.redirectUrl + "&client_id=" + _options.clientId + "&client_secret=" + _credential.clientSecret;
        try
        {
            URL                   url        = new URL( "https://appleid.apple.com/auth/token" );
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod( "POST" );
            urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(post);
            writer.flush();

            // Reading the input stream sends the request. An error status makes getInputStream
            // throw, which lands in the outer catch with response still null, so onPostExecute
            // reports onError.
            BufferedReader reader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream() ) );
            String         line;
            StringBuilder  builder = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }
            response =  builder.toString();

            String accessToken = "";
            String refreshToken = "";
            int    expiresIn	= -1;
            String idToken = "";
            try
            {
                Logger.d(TAG, "doInBackground(): response length=%d", response.length());

                JSONObject jsonResponse = new JSONObject( response );
                Logger.d( TAG, "doInBackground(): jsonResponse keys: %s", jsonResponse.names() );

                // getString and getInt throw when a key is missing. A reply that lacks any of
                // these four fields therefore returns null here, and the listener gets onError
                // even though the request itself succeeded.
                accessToken = jsonResponse.getString( "access_token" );
                expiresIn   = jsonResponse.getInt( "expires_in" );
                refreshToken = jsonResponse.getString( "refresh_token" );
                idToken = jsonResponse.getString( "id_token" );

                Logger.d(TAG, "doInBackground(): accessToken received=%b", !accessToken.isEmpty() );
                Logger.d(TAG, "doInBackground(): refreshToken received=%b", !refreshToken.isEmpty() );
                Logger.d(TAG, "doInBackground(): idToken received=%b", !idToken.isEmpty() );
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }

            String user = "";
            try
            {
                // An ID token has three dot-separated Base64url parts, and the middle one holds
                // the JSON claims, whose sub field is taken as the user id. Any failure here is
                // swallowed and leaves user empty rather than failing the flow.
                String   payload      = idToken.split("\\.")[1];
                String   userDataJson = new String( Base64.decode( payload, Base64.URL_SAFE ) );
                JSONObject userDataJsonObject = new JSONObject( userDataJson );
                Logger.d(TAG, "doInBackground(): userDataJsonObject: %s", userDataJsonObject.toString() );
                user = userDataJsonObject.getString( "sub" );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Logger.d(TAG, "doInBackground(): userId: %s", user);

            // These writes run on the worker thread and change the credential object handed in;
            // onPostExecute passes that same object on.
            _credential.identityToken = idToken;
            _credential.accessToken = accessToken;
            _credential.refreshToken = refreshToken;
            _credential.expiresIn = expiresIn;
            _credential.user = user;
            _credential.state = _options.state;
            _credential.scopes = _options.scopes;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null when no reply was read or its JSON lacked a required field; onPostExecute uses this
        // to choose between onError and onComplete.
        return response;
    }

    @Override
    protected void onPostExecute(String s)
    {
        // With no listener set, the result is dropped without any callback.
        if (_listener != null) {
            if (s == null) {
                _listener.onError();
            } else {
                _listener.onComplete(_credential);
            }
        }
    }

    private AppleIDCredential _credential;
    private AppleSignInOptions _options;
    private AppleSignInWebViewListener _listener;
}
