// Stand-in for the IronSource SDK (ad service), which can't be had here: once started it has a rewarded video and an
// offerwall to show, plays them through at once, and credits one completed offer each time the offerwall is shown.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static final String TAG = "IronSource";

    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean started;
    private static int credits;
    private static int totalCredits;

    // There is no advertising-id service here.
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init " + appKey);
        started = true;
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        offerwallListener.onOfferwallAvailable(true);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static boolean isRewardedVideoAvailable() {
        return started;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return false;
    }

    public static void showRewardedVideo(String placement) {
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void showOfferwall() {
        if (!started) {
            Log.e(TAG, "showOfferwall before init");
            return;
        }
        offerwallListener.onOfferwallOpened();
        credits++;
        totalCredits++;
        offerwallListener.onOfferwallClosed();
    }

    // Client-side callbacks (SupersonicConfig) deliver the credits through the listener; else only a server gets them.
    public static void getOfferwallCredits() {
        if (!started) {
            Log.e(TAG, "getOfferwallCredits before init");
        } else if (SupersonicConfig.getConfigObj().getClientSideCallbacks()
                && offerwallListener.onOfferwallAdCredited(credits, totalCredits, false)) {
            credits = 0;
        }
    }
}
