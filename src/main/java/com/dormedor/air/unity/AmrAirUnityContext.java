/*
 * Adobe AIR native extension context that exposes no native functions and has nothing to release.
 */
package com.dormedor.air.unity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AmrAirUnityContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new empty map on each call, so no function names can be called.
        return new HashMap<String, FREFunction>();
    }

    @Override
    public void dispose() {
    }
}
