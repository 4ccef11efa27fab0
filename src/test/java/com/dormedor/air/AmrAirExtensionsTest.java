/*
 * Loads three extension initializers by class name, the same way the AIR host does. It checks that
 * each one creates a context that exposes no functions.
 */
package com.dormedor.air;

import static org.junit.Assert.assertTrue;

import com.adobe.fre.AirHostExample;

import org.junit.Test;

public class AmrAirExtensionsTest {

    @Test
    public void eachAdapterLoadsWithAContextWithoutFunctions() throws Exception {
        for (String initializer : new String[] {
                "com.dormedor.air.facebook.AmrAirFacebookExtension",
                "com.dormedor.air.tapjoy.AmrAirTapjoyExtension",
                "com.dormedor.air.unity.AmrAirUnityExtension" }) {
            // The initializer name is the assertion message, so a failure shows which one has
            // functions.
            assertTrue(initializer, AirHostExample.load(initializer).getFunctions().isEmpty());
        }
    }
}
