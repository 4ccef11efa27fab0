/*
 * Drives the extension loaded by name through the AIR host helper and checks three kinds of
 * output. These are the status events collected in a list, the text the extension prints to
 * standard output, and the Activity's SharedPreferences and database files. Setup resets the
 * tracker first and only then redirects System.out into a buffer, so each test sees just its own
 * output. tearDown restores the stream. Returned FREObjects are compared as strings through
 * String.valueOf.
 */
package com.kochava.androidshim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.adobe.fre.AirHostExample;
import com.adobe.fre.FREContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KochavaExtensionTest {

	/**
	 * The class is named as a string because AirHostExample.load instantiates it reflectively.
	 */
	private static final String EXTENSION = "com.kochava.androidshim.KochavaExtension";

	private final List<String> events = new ArrayList<>();
	/**
	 * Receives everything printed to System.out during a test.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	/**
	 * Saved so that tearDown can put the real stream back.
	 */
	private final PrintStream out = System.out;
	private Activity activity;
	private FREContext context;

	@Before
	public void setUp() throws Exception {
		this.activity = AirHostExample.start((code, level) -> this.events.add(code + " " + level));
		this.context = AirHostExample.load(EXTENSION);
		// the tracker is one per process: start each test unconfigured
		this.call("ffiConfigure", "{\"INTERNAL_UNCONFIGURE\":true}");
		// Autoflush makes each println reach the buffer at once, before assertions read it.
		System.setOut(new PrintStream(this.sent, true));
	}

	@After
	public void tearDown() {
		// Without this, later test classes would print into this test's buffer.
		System.setOut(this.out);
	}

	private String call(final String function, final Object... args) {
		// A null result compares as the string "null".
		return String.valueOf(AirHostExample.call(this.context, function, args));
	}

	private String configure(final String more) {
		// Always supplies the app GUID. The extra text must begin with a comma, for example
		// ",\"logLevel\":5".
		return this.call("ffiConfigure", "{\"androidAppGUIDString\":\"koguid\"" + more + "}");
	}

	@Test
	public void configureSetsTheTrackerUpAndStoresUrlOverrides() throws Exception {
		// Mixes recognised keys with URL overrides and an unknown "level" key, then checks where
		// each ends up.
		assertEquals("true", this.configure(",\"partnerName\":\"p\",\"logLevel\":\"debug\",\"sleepBool\":true,"
				+ "\"identityLink\":{\"id\":\"u1\"},\"wrapperNameString\":\"AIR\",\"wrapperVersionString\":\"2\","
				+ "\"initNetTransactionURLString\":\"https://init\",\"sessionNetTransactionURLString\":\"https://session\","
				+ "\"level\":7"));

		final String sent = this.sent.toString();
		assertTrue(sent, sent.contains("wrapper: AIR 2"));
		// Parses the printed configuration from the first '{'. This works because the wrapper line
		// before it contains no brace.
		final JSONObject configuration = new JSONObject(sent.substring(sent.indexOf('{')));
		assertEquals("koguid", configuration.getString("app_guid"));
		assertEquals("p", configuration.getString("partner_name"));
		// The name "debug" is sent as log level 4. Compare the numeric level 5 passed straight
		// through in the next test.
		assertEquals(4, configuration.getInt("log_level"));
		assertEquals("u1", configuration.getJSONObject("identity_link").getString("id"));
		// A key the configuration doesn't recognise, here "level":7, is sent under "custom".
		assertEquals("{\"level\":7}", configuration.getJSONObject("custom").toString());
		assertEquals("true", this.call("ffiGetSleep"));

		// URL overrides go to preferences "koov". The session URL is stored for both resume and
		// pause.
		final SharedPreferences koov = this.activity.getSharedPreferences("koov", 0);
		assertEquals("https://init", koov.getString("url_init", null));
		assertEquals("https://session", koov.getString("url_session_resume", null));
		assertEquals("https://session", koov.getString("url_session_pause", null));
	}

	@Test
	public void configureReadsLogLevelNumbersAndTheOtherPartnerKey() throws Exception {
		// The snake_case "partner_name" key is read as well as "partnerName".
		this.configure(",\"partner_name\":\"p2\",\"logLevel\":5");
		final String sent = this.sent.toString();
		final JSONObject configuration = new JSONObject(sent.substring(sent.indexOf('{')));
		assertEquals("p2", configuration.getString("partner_name"));
		assertEquals(5, configuration.getInt("log_level"));
	}

	@Test
	public void configureRefusesBadInputAndUnconfigureAndResetAnswerFalse() throws Exception {
		// Input that isn't JSON answers "false" rather than throwing.
		assertEquals("false", this.call("ffiConfigure", "not json"));
		assertEquals("true", this.configure(""));

		// Unconfigure answers "false", and afterwards the device id is empty.
		assertEquals("false", this.call("ffiConfigure", "{\"INTERNAL_UNCONFIGURE\":true}"));
		assertEquals("", this.call("ffiGetDeviceId"));

		// Seeds "koov" through a URL override, "kosp" and a "kodb" database file, so the reset
		// below can be seen removing all three.
		this.configure(",\"batchNetTransactionURLString\":\"https://batch\"");
		this.activity.getSharedPreferences("kosp", 0).edit().putString("k", "v").commit();
		final File database = this.activity.getDatabasePath("kodb");
		// createNewFile fails unless the databases folder exists, so it is created first.
		database.getParentFile().mkdirs();
		assertTrue(database.createNewFile());

		// Reset also answers "false". It empties both preference files and deletes the database.
		assertEquals("false", this.call("ffiConfigure", "{\"INTERNAL_RESET\":true}"));
		assertTrue(this.activity.getSharedPreferences("kosp", 0).getAll().isEmpty());
		assertTrue(this.activity.getSharedPreferences("koov", 0).getAll().isEmpty());
		assertFalse(database.exists());
	}

	@Test
	public void attributionIsReturnedAndNotifiedWhenRetrieved() {
		this.configure(",\"retrieveAttribution\":true");
		// With retrieveAttribution set, the returned attribution also arrives as exactly one
		// notification carrying the same string.
		final String attribution = this.call("ffiGetAttribution");
		assertTrue(attribution.startsWith("{"));
		assertEquals(List.of("attribution-notification " + attribution), this.events);
	}

	@Test
	public void identityLinkSendsItsStringValues() {
		this.configure("");
		this.call("ffiSetIdentityLink", "{\"email\":\"a@b.c\",\"age\":3}");
		// Only string values are sent, so "age":3 is dropped from the identity link.
		assertTrue(this.sent.toString(), this.sent.toString().contains("identity link: {\"email\":\"a@b.c\"}\n"));
	}

	@Test
	public void eventsAreSentWithTheirInfoOrItsDefault() {
		this.configure("");
		this.call("ffiSendEventWithInfoString", "Opened");
		this.call("ffiSendEventWithInfoDictionary", "Tutorial");
		this.call("ffiSendEventWithInfoDictionary", "Level", "{\"n\":2}");
		this.call("ffiSendEventGooglePlayReceipt", "Buy", "{\"price\":1}", "receipt", "signature");
		final String sent = this.sent.toString();
		// An event with no info prints nothing after the colon, while a dictionary event missing
		// its info prints {}.
		assertTrue(sent, sent.contains("event Opened: \n"));
		assertTrue(sent, sent.contains("event Tutorial: {}\n"));
		assertTrue(sent, sent.contains("event Level: {\"n\":2}\n"));
		// A Play receipt event carries its name, receipt and signature, with the info dictionary
		// under "custom".
		assertTrue(sent, sent.contains("event: {\"name\":\"Buy\",\"receipt\":\"receipt\",\"receipt_signature\":\"signature\",\"custom\":{\"price\":1}}"));
	}

	@Test
	public void deepLinksAreSentAndProcessed() throws Exception {
		this.configure("");
		this.call("ffiSendDeepLink", "app://home", "ad");
		// The deep link is sent as event type 16, and JSON output escapes each slash as "\/".
		assertTrue(this.sent.toString(), this.sent.toString().contains("event: {\"type\":16,\"uri\":\"app:\\/\\/home\",\"source\":\"ad\"}"));

		// The wait time 5 is passed as a number, so it reaches the extension as a double.
		this.call("ffiProcessDeeplink", "id-1", "app://item", 5);
		assertEquals(1, this.events.size());
		assertTrue(this.events.get(0).startsWith("process-deeplink-notification "));
		final JSONObject notification = new JSONObject(this.events.get(0).substring(this.events.get(0).indexOf('{')));
		assertEquals("id-1", notification.getString("id"));
		// "deeplink" holds a JSON string, not an object, so it is parsed a second time to read the
		// destination.
		assertEquals("app://item", new JSONObject(notification.getString("deeplink")).getString("destination"));
	}

	@Test
	public void deviceIdIsKeptAndVersionIsGiven() {
		this.configure("");
		final String deviceId = this.call("ffiGetDeviceId");
		assertNotEquals("", deviceId);
		// Once configured, the device id is non-empty and the same on each call.
		assertEquals(deviceId, this.call("ffiGetDeviceId"));
		assertNotEquals("", this.call("ffiGetVersion"));
	}

	@Test
	public void pushTokensAreAddedAndRemoved() {
		this.configure("");
		this.call("ffiAddPushToken", "t1");
		this.call("ffiRemovePushToken", "t1");
		assertTrue(this.sent.toString().contains("push token add: t1\n"));
		assertTrue(this.sent.toString().contains("push token remove: t1\n"));
	}

	@Test
	public void sleepIsKeptAndLimitAdTrackingIsSent() {
		this.configure("");
		// Sleep is stored locally and read back unchanged in both directions.
		this.call("ffiSetSleep", true);
		assertEquals("true", this.call("ffiGetSleep"));
		this.call("ffiSetSleep", false);
		assertEquals("false", this.call("ffiGetSleep"));
		this.call("ffiSetAppLimitAdTracking", true);
		assertTrue(this.sent.toString().contains("app limit ad tracking: true\n"));
	}

	@Test
	public void consentStatusFollowsItsCallsAndIsNotified() throws Exception {
		// Enables consent management. Each of the three consent calls below then adds one "{}"
		// notification, which makes three in all.
		this.configure(",\"consentIntelligentManagement\":true");
		this.call("ffiSetConsentRequired", true);
		JSONObject status = new JSONObject(this.call("ffiGetConsentStatus"));
		assertTrue(status.getBoolean("required"));
		assertTrue(status.getBoolean("requirements_known"));
		assertEquals(0, status.getJSONArray("partners").length());

		this.call("ffiSetConsentGranted", true);
		this.call("ffiSetConsentPrompted");
		status = new JSONObject(this.call("ffiGetConsentStatus"));
		assertTrue(status.getBoolean("granted"));
		assertFalse(status.getBoolean("should_prompt"));
		// Marking the prompt as answered records a positive response time.
		assertTrue(status.getLong("response_time") > 0);
		assertEquals(List.of("consent-status-change-notification {}", "consent-status-change-notification {}",
				"consent-status-change-notification {}"), this.events);
	}
}
