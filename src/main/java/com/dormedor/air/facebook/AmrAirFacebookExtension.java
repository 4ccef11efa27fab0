/*
 * Adobe AIR extension entry point whose lifecycle hooks do nothing.
 */
package com.dormedor.air.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AmrAirFacebookExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        // The contextType argument is ignored, and every call builds a new context.
        return new AmrAirFacebookContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
