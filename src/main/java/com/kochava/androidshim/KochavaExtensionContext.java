/*
 * Bridges an Adobe AIR extension context to the static Kochava Tracker API on Android.
 * ActionScript reaches it through the name-to-function map from getFunctions; each entry is a
 * small inner FREFunction that reads its arguments, forwards them to a Tracker method and wraps
 * any result in an FREObject, logging exceptions instead of letting them escape. Configuration
 * arrives as one JSON string in ffiConfigure, which moves known keys into a Tracker.Configuration
 * or the "koov" preferences file, removes each key it handles, and passes whatever is left to the
 * configuration as custom data. Tracker callbacks for attribution, consent changes and processed
 * deeplinks return to ActionScript as asynchronous status events whose payloads are strings.
 */
package com.kochava.androidshim;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.Deeplink;
import com.kochava.base.DeeplinkProcessedListener;
import com.kochava.base.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracker Extension Context
 * <p>
 * This wrapper simply defers to Tracker
 */
public class KochavaExtensionContext
		extends
		FREContext
		implements
		AttributionUpdateListener,
		ConsentStatusChangeListener {

	///  Datapoints   \\\

	private static final String TAG = "KO/TR/AI/";

	/**
	 * Constructor
	 */
	KochavaExtensionContext() {

		// The constructor is package-private, so instances come from inside this package, such as
		// the extension's createContext.
		super();
	}

	///  Listener   \\\

	/**
	 * On Attribution Update
	 * <p>
	 * {@inheritDoc}
	 *
	 * @param attribution Callback JSON Object String
	 */
	@Override
	public final void onAttributionUpdated(final String attribution) {

		// Dispatch Event to Flash
		this.dispatchStatusEventAsync(
				"attribution-notification",
				attribution
		);
	}

	/**
	 * On Consent Status Change
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public final void onConsentStatusChange() {
		// Dispatch Event to Flash
		this.dispatchStatusEventAsync(
				"consent-status-change-notification",
				"{}"
		);
	}

	///  Utility Functions  \\\

	/**
	 * Opt JSON Object
	 * Returns JSON Object if parsable, null otherwise
	 *
	 * @param in Input Object
	 * @return JSON Object if parsable, null Otherwise
	 */
	private static JSONObject optJsonObject(final Object in) {

		// A JSONObject argument is returned as the same instance, not a copy, so callers that
		// remove keys change the caller's object.
		final JSONObject jsonOb;

		if (in instanceof JSONObject) {

			jsonOb = (JSONObject) in;

		} else if (in instanceof String) {

			// A malformed string, or text that is valid JSON but not an object (for example
			// "[1]"), makes the constructor throw; that is swallowed and null is returned.
			try {

				jsonOb = new JSONObject((String) in);

			} catch (final Throwable ignored) {

				return null;
			}

		} else {

			// Every other type, including null and numbers, yields null.
			return null;

		}

		return jsonOb;
	}

	/**
	 * Opt Boolean
	 * Returns Boolean if parsable, null Otherwise
	 *
	 * @param in Input Object
	 * @return Boolean if parsable, null Otherwise
	 */
	private static Boolean optBoolean(final Object in) {

		final Boolean b;

		// Only a real Boolean is accepted. A string "true" or the number 1 gives null, so
		// ffiConfigure leaves the matching setting unset, and because it still removes the key,
		// the value is dropped entirely.
		if (in instanceof Boolean) {

			b = (Boolean) in;

		} else {

			return null;

		}

		return b;
	}

	/**
	 * Opt Log Level
	 * Returns LogLevel if parsable, the default value otherwise
	 *
	 * @param in           Input Object
	 * @param defaultValue Default Value
	 * @return LogLevel if parsable, the default value otherwise
	 */
	private static int optLogLevel(
			final Object in,
			final int defaultValue
	) {

		// Integers count only within 0..5; 7 or -2 fall through to the default. A Double such as
		// 3.0 fails the instanceof check and also gets the default.
		if (in instanceof Integer) {

			final int i = (Integer) in;

			if (i >= 0 && i <= 5) {

				return i;
			}

		} else if (in instanceof String) {

			final String s = (String) in;

			// Level names match case-insensitively, so "debug" gives 4 and "Trace" gives 5; an
			// unknown name gives the default.
			if ("NEVER".equalsIgnoreCase(s)) {

				return 0;

			} else if ("ERROR".equalsIgnoreCase(s)) {

				return 1;

			} else if ("WARN".equalsIgnoreCase(s)) {

				return 2;

			} else if ("INFO".equalsIgnoreCase(s)) {

				return 3;

			} else if ("DEBUG".equalsIgnoreCase(s)) {

				return 4;

			} else if ("TRACE".equalsIgnoreCase(s)) {

				return 5;

			}
		}

		return defaultValue;
	}

	/**
	 * Opt Identity Link
	 *
	 * @param in Input Object
	 * @return Identity Link if parsable, null Otherwise
	 */
	private static Tracker.IdentityLink optIdentityLink(final JSONObject in) {

		// No Data, No Object
		if (in == null || in.length() == 0) {

			// Null or an empty object yields null, which lets callers skip setting an identity
			// link.
			return null;

		}

		// Ready Object
		final Tracker.IdentityLink returned = new Tracker.IdentityLink();

		// Load Data
		final Iterator<String> i = in.keys();

		while (i.hasNext()) {

			final String name = i.next();

			final Object value = in.opt(name);

			// Only string values are copied. For {"user":"a","age":3}, only user is kept; numbers,
			// booleans and nested objects are dropped.
			if (value instanceof String) {

				returned.add(
						name,
						(String) value
				);
			}
		}

		return returned;
	}

	/**
	 * Read String
	 * Returns String for requested value, null otherwise
	 *
	 * @param args Args
	 * @param i    Parameter
	 * @return String for requested value, null otherwise
	 */
	private static String readString(
			final FREObject[] args,
			final int i
	) throws Exception {

		// Bad Index
		if (i >= args.length) {

			// An index past the end gives null rather than throwing, so callers can omit trailing
			// optional arguments.
			return null;

		}

		// No Object
		final FREObject fObj = args[i];

		// A null slot also reads as null, so every caller of readString must handle a null result.
		if (fObj == null) {

			return null;

		}

		// As String
		return fObj.getAsString();
	}

	/**
	 * FFI Configure
	 *
	 * @param in String
	 */
	public boolean ffiConfigure(final String in) {

		Log.d(TAG + "ffiConfigure", in);

		// A missing argument (null) or unparsable text returns false before any Tracker call is
		// made.
		final JSONObject input = optJsonObject(in);

		if (input == null) {

			return false;
		}

		// These two control keys are checked first and only their presence matters. Both return
		// false without building or applying a configuration.
		if (input.has("INTERNAL_UNCONFIGURE")) {

			Tracker.unConfigure(false);

			return false;
		}

		// Reset only deletes stored data and does not unconfigure the tracker; callers wanting
		// both must send INTERNAL_UNCONFIGURE separately.
		if (input.has("INTERNAL_RESET")) {

			this.resetTracker();

			return false;
		}

		// Build Configuration
		final Tracker.Configuration configuration = new Tracker.Configuration(this.getActivity());

		// Fill Configuration Object
		String value = input.optString("androidAppGUIDString", null);

		// With a null fallback, a missing key gives null, so the GUID is set only when supplied.
		if (value != null) {
			configuration.setAppGuid(value);
		}

		// Each handled key is removed after it is read, because everything still in input at the
		// end is sent as custom data. The iOS and Windows GUIDs are dropped here for the same
		// reason.
		input.remove("androidAppGUIDString");
		input.remove("iOSAppGUIDString");
		input.remove("windowsAppGUIDString");


		// Partner Name
		value = input.optString("partner_name", null);

		if (value != null) {
			configuration.setPartnerName(value);
		}

		input.remove("partner_name");

		// Both spellings are read in order, so if both are present, partnerName wins because
		// setPartnerName is called with it last.
		value = input.optString("partnerName", null);

		if (value != null) {
			configuration.setPartnerName(value);
		}

		input.remove("partnerName");

		// Log Level
		final int logLevel = optLogLevel(
				input.opt("logLevel"),
				-1
		);

		// Set Log Level
		if (logLevel != -1) {

			// A value of -1 means absent or unrecognised, because optLogLevel returns only 0..5 or
			// the supplied default.
			configuration.setLogLevel(logLevel);
		}

		input.remove("logLevel");

		// Attribution
		if (input.optBoolean("retrieveAttribution", false)) {

			// This uses JSONObject.optBoolean with a false default rather than the strict
			// optBoolean helper; without the flag, onAttributionUpdated is never registered.
			configuration.setAttributionUpdateListener(this);
		}

		input.remove("retrieveAttribution");

		// Consent \\

		//Intelligent Management

		final Boolean consentIntelligentManagement = optBoolean(
				input.opt("consentIntelligentManagement")
		);

		if (null != consentIntelligentManagement) {

			// An explicit false is still passed to the configuration, while a missing or
			// non-boolean value leaves the tracker's default in place.
			configuration.setIntelligentConsentManagement(consentIntelligentManagement);

			if (consentIntelligentManagement) {

				// No need to set listener if we are not intelligently managing consent
				configuration.setConsentStatusChangeListener(this);
			}
		}

		input.remove("consentIntelligentManagement");

		// Manual Management

		final Boolean consentManualManagedRequirements = optBoolean(
				input.opt("consentManualManagedRequirements")
		);

		if (null != consentManualManagedRequirements) {

			// As with the other helper-read flags, only a real JSON boolean is applied.
			configuration.setManualManagedConsentRequirements(consentManualManagedRequirements);
		}

		input.remove("consentManualManagedRequirements");

		// Limit Ad Tracking
		final Boolean limitAdTracking = optBoolean(
				input.opt("limitAdTracking")
		);

		if (limitAdTracking != null) {

			// A missing or non-boolean limitAdTracking leaves the configuration's default
			// untouched.
			configuration.setAppLimitAdTracking(limitAdTracking);
		}

		input.remove("limitAdTracking");

		// Sleep
		final Boolean sleepOnBoot = optBoolean(
				input.opt("sleepBool")
		);

		// Set Sleep
		if (sleepOnBoot != null) {

			// The sleep flag is read from the "sleepBool" key, not "sleep".
			configuration.setSleep(sleepOnBoot);
		}

		input.remove("sleepBool");

		// Identity Link
		final Tracker.IdentityLink identityLink = optIdentityLink(
				optJsonObject(
						input.opt("identityLink")
				)
		);

		// The identityLink value may be a nested object or a JSON string, because optJsonObject
		// accepts both; non-string entries inside it are ignored.
		if (identityLink != null) {

			configuration.setIdentityLink(identityLink);
		}

		input.remove("identityLink");

		// Wrapper Data
		final String wrapperNameString = input.optString("wrapperNameString", "");
		// Missing parts default to empty strings, so a name "AIR" with no version produces "AIR "
		// with a trailing space. Tracker.ext runs before Tracker.configure.
		final String wrapperVersionString = input.optString("wrapperVersionString", "");
		final String wrapperBuildDateString = input.optString("wrapperBuildDateString", "");

		// Set Wrapper Data
		Tracker.ext(
				wrapperNameString + ' ' + wrapperVersionString,
				wrapperBuildDateString
		);

		input.remove("wrapperNameString");
		input.remove("wrapperVersionString");
		input.remove("wrapperBuildDateString");

		// Partner Network Configuration URLs
		final SharedPreferences sharedPreferences = this.getActivity()
				.getSharedPreferences(
						"koov",
						Context.MODE_PRIVATE
				);

		// URL overrides go into the "koov" preferences file through one editor, so all of them are
		// committed together by the apply below.
		final SharedPreferences.Editor editor = sharedPreferences.edit();

		// Each URL key is removed whether or not it was present, so none can leak into the custom
		// data.
		value = input.optString("initNetTransactionURLString", null);
		input.remove("initNetTransactionURLString");

		// Init URL
		if (value != null) {

			// Stored values are written as given, with no check that they form a URL.
			editor.putString(
					"url_init",
					value
			);
		}

		value = input.optString("remoteNotificationsDeviceTokenAddNetTransactionURLString", null);
		input.remove("remoteNotificationsDeviceTokenAddNetTransactionURLString");

		// Add Push Token URL
		if (value != null) {

			editor.putString(
					"url_push_token_add",
					value
			);
		}

		value = input.optString("remoteNotificationsDeviceTokenRemoveNetTransactionURLString", null);
		input.remove("remoteNotificationsDeviceTokenRemoveNetTransactionURLString");

		// Remove Push Token URL
		if (value != null) {

			editor.putString(
					"url_push_token_remove",
					value
			);
		}

		value = input.optString("getAttributionNetTransactionURLString", null);
		input.remove("getAttributionNetTransactionURLString");

		// Get Attribution URL
		if (value != null) {

			editor.putString(
					"url_get_attribution",
					value
			);
		}

		value = input.optString("installNetTransactionURLString", null);
		input.remove("installNetTransactionURLString");

		// Install URL
		if (value != null) {

			editor.putString(
					"url_install",
					value
			);
		}

		value = input.optString("updateNetTransactionURLString", null);
		input.remove("updateNetTransactionURLString");

		// Update URL
		if (value != null) {

			editor.putString(
					"url_update",
					value
			);
		}

		value = input.optString("identityLinkNetTransactionURLString", null);
		input.remove("identityLinkNetTransactionURLString");

		// Identity Link URL
		if (value != null) {

			editor.putString(
					"url_identity_link",
					value
			);
		}

		value = input.optString("batchNetTransactionURLString", null);
		input.remove("batchNetTransactionURLString");

		// Batch URL
		if (value != null) {

			editor.putString(
					"url_event",
					value
			);
		}

		value = input.optString("sessionNetTransactionURLString", null);
		input.remove("sessionNetTransactionURLString");

		// Session URL
		if (value != null) {

			// A single session URL is stored under both the resume and pause keys.
			editor.putString(
					"url_session_resume",
					value
			);

			editor.putString(
					"url_session_pause",
					value
			);
		}

		value = input.optString("deeplinkProcessNetTransactionURLString", null);
		input.remove("deeplinkProcessNetTransactionURLString");

		// Process Deeplink URL
		if (value != null) {

			editor.putString(
					"url_smartlink",
					value
			);
		}

		// apply writes asynchronously and never clears the file, so URLs saved by an earlier call
		// stay in place unless the same key is overwritten or resetTracker clears the file.
		editor.apply();

		// Unused Values
		input.remove("deepLinkNetTransactionURLString");
		// These keys have no preference slot, so they are removed only to keep them out of the
		// custom data.
		input.remove("eventNetTransactionURLString");

		// Attach Remaining Configuration as Custom
		configuration.addCustom(input);

		// Any unrecognised keys, for example a misspelled "logLevl", reach Tracker as custom data
		// instead of being rejected.
		Tracker.configure(configuration);

		// The result reflects the tracker's own state after configure. KCConfigure returns it to
		// ActionScript as a Boolean.
		return Tracker.isConfigured();
	}

	private void resetTracker() {

		// Reset deletes the "kodb" database and empties the "kosp" and "koov" preference files.
		// Because "koov" is where ffiConfigure stores URL overrides, those are erased too.
		this.getActivity()
				.deleteDatabase("kodb");

		this.getActivity()
				.getSharedPreferences(
						"kosp",
						Context.MODE_PRIVATE
				)
				.edit()
				.clear()
				.apply();

		this.getActivity()
				.getSharedPreferences(
						"koov",
						Context.MODE_PRIVATE
				)
				.edit()
				.clear()
				.apply();
	}

	///  Class  \\\

	@Override
	public Map<String, FREFunction> getFunctions() {

		// The keys are the names ActionScript uses to call into this context and must match that
		// side exactly. A fresh map and fresh function objects are built on each call.
		final Map<String, FREFunction> functions = new HashMap<>();

		functions.put("ffiConfigure", new KochavaExtensionContext.KCConfigure());
		functions.put("ffiSetIdentityLink", new KochavaExtensionContext.KCSetIdentityLink());
		functions.put("ffiGetAttribution", new KochavaExtensionContext.KCGetAttribution());
		functions.put("ffiSetAppLimitAdTracking", new KochavaExtensionContext.KCSetAppLimitAdTracking());
		functions.put("ffiSendDeepLink", new KochavaExtensionContext.KCSendDeepLink());
		functions.put("ffiGetDeviceId", new KochavaExtensionContext.KCDeviceId());
		functions.put("ffiSendEventWithInfoString", new KochavaExtensionContext.KCSendEventWithInfoString());
		functions.put("ffiSendEventWithInfoDictionary", new KochavaExtensionContext.KCSendEventWithInfoDictionary());
		functions.put("ffiSendEventGooglePlayReceipt", new KochavaExtensionContext.KCSendEventGooglePlayReceipt());
		functions.put("ffiGetVersion", new KochavaExtensionContext.KCVersion());
		functions.put("ffiAddPushToken", new KochavaExtensionContext.KCAddPushToken());
		functions.put("ffiRemovePushToken", new KochavaExtensionContext.KCRemovePushToken());
		functions.put("ffiSetSleep", new KochavaExtensionContext.KCSetSleep());
		functions.put("ffiGetSleep", new KochavaExtensionContext.KCGetSleep());
		functions.put("ffiSetConsentGranted", new KochavaExtensionContext.KCSetConsentGranted());
		functions.put("ffiSetConsentPrompted", new KochavaExtensionContext.KCSetConsentPrompted());
		functions.put("ffiGetConsentStatus", new KochavaExtensionContext.KCGetConsentStatus());
		functions.put("ffiSetConsentRequired", new KochavaExtensionContext.KCSetConsentRequired());
		functions.put("ffiProcessDeeplink", new KochavaExtensionContext.KCProcessDeeplink());

		return functions;
	}

	/**
	 * Dispose
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Inner (non-static) class so it can call the enclosing context's ffiConfigure.
	 */
	private class KCConfigure
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			// Stays null if reading the argument or building the FREObject throws, so ActionScript
			// then receives null instead of a Boolean.
			FREObject returned = null;
			try {
				// A missing first argument becomes null, which ffiConfigure turns into false.
				final String kochavaConfig = readString(args, 0);


				returned = FREObject.newObject(
						ffiConfigure(kochavaConfig)
				);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return returned;
		}
	}

	private class KCSetIdentityLink
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				String kochavaConfig = readString(args, 0);
				// Malformed JSON throws here and is only logged. An empty object makes
				// optIdentityLink return null, and that null is still passed to
				// Tracker.setIdentityLink.
				Tracker.setIdentityLink(optIdentityLink(new JSONObject(kochavaConfig)));
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCGetAttribution
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			FREObject returned = null;
			try {
				// The attribution is passed to ActionScript in the form Tracker.getAttribution
				// returns it.
				returned = FREObject.newObject(Tracker.getAttribution());
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return returned;
		}
	}

	private class KCSetAppLimitAdTracking
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				// args[0] is indexed directly, so calling with no arguments throws an index
				// exception, which is caught and logged. KCSetSleep, KCSetConsentGranted and
				// KCSetConsentRequired behave the same way.
				Tracker.setAppLimitAdTracking(args[0].getAsBool());
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCSendDeepLink
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				String deepLink = readString(args, 0);
				// The source is optional; when omitted, null is passed to setSource.
				String deepLinkSource = readString(args, 1);
				// Deep link event type
				Tracker.Event e = new Tracker.Event(
						16
				);
				e.setUri(deepLink);
				e.setSource(deepLinkSource);
				Tracker.sendEvent(e);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCDeviceId
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			FREObject returned = null;
			try {
				returned = FREObject.newObject(Tracker.getDeviceId());
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return returned;
		}
	}

	private class KCSendEventWithInfoString
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				String eventName = readString(args, 0);
				String info = readString(args, 1);
				// A missing info argument is replaced by an empty string, whereas the dictionary
				// variant below uses "{}".
				if (info == null)
					Tracker.sendEvent(eventName, "");
				else
					Tracker.sendEvent(eventName, info);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCSendEventWithInfoDictionary
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				String eventName = readString(args, 0);
				String info = readString(args, 1);
				// The "{}" fallback keeps the info argument a JSON object when none is given.
				if (info == null)
					Tracker.sendEvent(eventName, "{}");
				else
					Tracker.sendEvent(eventName, info);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCSendEventGooglePlayReceipt
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				String eventName = readString(args, 0);
				String infoJson = readString(args, 1);
				String googlePlayReceipt = readString(args, 2);
				String googlePlayReceiptSignature = readString(args, 3);
				// The event is named by the first argument, and the receipt and signature are read
				// from slots 2 and 3.
				Tracker.Event currentEvent = new Tracker.Event(eventName);
				currentEvent.setGooglePlayReceipt(googlePlayReceipt, googlePlayReceiptSignature);
				// Info that does not parse as a JSON object becomes null here and is passed to
				// addCustom as null.
				currentEvent.addCustom(optJsonObject(infoJson));
				Tracker.sendEvent(currentEvent);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCVersion
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			FREObject returned = null;
			try {
				// Each getter follows the same pattern: wrap the Tracker value, or return null
				// after logging a failure.
				returned = FREObject.newObject(Tracker.getVersion());
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return returned;
		}
	}

	private class KCAddPushToken
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				// A missing argument passes null to Tracker.addPushToken; the same applies to
				// removal below.
				Tracker.addPushToken(
						readString(args, 0)
				);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCRemovePushToken
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				Tracker.removePushToken(
						readString(args, 0)
				);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}

	private class KCSetSleep
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			try {

				Tracker.setSleep(
						args[0].getAsBool()
				);

			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

			return null;
		}
	}

	private class KCGetSleep
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			FREObject returned = null;

			try {
				returned = FREObject.newObject(
						Tracker.isSleep()
				);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return returned;
		}
	}

	private class KCSetConsentGranted
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			try {

				Tracker.setConsentGranted(
						args[0].getAsBool()
				);

			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

			return null;
		}
	}

	private class KCSetConsentPrompted
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			try {

				// No arguments are read, so any passed from ActionScript are ignored.
				Tracker.clearConsentShouldPrompt();

			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

			return null;
		}
	}

	private class KCGetConsentStatus
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			try {
				// Builds one JSON snapshot of all consent state so ActionScript can read it in a
				// single call, returned as a string that must be parsed on that side.
				final JSONObject json = new JSONObject();
				json.put("description", Tracker.getConsentDescription());
				json.put("required", Tracker.isConsentRequired());
				json.put("granted", Tracker.isConsentGranted());
				json.put("response_time", Tracker.getConsentResponseTime());
				json.put("should_prompt", Tracker.isConsentShouldPrompt());
				// The partner list is parsed into a JSONArray so it nests as an array, not a
				// string. If that text is not a JSON array, the constructor throws and the
				// function returns null.
				json.put("partners", new JSONArray(Tracker.getConsentPartnersJson()));
				json.put("requirements_known", Tracker.isConsentRequirementsKnown());

				return FREObject.newObject(json.toString());

			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

			return null;
		}
	}

	private class KCSetConsentRequired
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {

			try {

				Tracker.setConsentRequired(args[0].getAsBool());

			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

			return null;
		}
	}

	private class KCProcessDeeplink
			implements
			FREFunction {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public FREObject call(final FREContext context, final FREObject[] args) {
			try {
				// All three arguments are indexed directly and must be present and non-null;
				// otherwise the exception is logged and no listener is registered.
				final String id = args[0].getAsString();

				final String deeplink = args[1].getAsString();

				double timeoutValue = args[2].getAsDouble();

				Tracker.processDeeplink(
						deeplink,
						timeoutValue,
						new DeeplinkProcessedListener() {
							@Override
							public final void onDeeplinkProcessed(Deeplink deeplink) {

								// Runs later, when the tracker finishes processing. The caller's
								// id is echoed back so ActionScript can match this notification to
								// the request that started it.
								JSONObject conversionPayload = new JSONObject();

								try {

									conversionPayload.put("id", id);

									// The deeplink is nested as a JSON string, not an object, so
									// the receiver must parse it a second time. If either put
									// fails, the payload is still dispatched with whatever fields
									// were added, possibly "{}".
									conversionPayload.put("deeplink", deeplink.toJson().toString());

								} catch (Exception ignored) {
								}

								// Uses the outer context, since the listener has no FREContext of
								// its own.
								KochavaExtensionContext.this.dispatchStatusEventAsync(
										"process-deeplink-notification",
										conversionPayload.toString()
								);
							}
						}
				);
			} catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			return null;
		}
	}
}
