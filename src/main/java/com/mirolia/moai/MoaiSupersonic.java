/*
 * Bridges a native engine to the ironSource ad SDK for rewarded video and offerwall. onCreate has
 * to run first, because it stores the Activity and the singleton that init later uses. init then
 * looks up the advertiser id on a background task and, back on the UI thread, registers the
 * listeners, sets the user id and starts the SDK. The static query and show methods pass straight
 * through to IronSource, and the listener callbacks forward events to native methods while holding
 * Moai.sAkuLock.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class MoaiSupersonic implements RewardedVideoListener, OfferwallListener
{
	/**
	 * Activity used for the lifecycle relays, the advertiser-id lookup and SDK init; it stays null
	 * until onCreate runs, so those calls depend on onCreate coming first.
	 */
	private static Activity sActivity = null;
	/**
	 * Singleton created by onCreate; init dereferences it, so calling init before onCreate throws
	 * a NullPointerException.
	 */
	private static MoaiSupersonic instance = null;

	public MoaiSupersonic() {
		MoaiLog.i("########### MoaiSupersonic: constructor!!!!");
	}

	public static void onCreate(Activity activity)
	{
		MoaiLog.i("########### MoaiSupersonic: onCreate");
		sActivity = activity;
		instance = new MoaiSupersonic(); 

		IntegrationHelper.validateIntegration(sActivity);
	}

	public static void onPause()
	{
		MoaiLog.i("MoaiSupersonic: onPause");
		IronSource.onPause(sActivity);
	}

	public static void onResume()
	{
		MoaiLog.i("MoaiSupersonic: onResume");
		IronSource.onResume(sActivity);
	}

	public static void init(String SDKKey) {

		MoaiLog.i("MoaiSupersonic INITIALIZING with SDK Key: " +  SDKKey);
		
		//init the IronSource SDK
		instance.startIronSourceInitTask(SDKKey);
	}
	
	//MoaiSupersonic -- RV
	public static boolean isRewardedVideoAvailable()
	{
		MoaiLog.i("Ironsource isRewardedVideoAvailable: ");
		return IronSource.isRewardedVideoAvailable();
	}
	
	public static boolean isRewardedVideoPlacementCapped(String placementName) 
	{
		// The cap check is called twice, once for the log text and once for the return value, so
		// the logged result and the returned result come from separate SDK calls.
		MoaiLog.i("Ironsource isRewardedVideoPlacementCapped: " + placementName + " : " + (IronSource.isRewardedVideoPlacementCapped(placementName) ? "true" : "false"));
		return IronSource.isRewardedVideoPlacementCapped(placementName);
	}
	
	public static void showRewardedVideo(String placementName)
	{
		MoaiLog.i("Ironsource showRewardedVideo: " + placementName);
		// The request is shown only when a video is ready; otherwise it is dropped with no log of
		// the failure and no callback to native code.
		if (IronSource.isRewardedVideoAvailable())
		{
			IronSource.showRewardedVideo(placementName);
		}		
	}
	
	//MoaiSupersonic OW
	public static void showOfferwall() 
	{
		IronSource.showOfferwall();
	}
	
	public static void getOfferwallCredits()
	{
		IronSource.getOfferwallCredits();
	}

    /**
     * Substituted as the user id when the advertiser-id lookup returns null or an empty string.
     */
    private final String FALLBACK_USER_ID = "userId";

    private void startIronSourceInitTask(final String appKey) {
    	
    	MoaiLog.i("startIronSourceInitTask");
    	
        // The advertiser-id lookup runs in doInBackground off the UI thread, and onPostExecute
        // then continues on the UI thread, so the SDK is initialised only after the lookup has
        // finished.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(sActivity);
            }

            @Override
            protected void onPostExecute(String userId) {
                if (TextUtils.isEmpty(userId))
                {
                    userId = FALLBACK_USER_ID;
                }

                initIronSource(appKey, userId);
            }
        };

        asyncTask.execute();
    }

    private void initIronSource(String appKey, String userId) {
    	MoaiLog.i("initIronSource. app key:" + appKey + ", userId: " + userId);

    	// instance and this are the same object here, because this method is only reached through
    	// instance, so one object receives both rewarded video and offerwall events.
    	IronSource.setRewardedVideoListener(instance);
        IronSource.setOfferwallListener(this);
        
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        
        // The user id and the listener and config setup above are all applied before
        // IronSource.init is called.
        IronSource.setUserId(userId);
        
        IronSource.init(sActivity, appKey);
    }
	
	@Override
	public void onRewardedVideoAdOpened() {
		MoaiLog.i("onRewardedVideoAdOpened");		
	}

	@Override
	public void onRewardedVideoAdClosed() {
		MoaiLog.i("onRewardedVideoAdClosed");	
		
    	// Every native callback in this class is made while holding Moai.sAkuLock, so it does not
    	// run at the same time as other code that holds that lock.
    	synchronized(Moai.sAkuLock) {	
    		MOAISupersonicRVClosed();
    	}
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		MoaiLog.i("onRewardedVideoAvailabilityChanged " + available);	

    	synchronized(Moai.sAkuLock) {	
    		MOAISupersonicOnRewardedVideoAvailabilityChanged(available);
    	}
	}

	@Override
	public void onRewardedVideoAdStarted() {
		MoaiLog.i("onRewardedVideoAdStarted");		
	}

	@Override
	public void onRewardedVideoAdEnded() {
		MoaiLog.i("onRewardedVideoAdEnded");		
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		MoaiLog.i("onRewardedVideoAdRewarded " + placement);
    	synchronized(Moai.sAkuLock) {	
    		MOAISupersonicGrantAdReward();
    	}
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError e) {
		MoaiLog.i("onRewardedVideoAdShowFailed " + e);			
	}

	@Override
	public void onOfferwallAvailable(boolean isAvailable) {
		
		
	}

	@Override
	public void onOfferwallOpened() {
		
		
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError e) {
		
	}

	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		// Only the running total is forwarded to native code; the per-event credits and the
		// totalCreditsFlag argument are not used.
		MoaiLog.e("onOfferwallAdCredited " + totalCredits);
		synchronized(Moai.sAkuLock) {	
    		MOAISupersonicOWCredits(totalCredits);
    	}
		// Returns true to report the credit event to the SDK as handled.
		return true;
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError e) {
		MoaiLog.e("onGetOfferwallCreditsFailed " + e.toString());
	}

	@Override
	public void onOfferwallClosed() {
    	synchronized(Moai.sAkuLock) {	
    		MOAISupersonicOWClosed();
    	}
	}
	
	/**
	 * These are implemented in native code and are called only from the listener callbacks above,
	 * each under the engine lock.
	 */
	protected static native void    MOAISupersonicOnRewardedVideoAvailabilityChanged(boolean canShow);
	protected static native void    MOAISupersonicGrantAdReward();
	protected static native void    MOAISupersonicRVClosed();
	protected static native void    MOAISupersonicOWCredits(int totalCredits);
	protected static native void    MOAISupersonicOWClosed();
}
