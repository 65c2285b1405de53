/*
 * Tests MoaiSupersonic through the IronSource calls it makes and the MOAISupersonic callbacks that
 * NativeHost records from its listeners. Here IronSource starts at init, plays a rewarded video
 * straight to its end, and credits one offer each time the offerwall is shown. start resets
 * IronSource's started flag and the recorded calls, so each test begins before init.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.NativeHost;

@RunWith(RobolectricTestRunner.class)
public class MoaiSupersonicTest {

	@Before
	public void start() {
		// As in a new process: the ad service not started yet.
		ReflectionHelpers.setStaticField(IronSource.class, "started", false);
		NativeHost.clear();
		MoaiSupersonic.onCreate(Host.activity());
	}

	private static void init() {
		MoaiSupersonic.init("app-key");
		// init reports video availability through the listener, so the availability callback marks
		// the point where the service has started.
		Host.await(() -> !NativeHost.calls("MOAISupersonicOnRewardedVideoAvailabilityChanged").isEmpty());
	}

	@Test
	public void startsTheServiceUnderTheFallbackUserId() {
		init();
		MoaiSupersonic.onPause();
		MoaiSupersonic.onResume();
		assertEquals(true, NativeHost.calls("MOAISupersonicOnRewardedVideoAvailabilityChanged").get(0)[0]);
		// validateIntegration logs both permissions as VERIFIED, so the app under test asks for
		// both.
		assertEquals(Arrays.asList("android.permission.INTERNET - VERIFIED", "android.permission.ACCESS_NETWORK_STATE - VERIFIED"),
				Host.log("IntegrationHelper"));
		// IronSource gives no advertiser id here, so the user id set before init is the fallback
		// "userId"; the lifecycle calls are passed on in order.
		assertEquals(Arrays.asList("user userId", "init app-key", "onPause", "onResume"), Host.log("IronSource"));
	}

	@Test
	public void answersAboutVideos() {
		assertFalse(MoaiSupersonic.isRewardedVideoAvailable());
		init();
		assertTrue(MoaiSupersonic.isRewardedVideoAvailable());
		assertFalse(MoaiSupersonic.isRewardedVideoPlacementCapped("level_end"));
	}

	@Test
	public void rewardedVideoGrantsItsRewardOnlyOnceStarted() {
		// Before init no reward may reach the engine.
		MoaiSupersonic.showRewardedVideo("level_end");
		assertTrue(NativeHost.calls("MOAISupersonicGrantAdReward").isEmpty());
		init();
		MoaiSupersonic.showRewardedVideo("level_end");
		assertEquals(1, NativeHost.calls("MOAISupersonicGrantAdReward").size());
		// The video plays through during the call, so the reward and the close both arrive before
		// it returns.
		assertEquals(1, NativeHost.calls("MOAISupersonicRVClosed").size());
	}

	@Test
	public void offerwallCreditsAreReportedAsARunningTotal() {
		init();
		MoaiSupersonic.showOfferwall();
		MoaiSupersonic.showOfferwall();
		MoaiSupersonic.getOfferwallCredits();
		MoaiSupersonic.showOfferwall();
		MoaiSupersonic.getOfferwallCredits();
		assertEquals(3, NativeHost.calls("MOAISupersonicOWClosed").size());
		// After two offerwalls, the new and total credits are both 2. After the third, the new
		// credits are 1 and the total is 3, and the engine is given 3, the total.
		assertEquals(2, NativeHost.calls("MOAISupersonicOWCredits").get(0)[0]);
		assertEquals(3, NativeHost.calls("MOAISupersonicOWCredits").get(1)[0]);
	}
}
