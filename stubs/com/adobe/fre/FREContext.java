// Stand-in for the AIR runtime's FREContext (the host program is not rebuilt): getActivity() returns
// the Activity that the host hands it, and each status event goes to the host.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

    /** The Activity that the host hands its contexts. */
    public static Activity hostActivity;

    /** Where the host takes each status event (code, level). */
    public static BiConsumer<String, String> hostEvents = (code, level) -> { };

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return hostActivity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        // Delivered at once here, whereas AIR delivers it asynchronously.
        hostEvents.accept(code, level);
    }
}
