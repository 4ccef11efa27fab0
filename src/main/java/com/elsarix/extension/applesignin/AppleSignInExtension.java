/*
 * Initializer that AIR loads by class name. initialize and dispose do nothing, and createContext
 * ignores its type and always builds a new sign-in context.
 */
package com.elsarix.extension.applesignin;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AppleSignInExtension
        implements FREExtension
{
    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext( String contextType )
    {
        return new AppleSignInContext();
    }

    @Override
    public void dispose()
    {
    }
}
