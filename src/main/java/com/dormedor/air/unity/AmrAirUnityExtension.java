/*
 * Adobe AIR extension entry point whose lifecycle hooks do nothing.
 */
package com.dormedor.air.unity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AmrAirUnityExtension implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        // The contextType argument is ignored, and every call builds a new context.
        return new AmrAirUnityContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
