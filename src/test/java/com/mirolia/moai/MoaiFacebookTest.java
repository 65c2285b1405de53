/*
 * Tests MoaiFacebook and MoaiFacebookUser against a local GraphServer whose users, pictures,
 * friends, Open Graph objects and actions each test can set or read, while NativeHost records
 * every native callback by name and arguments. Each test starts from a cleared Session and
 * NativeHost. It then either restores a session from a cached token (restore) or walks the login
 * web dialog through finishLogin. The SDK answers on background threads, so assertions first wait
 * through Host.await for the callback they check. Features that open a dialog are checked only by
 * the URL loaded into the latest dialog's WebView.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.GraphServer;
import stubs.NativeHost;

@RunWith(RobolectricTestRunner.class)
public class MoaiFacebookTest {

	/**
	 * Created in start and stopped in stop, so each test gets its own users and posted objects.
	 */
	private GraphServer graph;
	private Activity activity;

	@Before
	public void start() throws Exception {
		// As in a new process: the SDK's Session keeps its context and active session in static fields.
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		// Clearing the active session keeps a session opened by an earlier test from answering
		// this test's restore or login.
		Session.setActiveSession(null);
		NativeHost.clear();
		graph = new GraphServer();
		// Every Graph request goes to the local server's port; this is set before any MoaiFacebook
		// call.
		Settings.setFacebookDomain("localhost:" + graph.port());
		// User 1 has every field the player getters read, including a nested location object; user
		// 2 has only id and name, for testing the fallbacks.
		graph.users.put("1", new JSONObject("{\"id\":\"1\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
				+ "\"birthday\":\"01/02/1990\",\"gender\":\"female\",\"location\":{\"id\":\"7\",\"name\":\"Oslo\"}}"));
		graph.users.put("2", new JSONObject("{\"id\":\"2\",\"name\":\"Bo\"}"));
		// Only user 1 has a picture, so asking for user 2's picture ends in the "Bad JSON"
		// callback.
		graph.pictures.put("1", "http://pictures.localhost/1.png");
		graph.friends.put("1", Arrays.asList("2"));
		activity = Host.activity();
	}

	@After
	public void stop() {
		graph.stop();
	}

	// The host's start, after a login that left the user's token in the cache with the permissions that restoring asks.
	private void restore(String... morePermissions) {
		// Always includes public_profile and user_friends, the permissions restoring asks for;
		// extras such as publish_actions are added to them.
		List<String> permissions = new ArrayList<String>(Arrays.asList("public_profile", "user_friends"));
		permissions.addAll(Arrays.asList(morePermissions));
		Host.cacheLogin(activity, graph.issue("1"), permissions);
		// Called after the token is cached, because onCreate is where the cache is read (see
		// canRestoreOnlyWithACachedToken).
		MoaiFacebook.onCreate(activity);
		MoaiFacebook.restoreSessionToken();
		// The login callback arrives only once the session is open and the player has been
		// fetched.
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookLoginCallback").isEmpty());
	}

	// LoginActivity as the host starts it: its web dialog is sent the sign-in page's redirect, and its result goes to
	// onActivityResult.
	private void finishLogin() throws Exception {
		// This is the Intent that MoaiFacebook.login started for a result; Robolectric doesn't
		// start activities itself, so LoginActivity is built from it by hand.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The SDK's web login checks that the app holds the INTERNET permission before it shows
		// its dialog.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent);
		// Gives LoginActivity the calling activity that startActivityForResult would have set, so
		// its result goes back to the host activity.
		shadowOf(login.get()).setCallingActivity(activity.getComponentName());
		login.setup();
		Uri url = dialogUrl();
		assertEquals("/v2.2/dialog/oauth", url.getPath());
		// Read and publish permissions are asked for together, so a completed login grants
		// publish_actions.
		assertEquals("public_profile,user_friends,publish_actions", url.getQueryParameter("scope"));
		// The server answers the dialog page with a redirect that carries the login's result.
		// Following redirects is turned off so the Location header can be read and handed to the
		// dialog's WebViewClient, as if the WebView had loaded it.
		HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + graph.port() + url.getEncodedPath() + "?" + url.getEncodedQuery()).openConnection();
		page.setInstanceFollowRedirects(false);
		WebView webView = dialogWebView();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
		// 64206 is 0xface, the request code the Facebook SDK uses for its login activity; the
		// result is passed on as the host Activity would pass it.
		MoaiFacebook.onActivityResult(64206, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
	}

	private static WebView dialogWebView() {
		// The SDK keeps the dialog's WebView in a private field, so it is read by reflection from
		// the last dialog shown.
		return ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
	}

	private static Uri dialogUrl() {
		return Uri.parse(shadowOf(dialogWebView()).getLastLoadedUrl());
	}

	@Test
	public void canRestoreOnlyWithACachedToken() {
		MoaiFacebook.onCreate(activity);
		assertFalse(MoaiFacebook.canRestoreSessionToken());
		Host.cacheLogin(activity, graph.issue("1"), Arrays.asList("public_profile", "user_friends"));
		// onCreate is called again because the cache is read there; the first call saw no token.
		MoaiFacebook.onCreate(activity);
		assertTrue(MoaiFacebook.canRestoreSessionToken());
	}

	@Test
	public void restoresASessionFromTheCachedToken() {
		restore();
		MoaiFacebookUser player = MoaiFacebook.getPlayer();
		// The login callback passes the player object itself, the same instance that getPlayer
		// returns.
		assertEquals(player, NativeHost.calls("AKUNotifyFacebookLoginCallback").get(0)[0]);
		assertEquals("1", player.getId());
	}

	@Test
	public void logsInThroughTheWebDialog() throws Exception {
		// Sets the user that the oauth page signs in; when it is left unset, the page redirects as
		// a cancelled login (see aCancelledLoginLogsOut).
		graph.signedIn = "1";
		MoaiFacebook.onCreate(activity);
		MoaiFacebook.login();
		finishLogin();
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookLoginCallback").isEmpty());
		assertEquals("1", MoaiFacebook.getPlayer().getId());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
	}

	@Test
	public void aCancelledLoginLogsOut() throws Exception {
		MoaiFacebook.onCreate(activity);
		MoaiFacebook.login();
		finishLogin();
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookLogoutCallback").isEmpty());
		// A cancelled login reports a logout with this message and never reaches the login
		// callback.
		assertEquals("User logged out!", NativeHost.calls("AKUNotifyFacebookLogoutCallback").get(0)[0]);
		assertTrue(NativeHost.calls("AKUNotifyFacebookLoginCallback").isEmpty());
	}

	@Test
	public void logoutClearsTheTokenForAFreshSession() {
		restore();
		MoaiFacebook.logout();
		assertEquals("User logged out!", NativeHost.calls("AKUNotifyFacebookLogoutCallback").get(0)[0]);
		assertNull(MoaiFacebook.getPlayer());
		// After logout the active session is in CREATED state, ready to open again, rather than
		// still open.
		assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
	}

	@Test
	public void readsThePlayerWithNameFallbacks() throws Exception {
		restore();
		MoaiFacebookUser player = MoaiFacebook.getPlayer();
		// The location is read from the name of the nested location object, here "Oslo".
		assertEquals(Arrays.asList("Ann", "Lee", "01/02/1990", "female", "Oslo"), Arrays.asList(player.getFirstName(),
				player.getLastName(), player.getBirthday(), player.getGender(), player.getLocation()));
		// User 2 has no first_name, so the first name falls back to name ("Bo"); a user with no
		// name at all gives "moai_no_fb_name".
		assertEquals("Bo", user("2").getFirstName());
		assertNull(user("2").getLocation());
		assertEquals("moai_no_fb_name", new MoaiFacebookUser(GraphObject.Factory.create(GraphUser.class)).getFirstName());
	}

	private MoaiFacebookUser user(String id) {
		// Builds a user straight from the server's JSON, without any request.
		return new MoaiFacebookUser(GraphObject.Factory.create(graph.users.get(id), GraphUser.class));
	}

	@Test
	public void fetchesUsersByIdWithAnErrorForABadOne() {
		restore();
		Bundle fields = new Bundle();
		fields.putString("fields", "id,name,first_name");
		// There is no user 999 on the server, so one of the two callbacks carries null and an
		// error naming it. The loop tells the two callbacks apart by whether they carry a user,
		// not by their position.
		MoaiFacebook.requestUser(Arrays.asList("2", "999"), fields);
		Host.await(() -> NativeHost.calls("AKUNotifyFacebookUserCallback").size() == 2);
		for (Object[] call : NativeHost.calls("AKUNotifyFacebookUserCallback")) {
			if (call[0] == null) {
				assertTrue((String) call[1], ((String) call[1]).contains("999"));
			} else {
				assertEquals("Bo", ((MoaiFacebookUser) call[0]).getFirstName());
			}
		}
	}

	@Test
	public void fetchesAPictureOrSaysBadJson() {
		restore();
		MoaiFacebookUser player = MoaiFacebook.getPlayer();
		player.requestImage();
		user("2").requestImage();
		Host.await(() -> NativeHost.calls("AKUNotifyFacebookImageCallback").size() == 2);
		assertEquals("http://pictures.localhost/1.png", player.getImageUrl());
		// The player's callback passes that same player object, and its image URL has been set
		// from the server's picture.
		assertEquals(1, NativeHost.calls("AKUNotifyFacebookImageCallback").stream().filter(call -> call[0] == player).count());
		assertEquals(1, NativeHost.calls("AKUNotifyFacebookImageCallback").stream().filter(call -> "Bad JSON".equals(call[1])).count());
	}

	@Test
	public void fetchesFriends() {
		restore();
		MoaiFacebook.getPlayer().requestFriend();
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookFriendCallback").isEmpty());
		// The second argument of the friends callback is an array of MoaiFacebookUser.
		Object[] friends = (Object[]) NativeHost.calls("AKUNotifyFacebookFriendCallback").get(0)[1];
		assertEquals("2", ((MoaiFacebookUser) friends[0]).getId());
	}

	@Test
	public void postsAnOpenGraphObjectThenTheActionOnIt() {
		// publish_actions is cached with the token, so the player is allowed to post.
		restore("publish_actions");
		MoaiFacebook.getPlayer().postOpenGraph("game", "level", "Forest", "A level", "http://game.localhost/1", "http://game.localhost/1.png", "complete");
		// The action names the object's id, so it is posted after the object; waiting for the
		// action means both have arrived.
		Host.await(() -> !graph.actions.isEmpty());
		String id = graph.objects.keySet().iterator().next();
		assertEquals("Forest", graph.objects.get(id).optString("title"));
		// The action type is namespace:action, and the object type ("level") is the key that holds
		// the object's id.
		assertEquals("game:complete", graph.actions.get(0).get("type"));
		assertEquals(id, graph.actions.get(0).get("level"));
	}

	@Test
	public void postsNothingWithoutPublishPermission() {
		restore();
		MoaiFacebook.getPlayer().postOpenGraph("game", "level", "Forest", "A level", "http://game.localhost/1", "http://game.localhost/1.png", "complete");
		// The friend callback gives the test a point to wait for before checking that no object
		// reached the server.
		MoaiFacebook.getPlayer().requestFriend();
		Host.await(() -> !NativeHost.calls("AKUNotifyFacebookFriendCallback").isEmpty());
		assertTrue(graph.objects.isEmpty());
	}

	@Test
	public void sharesALinkThroughTheFeedDialog() {
		restore();
		MoaiFacebook.getPlayer().share("http://game.localhost", "Forest", "Level 1", "http://game.localhost/1.png", "A level");
		// Sharing opens the feed dialog at once; only the URL it loaded is checked, not any
		// result.
		Uri url = dialogUrl();
		assertEquals("/v2.2/dialog/feed", url.getPath());
		assertEquals("http://game.localhost", url.getQueryParameter("link"));
		assertEquals("A level", url.getQueryParameter("description"));
	}

	@Test
	public void invitesFriendsThroughTheRequestsDialog() {
		restore();
		// The message and title arguments become the apprequests dialog's message and title
		// parameters.
		MoaiFacebook.getPlayer().request("Play with me", "Invite");
		Uri url = dialogUrl();
		assertEquals("/v2.2/dialog/apprequests", url.getPath());
		assertEquals("Play with me", url.getQueryParameter("message"));
		assertEquals("Invite", url.getQueryParameter("title"));
	}
}
