/*
 * Tests MoaiGoogleAnalytics by reading back the hits GoogleAnalytics stores in its SQLite
 * database, each decoded into a field map by Host.hits. The database keeps hits across tests, so
 * initializeThen counts the hits before a test's calls and returns only those added after. The app
 * view that initialize sends comes first. Each test clears the static tracker, so calls made
 * before initialize have no tracker to send through.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoaiGoogleAnalyticsTest {

	// GoogleAnalytics keeps the first Application it is given for the whole JVM, and stores every hit in its database.
	private static File database;

	@Before
	public void start() {
		// As in a new process: no tracker yet.
		ReflectionHelpers.setStaticField(MoaiGoogleAnalytics.class, "sTracker", null);
		Activity activity = Host.activity();
		if (database == null) {
			database = activity.getDatabasePath("google_analytics_v4.db");
		}
		MoaiGoogleAnalytics.onCreate(activity);
	}

	@Test
	public void initializeSendsAnAppViewUnderGame() {
		Map<String, String> hit = initializeThen(1, () -> {}).get(0);
		assertEquals("screenview", hit.get("t"));
		// cd holds the screen name; the app view that initialize sends is named Game.
		assertEquals("Game", hit.get("cd"));
		assertEquals("UA-1-1", hit.get("tid"));
	}

	@Test
	public void nothingIsSentBeforeInitialize() {
		// Each of these six calls sends a hit once the tracker is initialized; before that, none
		// of them is stored.
		MoaiGoogleAnalytics.send("level", "start", "1", 1);
		MoaiGoogleAnalytics.sendTimings("level", "play", "1", 3);
		MoaiGoogleAnalytics.setDimension(1, "gold");
		MoaiGoogleAnalytics.setMetric(1, "2");
		MoaiGoogleAnalytics.setScreen("Menu");
		MoaiGoogleAnalytics.setPurchaseCompleted("T1", 1, 0, 0, "EUR", "Gems", "gems", 1, 1);
		// Hits are stored in the order they are sent: the app view is the only one.
		assertEquals(1, initializeThen(1, () -> {}).size());
	}

	@Test
	public void sendsAnEvent() {
		Map<String, String> hit = initializeThen(2, () -> MoaiGoogleAnalytics.send("level", "start", "forest", 4)).get(1);
		assertEquals("event", hit.get("t"));
		assertEquals("level", hit.get("ec"));
		assertEquals("start", hit.get("ea"));
		assertEquals("forest", hit.get("el"));
		// The value 4 is stored as the whole number "4" in ev.
		assertEquals("4", hit.get("ev"));
	}

	@Test
	public void sendsATimingInMilliseconds() {
		Map<String, String> hit = initializeThen(2, () -> MoaiGoogleAnalytics.sendTimings("level", "play", "forest", 3)).get(1);
		assertEquals("timing", hit.get("t"));
		assertEquals("level", hit.get("utc"));
		assertEquals("play", hit.get("utv"));
		assertEquals("forest", hit.get("utl"));
		// sendTimings takes seconds: 3 becomes 3000 milliseconds in utt.
		assertEquals("3000", hit.get("utt"));
	}

	@Test
	public void sendsACustomDimensionAndMetric() {
		// The dimension and the metric each send their own hit, so with the app view there are
		// three; hit 1 is the dimension's and hit 2 the metric's.
		List<Map<String, String>> hits = initializeThen(3, () -> {
			MoaiGoogleAnalytics.setDimension(2, "gold");
			// The metric is passed as text and stored as given, "2.5".
			MoaiGoogleAnalytics.setMetric(3, "2.5");
		});
		assertEquals("gold", hits.get(1).get("cd2"));
		assertEquals("2.5", hits.get(2).get("cm3"));
	}

	@Test
	public void setScreenSendsAViewUnderTheName() {
		Map<String, String> hit = initializeThen(2, () -> MoaiGoogleAnalytics.setScreen("Menu")).get(1);
		assertEquals("screenview", hit.get("t"));
		assertEquals("Menu", hit.get("cd"));
	}

	@Test
	public void recordsAPurchase() {
		Map<String, String> hit = initializeThen(2, () ->
				MoaiGoogleAnalytics.setPurchaseCompleted("T1", 4.99f, 1, 0, "EUR", "Gems", "gems_10", 4.99f, 2)).get(1);
		// A purchase is sent as its own hit under the screen name "transaction".
		assertEquals("transaction", hit.get("cd"));
		assertEquals("purchase", hit.get("pa"));
		assertEquals("T1", hit.get("ti"));
		assertEquals("EUR", hit.get("cu"));
		assertEquals("gems_10", hit.get("pr1id"));
		assertEquals("Gems", hit.get("pr1nm"));
		assertEquals("2", hit.get("pr1qt"));
	}

	// Initializes, runs the calls, waits for the count of hits they send, and returns them, the app view first.
	private static List<Map<String, String>> initializeThen(int count, Runnable calls) {
		// Hits from earlier tests stay in the database, so this test's hits begin at index before.
		int before = hits().size();
		MoaiGoogleAnalytics.initialize("UA-1-1", 1800);
		calls.run();
		// Waits for at least count new hits; any extra hits would also be returned by subList.
		Host.await(() -> hits().size() >= before + count);
		List<Map<String, String>> hits = hits();
		return hits.subList(before, hits.size());
	}

	private static List<Map<String, String>> hits() {
		return Host.hits(database);
	}
}
