package com.adobe.fre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import appleid.AppleTokenEndpoint;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays AIR's part and no more: for each line of the calls file named by -Dcalls=FILE it loads the
 * extension as AIR does, calls a function of its context by name and prints the result and each status
 * event. ["redirect", URL] and ["back"] stand for the sign-in page's redirect and the user's Back.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    /** Hands contexts an Activity and the host's event sink; background tasks run when they are started. */
    public static Activity start(BiConsumer<String, String> events) {
        // This becomes the JVM's https handler, so it must be in place before any https URL is
        // opened.
        AppleTokenEndpoint.install();
        // AsyncTasks run inline on the caller's thread, so a call's background work has finished
        // when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These are static: every context shares this sink and Activity until start() runs again.
        FREContext.hostEvents = events;
        return FREContext.hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Loads an extension as AIR does: no-arg constructor, initialize(), createContext(""). */
    public static FREContext load(String initializer) throws Exception {
        // The initializer needs a public no-arg constructor, as AIR requires. An unknown class
        // name throws ClassNotFoundException.
        FREExtension extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
        extension.initialize();
        return extension.createContext("");
    }

    /** Calls a function by name with each value (String, Boolean or Number) as an FREObject. */
    public static FREObject call(FREContext context, String function, Object... values) {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            // Any other value, such as a JSON object or JSONObject.NULL, throws
            // ClassCastException. Integers arrive as doubles, so 5 becomes 5.0.
            args[i] = values[i] instanceof String ? FREObject.newObject((String) values[i])
                    : values[i] instanceof Boolean ? FREObject.newObject((Boolean) values[i])
                    : FREObject.newObject(((Number) values[i]).doubleValue());
        }
        // An unknown function name gets null from the map and throws NullPointerException here.
        FREObject result = context.getFunctions().get(function).call(context, args);
        // Idling runs whatever the call posted to the main thread, so its events arrive before the
        // result is printed.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The web view in the open dialog. */
    public static WebView webView() {
        // Only the latest dialog is used, and the first child of its content must be the WebView
        // or the cast fails.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    /** The sign-in page redirects the open dialog's web view to url. */
    public static boolean redirect(String url) {
        WebView view = webView();
        // The result tells whether the client took the URL itself instead of letting the page load
        // it.
        boolean handled = view.getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The user presses Back on the open dialog. */
    public static boolean back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only ACTION_DOWN is sent, and the result tells whether the dialog handled it.
        boolean handled = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void run() throws Exception {
        StringBuilder events = new StringBuilder();
        start((code, level) -> events.append("  event ").append(code).append(' ').append(level).append('\n'));
        Map<String, FREContext> contexts = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            // Lines starting with redirect or back load no context, so only their own result and
            // events are printed.
            if (name.equals("redirect")) {
                System.out.println("redirect " + call.getString(1) + " -> " + redirect(call.getString(1)));
            } else if (name.equals("back")) {
                System.out.println("back -> " + back());
            } else if (!contexts.containsKey(name)) {
                contexts.put(name, load(name));
                System.out.println(name + " " + contexts.get(name).getFunctions().keySet());
            }
            FREContext context = contexts.get(name);
            // A line holding only a name just loads. Otherwise element 1 is the function and
            // elements 2 onward are its arguments.
            if (context != null && call.length() > 1) {
                Object[] values = new Object[call.length() - 2];
                for (int i = 0; i < values.length; i++) {
                    values[i] = call.get(i + 2);
                }
                System.out.println(call.getString(1) + " -> " + call(context, call.getString(1), values));
            }
            // The events are printed after each line and then cleared, so each line shows only its
            // own events.
            System.out.print(events);
            events.setLength(0);
        }
    }
}
