/*
 * Shows the sign-in page in a WebView inside a dialog that cannot be cancelled, and watches
 * navigations for the redirect URL that ends the flow. launch builds the authorization URL from
 * the options. handleUrl is reached through either shouldOverrideUrlLoading overload and reads the
 * result from the redirect's query string. It then completes directly or starts
 * AppleAccessTokenTask to fetch tokens, and the listener set through setListener receives the
 * outcome. The back key reports a cancellation instead of closing the dialog, and dismiss tears
 * down both the dialog and the web view.
 */
package com.elsarix.extension.applesignin.controller.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsarix.extension.applesignin.controller.AppleIDCredential;
import com.elsarix.extension.applesignin.controller.AppleSignInOptions;
import com.elsarix.extension.applesignin.utils.Logger;

public class AppleSignInWebView
        extends WebViewClient
{
    public static final String TAG = AppleSignInWebView.class.getSimpleName();

    public AppleSignInWebView(Activity activity, AppleSignInOptions options)
    {
        _activity = activity;
        _options = options;
    }

    public void setListener(AppleSignInWebViewListener listener)
    {
        _listener = listener;
    }

    public void launch()
    {
        Logger.d(TAG, "launch()");
        // Uri.Builder percent-encodes each value, so the space-joined scopes travel as a single
        // scope parameter. With response_mode form_post, the provider posts its result to
        // redirect_uri.
        String appleAuthURLFull = Uri.parse( "https://appleid.apple.com/auth/authorize" )
                .buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("v", "1.1.6")
                .appendQueryParameter("response_mode", "form_post")
                .appendQueryParameter("client_id", _options.clientId)
                .appendQueryParameter("redirect_uri", _options.redirectUrl)
                .appendQueryParameter("scope", _options.scopesToUrlVariables())
                .appendQueryParameter("state", _options.state)
                .build()
                .toString();

        Logger.d(TAG, "launch(): appleAuthURLFull=%s", appleAuthURLFull);
        _webView = new WebView(_activity);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setWebViewClient(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.loadUrl( appleAuthURLFull );

        _dialog = new Dialog( _activity );
        _dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        _dialog.setContentView( _webView );
        _dialog.setCancelable(false); // disable dismissal of dialog on user's touch
        _dialog.show();

        try {
            // Resizes the web view to 90% of the activity's visible frame; for example, a
            // 1080x1920 frame gives 972x1728. Any exception here leaves the default size in place.
            Rect visibleFrame = new Rect();
            _activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            ViewGroup.LayoutParams layoutParams = _webView.getLayoutParams();
            layoutParams.width = (int) Math.floor(visibleFrame.width() * 0.9);
            layoutParams.height = (int) Math.floor(visibleFrame.height() * 0.9);
            _webView.setLayoutParams(layoutParams);
        } catch( Exception e ) {
            e.printStackTrace();
        }

        _dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // prevent dismissal of dialog on back button click and report a cancellation instead
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (_listener != null) {
                        _listener.onCancelled();
                    }
                }
                // Returning true marks every key event reaching this listener as handled, back
                // included. Closing the dialog is left to the listener's onCancelled.
                return true;
            }
        });
    }

    /**
     * Each reference is nulled after use, so a second call does nothing.
     */
    public void dismiss()
    {
        if (_dialog != null) {
            _dialog.dismiss();
            _dialog = null;
        }
        if (_webView != null) {
            _webView.stopLoading();
            _webView = null;
        }
    }

    /**
     * Newer WebViews call this request-based overload. Both overloads pass the URL to handleUrl,
     * and returning true keeps the WebView from loading that URL itself.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        try {
            String url = request.getUrl().toString();
            return handleUrl( url );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // If reading the URL throws, returning false lets the WebView load the page normally.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        try {
            Logger.d(TAG, "shouldOverrideUrlLoading() url:%s", url);
            return handleUrl( url );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPageFinished(WebView view, String url)
    {
        Logger.d(TAG, "onPageFinished( ..., %s )", url);
        super.onPageFinished(view, url);
    }


    ///
    ///  PRIVATE METHODS
    ///

    private boolean handleUrl( String url )
    {
        if (url == null) return false;

        Logger.d(TAG, "handleUrl( %s )", url);
        boolean isHandled = false;
        // The match is a prefix test, so a redirect carrying its own query string, such as
        // ?success=true&code=abc, still matches. Any other URL returns false and loads in the
        // page.
        if (url.startsWith(_options.redirectUrl))
        {
            isHandled = true;

            Uri uri = Uri.parse( url );

            // The redirect is read for success, code and client_secret, plus email and the name
            // parts when present.
            if (uri.getQueryParameter("success").equals("true"))
            {
                AppleIDCredential credential = new AppleIDCredential();
                credential.authorizationCode =  uri.getQueryParameter("code");
                credential.clientSecret = uri.getQueryParameter("client_secret");

                // The contains checks look at the whole URL text. Parameters that are not found
                // stay null and are later left out of the JSON.
                if (url.contains("email")) {
                    credential.email =  uri.getQueryParameter("email");
                }

                if (url.contains("first_name")) {
                    credential.fullName.givenName= uri.getQueryParameter("first_name");
                }
                if (url.contains("middle_name")) {
                    credential.fullName.middleName =  uri.getQueryParameter("middle_name");
                }
                if (url.contains("last_name")) {
                    credential.fullName.familyName = uri.getQueryParameter("last_name");
                }

                // With token retrieval on, the listener is called later from the task's
                // onPostExecute, after the dialog below has been dismissed. Otherwise onComplete
                // runs synchronously here.
                if( _options.shouldRetrieveTokens ) {
                    AppleAccessTokenTask task =  new AppleAccessTokenTask( credential, _options, _listener );
                    task.execute();
                } else {
                    _listener.onComplete( credential );
                }

                // the listener may already have dismissed this view
                if (_dialog != null) {
                    _dialog.dismiss();
                }
            }
            else
            {
                // Any success value other than true reports onError, and the dialog stays up until
                // the listener dismisses it.
                if (_listener != null)  {
                    _listener.onError();
                }
            }
        }
        return isHandled;
    }


    ///
    ///  VARIABLES
    ///

    private Activity            _activity;
    private Dialog              _dialog;
    private WebView             _webView;
    private AppleSignInOptions  _options;

    private AppleSignInWebViewListener _listener;
}
