// Stand-in for the Kochava SDK's Tracker (an ad-tracking service of the extension's maker: not fetched,
// not rebuilt). It keeps its state in memory and prints one line for each thing that it would send.
package com.kochava.base;

import android.content.Context;

import java.util.UUID;

import org.json.JSONObject;

public final class Tracker {

	private static final String ATTRIBUTION = "{\"attributed\":false}";

	private static Configuration configuration;
	private static String deviceId;
	private static boolean sleep;
	private static boolean consentRequired;
	private static boolean consentGranted;
	private static boolean consentAnswered;
	private static boolean consentRequirementsKnown;
	private static long consentResponseTime;

	private Tracker() {
	}

	private static void send(final String what, final Object data) {
		System.out.println("Kochava stand-in would send " + what + ": " + data);
	}

	private static void put(final JSONObject data, final String name, final Object value) {
		try {
			data.put(name, value);
		} catch (final Exception ignored) {
		}
	}

	private static void consentChanged() {
		if (configuration != null && configuration.consentListener != null) {
			configuration.consentListener.onConsentStatusChange();
		}
	}

	///  Configuration   \\\

	public static void configure(final Configuration configuration) {
		if (configuration.appGuid == null) {
			return;
		}
		Tracker.configuration = configuration;
		sleep = configuration.sleep;
		send("configuration", configuration.data);
		if (configuration.attributionListener != null) {
			configuration.attributionListener.onAttributionUpdated(ATTRIBUTION);
		}
	}

	public static boolean isConfigured() {
		return configuration != null;
	}

	/**
	 * The deleteData flag is ignored, and the consent and sleep fields are left as they are; the
	 * Kochava SDK also deletes its locally stored data when the flag is true.
	 */
	public static void unConfigure(final boolean deleteData) {
		configuration = null;
		deviceId = null;
	}

	public static void ext(final String wrapper, final String buildDate) {
		send("wrapper", wrapper + " " + buildDate);
	}

	///  Tracker Data   \\\

	public static String getAttribution() {
		return ATTRIBUTION;
	}

	public static String getDeviceId() {
		if (configuration == null) {
			return "";
		}
		if (deviceId == null) {
			deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
		}
		return deviceId;
	}

	public static String getVersion() {
		return "Kochava stand-in 1.0";
	}

	public static void setIdentityLink(final IdentityLink identityLink) {
		send("identity link", identityLink.data);
	}

	public static void setAppLimitAdTracking(final boolean limitAdTracking) {
		send("app limit ad tracking", limitAdTracking);
	}

	public static void addPushToken(final String token) {
		send("push token add", token);
	}

	public static void removePushToken(final String token) {
		send("push token remove", token);
	}

	public static void sendEvent(final String name, final String info) {
		send("event " + name, info);
	}

	public static void sendEvent(final Event event) {
		send("event", event.data);
	}

	/**
	 * The timeout is ignored and the listener is called at once, on the calling thread, with a
	 * Deeplink built from the given path; the Kochava SDK instead resolves the link asynchronously
	 * and waits up to the timeout before calling the listener.
	 */
	public static void processDeeplink(final String path, final double timeout, final DeeplinkProcessedListener listener) {
		listener.onDeeplinkProcessed(new Deeplink(path));
	}

	public static void setSleep(final boolean sleep) {
		Tracker.sleep = sleep;
	}

	public static boolean isSleep() {
		return sleep;
	}

	///  Consent   \\\

	public static void setConsentRequired(final boolean required) {
		consentRequired = required;
		consentRequirementsKnown = true;
		consentChanged();
	}

	public static void setConsentGranted(final boolean granted) {
		consentGranted = granted;
		consentResponseTime = System.currentTimeMillis();
		consentAnswered = true;
		consentChanged();
	}

	public static void clearConsentShouldPrompt() {
		consentAnswered = true;
		consentChanged();
	}

	public static boolean isConsentRequired() {
		return consentRequired;
	}

	public static boolean isConsentGranted() {
		return consentGranted;
	}

	public static long getConsentResponseTime() {
		return consentResponseTime;
	}

	public static boolean isConsentShouldPrompt() {
		return consentRequired && !consentAnswered;
	}

	public static boolean isConsentRequirementsKnown() {
		return consentRequirementsKnown;
	}

	public static String getConsentDescription() {
		return "";
	}

	public static String getConsentPartnersJson() {
		return "[]";
	}

	///  Nested Types   \\\

	public static final class Configuration {

		private final JSONObject data = new JSONObject();
		private String appGuid;
		private boolean sleep;
		private AttributionUpdateListener attributionListener;
		private ConsentStatusChangeListener consentListener;

		public Configuration(final Context context) {
		}

		private Configuration put(final String name, final Object value) {
			Tracker.put(this.data, name, value);
			return this;
		}

		public Configuration setAppGuid(final String appGuid) {
			this.appGuid = appGuid;
			return this.put("app_guid", appGuid);
		}

		public Configuration setPartnerName(final String partnerName) {
			return this.put("partner_name", partnerName);
		}

		public Configuration setLogLevel(final int logLevel) {
			return this.put("log_level", logLevel);
		}

		public Configuration setAttributionUpdateListener(final AttributionUpdateListener listener) {
			this.attributionListener = listener;
			return this;
		}

		public Configuration setConsentStatusChangeListener(final ConsentStatusChangeListener listener) {
			this.consentListener = listener;
			return this;
		}

		public Configuration setIntelligentConsentManagement(final boolean intelligentConsentManagement) {
			return this.put("consent_intelligent_management", intelligentConsentManagement);
		}

		public Configuration setManualManagedConsentRequirements(final boolean manualManagedConsentRequirements) {
			return this.put("consent_manual_managed_requirements", manualManagedConsentRequirements);
		}

		public Configuration setAppLimitAdTracking(final boolean limitAdTracking) {
			return this.put("app_limit_tracking", limitAdTracking);
		}

		public Configuration setSleep(final boolean sleep) {
			this.sleep = sleep;
			return this;
		}

		public Configuration setIdentityLink(final IdentityLink identityLink) {
			return this.put("identity_link", identityLink.data);
		}

		public Configuration addCustom(final JSONObject custom) {
			return this.put("custom", custom);
		}
	}

	public static final class IdentityLink {

		private final JSONObject data = new JSONObject();

		public IdentityLink add(final String name, final String value) {
			Tracker.put(this.data, name, value);
			return this;
		}
	}

	public static final class Event {

		private final JSONObject data = new JSONObject();

		public Event(final String name) {
			this.put("name", name);
		}

		public Event(final int type) {
			this.put("type", type);
		}

		private Event put(final String name, final Object value) {
			Tracker.put(this.data, name, value);
			return this;
		}

		public Event setUri(final String uri) {
			return this.put("uri", uri);
		}

		public Event setSource(final String source) {
			return this.put("source", source);
		}

		public Event setGooglePlayReceipt(final String receipt, final String signature) {
			return this.put("receipt", receipt).put("receipt_signature", signature);
		}

		public Event addCustom(final JSONObject custom) {
			return this.put("custom", custom);
		}
	}
}
