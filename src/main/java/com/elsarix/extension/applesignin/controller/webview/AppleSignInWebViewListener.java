/*
 * Callbacks through which the sign-in web view reports completion with a credential, an error or
 * cancellation.
 */
package com.elsarix.extension.applesignin.controller.webview;

import com.elsarix.extension.applesignin.controller.AppleIDCredential;

public interface AppleSignInWebViewListener
{
    void onComplete( AppleIDCredential credential );

    void onError();

    void onCancelled();
}
