/*
 * Connects the extension runtime to the web-view sign-in flow and reports each outcome as an event
 * through the extension context. A login creates one AppleSignInWebView, gives it the shared
 * listener and launches it. The listener's three callbacks dispatch success or error, then dismiss
 * and clear the view, which frees the controller for another login. While a view exists, further
 * login requests are refused with an error event. Credential-state queries always get an error
 * event on this platform.
 */
package com.elsarix.extension.applesignin.controller;

import android.os.Build;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.applesignin.controller.webview.AppleSignInWebView;
import com.elsarix.extension.applesignin.controller.webview.AppleSignInWebViewListener;
import com.elsarix.extension.applesignin.events.AppleSignInErrorEvent;
import com.elsarix.extension.applesignin.events.AppleSignInEvent;
import com.elsarix.extension.applesignin.utils.Logger;

public class AppleSignInController
        extends ActivityStateListener
{
    public static final String TAG = AppleSignInController.class.getSimpleName();

    ///
    ///  CONSTRUCTOR / INIT
    ///

    public AppleSignInController( IExtensionContext extContext )
    {
        super();
        this._extContext = extContext;
    }

    public void dispose()
    {
    }


    ///
    ///  PUBLIC API
    ///

    public boolean isSupported()
    {
        // Ice Cream Sandwich is API 14, so any device at that level or above counts as supported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void loginWithAppleId( AppleSignInOptions options )
    {
        Logger.d( TAG, "loginWithAppleId( %s )", options.toString() );

        // The view field doubles as an in-progress flag. Only the listener callbacks clear it, so
        // a second call made before one of them runs gets the error with code 1.
        if (_appleSignInView == null)
        {
            _options = options;
            _appleSignInView = new AppleSignInWebView(_extContext.getActivity(), options);
            _appleSignInView.setListener(_listener);
            _appleSignInView.launch();
        }
        else
        {
            _extContext.dispatchEvent( "applesignin:error",
                    AppleSignInErrorEvent.formatForErrorEvent("", "login in progress", 1));
        }

    }

    /**
     * Dispatches an error with code -1 right away, whatever user is passed.
     */
    public void getCredentialStateForUser( String user )
    {
        Logger.d( TAG, "getCredentialStateForUser( %s )", user );
        _extContext.dispatchEvent( "applesignin:getcredential:error",
                AppleSignInErrorEvent.formatForErrorEvent("", "Not supported on Android", -1));
    }

    public void addEventListener(String type)
    {
        // Only logs the type; events are dispatched whether or not this was called.
        Logger.d( TAG, "addEventListener( %s )", type );
    }

    ///
    ///  LISTENERS
    ///

    private AppleSignInWebViewListener _listener = new AppleSignInWebViewListener()
    {
        // Each callback dispatches its event before dismissing. Setting the field to null
        // afterward is what lets loginWithAppleId start a new view.
        @Override
        public void onComplete(AppleIDCredential credential)
        {
            _extContext.dispatchEvent( "applesignin:success", AppleSignInEvent.formatForEvent(credential));
            _appleSignInView.dismiss();
            _appleSignInView = null;
        }

        @Override
        public void onError()
        {
            _extContext.dispatchEvent( "applesignin:error",
                    AppleSignInErrorEvent.formatForErrorEvent("", "Login failed", 2));
            _appleSignInView.dismiss();
            _appleSignInView = null;
        }

        @Override
        public void onCancelled()
        {
            // A cancellation uses the same event type as a failure; listeners tell them apart by
            // code -1 versus code 2.
            _extContext.dispatchEvent( "applesignin:error",
                    AppleSignInErrorEvent.formatForErrorEvent("", "User cancelled", -1));
            _appleSignInView.dismiss();
            _appleSignInView = null;
        }

    };

    ///
    ///  VARIABLES
    ///

    private IExtensionContext _extContext;

    private AppleSignInWebView _appleSignInView;
    private AppleSignInOptions _options;

}
