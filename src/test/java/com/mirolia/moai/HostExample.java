/*
 * Runs each of the engine's Android services once, in the order a game would call them, and prints
 * what comes out. The lifecycle callbacks come first, then a Crashlytics key and a Lua crash,
 * three analytics hits, a restored Facebook session with a friend request, and a rewarded video
 * and offerwall. The Facebook domain and the cached token must be in place before MoaiFacebook is
 * created and restored. Results arrive on background threads, so Host.await runs the main looper
 * until each one lands.
 */
package com.mirolia.moai;

import android.app.Activity;

import com.facebook.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GraphServer;
import stubs.NativeHost;

/**
 * The start: does the engine's host part once, as a game would, and prints what reaches the engine (the native
 * callbacks, as they come) and the services. Run it with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Activity activity = Host.activity();
		// Facebook's Graph API stand-in, with a player who logged in before and left a token.
		GraphServer graph = new GraphServer();
		// Sends every Graph request to the local server's port, so it must be set before any
		// Facebook call.
		Settings.setFacebookDomain("localhost:" + graph.port());
		graph.users.put("1", new JSONObject().put("id", "1").put("name", "Ann Lee").put("first_name", "Ann").put("last_name", "Lee"));
		graph.users.put("2", new JSONObject().put("id", "2").put("name", "Bo Berg").put("first_name", "Bo").put("last_name", "Berg"));
		graph.friends.put("1", Arrays.asList("2"));
		// The token is cached before MoaiFacebook.onCreate reads the cache, so restoreSessionToken
		// finds it; Host.cacheLogin's Long.MAX_VALUE expiry keeps it from expiring.
		Host.cacheLogin(activity, graph.issue("1"), Arrays.asList("public_profile", "user_friends"));

		MoaiFabric.onCreate(activity);
		MoaiFacebook.onCreate(activity);
		MoaiGoogleAnalytics.onCreate(activity);
		MoaiSupersonic.onCreate(activity);
		MoaiGoogleAnalytics.onStart();
		MoaiGoogleAnalytics.onResume();
		MoaiSupersonic.onResume();

		MoaiFabric.setKey("level", "forest");
		try {
			MoaiFabric.crash("main.lua:12: attempt to index a nil value", "build 1.0",
					"stack traceback:\n\tmain.lua:12: in function 'update'\n\t[C]: in ?");
		} catch (LuaException e) {
			System.out.println("thrown " + e + " at " + e.getStackTrace()[1]);
		}

		MoaiGoogleAnalytics.initialize("UA-000000-1", 1800);
		MoaiGoogleAnalytics.send("level", "start", "forest", 1);
		MoaiGoogleAnalytics.setPurchaseCompleted("T1", 4.99f, 0, 0, "EUR", "Gems", "gems_10", 4.99f, 1);

		MoaiFacebook.restoreSessionToken();
		// Restoring opens the session and fetches the player in the background, so the player
		// stays null until the main looper runs those callbacks.
		Host.await(() -> MoaiFacebook.getPlayer() != null);
		MoaiFacebook.getPlayer().requestFriend();
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookFriendCallback").isEmpty());
		// Stopped once the friend callback has arrived, because no later step talks to the Graph
		// API.
		graph.stop();

		MoaiSupersonic.init("app-key");
		Host.await(() -> MoaiSupersonic.isRewardedVideoAvailable());
		MoaiSupersonic.showRewardedVideo("level_end");
		MoaiSupersonic.showOfferwall();
		MoaiSupersonic.getOfferwallCredits();

		MoaiSupersonic.onPause();
		MoaiGoogleAnalytics.onStop();

		for (String line : Host.log("Crashlytics")) {
			System.out.println("Crashlytics: " + line);
		}
		File database = activity.getDatabasePath("google_analytics_v4.db");
		// The three hits are the app view that initialize sends, the event and the purchase; each
		// is written to the database in the background.
		Host.await(() -> Host.hits(database).size() == 3);
		for (Map<String, String> hit : Host.hits(database)) {
			System.out.println("analytics hit " + hit);
		}
	}
}
