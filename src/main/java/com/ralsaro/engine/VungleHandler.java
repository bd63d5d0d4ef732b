/*
 * Runs ads from the Vungle SDK singleton, which caches one kind of ad that serves both the
 * interstitial and the rewarded entry points. Each show method sets mShowingInterstitial. The
 * listener uses that flag to route each SDK event to EngineActivity's interstitial or rewarded
 * callbacks.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleHandler {

	final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * Set when the SDK reports a cached ad and cleared when an ad ends.
	 */
	private boolean mIsCachedAvailable = false;
	// Vungle plays one kind of ad: this tells which entry point started the one playing.
	private boolean mShowingInterstitial = false;
	
	private final EventListener vungleListener = new EventListener() {

		@Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			if(isCompletedView)
			{
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=true");
				// Only a fully watched rewarded play earns the reward.
				if(!mShowingInterstitial)
					EngineActivity.videoAdShown();
			}
			else
			{
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=false");
			}
    		return;
        }

        @Override
        public void onAdStart() {
        	if(mShowingInterstitial)
        		EngineActivity.adInterstitialSucceeded();
        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        	mIsCachedAvailable = false;
        	if(mShowingInterstitial)
        		EngineActivity.adInterstitialDismissed();
        }

        @Override
        public void onCachedAdAvailable() {
        	EngineActivity.videoAdCached();
        	mIsCachedAvailable = true;
        }

        @Override
        public void onAdUnavailable(String reason) {
        	// An unavailable ad is reported only for the interstitial; the rewarded entry point
        	// gets no callback.
        	if(mShowingInterstitial)
        		EngineActivity.adInterstitialFailed();
        }
    };
	
	public VungleHandler(Activity activity, String appId, String sdkId, String password, boolean observerOn)
	{
		super();
		
		vunglePub.init(activity, appId);
		vunglePub.setEventListener(vungleListener);

	}
	
	public void onPause()
	{
		vunglePub.onPause();
	}
	
	public void onResume()
	{
		vunglePub.onResume();
	}
	
	public void onDestroy()
	{
		vunglePub.clearEventListeners();
	}
	
	public boolean isInterstitialAvailable()
	{
		// Asks the SDK directly rather than reading the cached flag.
		return vunglePub.isCachedAdAvailable();
	}
	
	public void showInterstitial()
	{
		mShowingInterstitial = true;
		vunglePub.playAd();
	}
	
	public void showRewardedVideo()
	{
		mShowingInterstitial = false;
		vunglePub.playAd();
	}
	
	public boolean isRewardedVideoAvailable()
	{
		if(!mIsCachedAvailable) {
			mIsCachedAvailable = vunglePub.isCachedAdAvailable();
			// Polling the SDK can find an ad the listener has not reported yet, so the game is
			// told here through nativeAdVideoCached.
			if(mIsCachedAvailable)
				EngineActivity.nativeAdVideoCached();
		}
		return mIsCachedAvailable;
	}
	
	public void updateConsentStatus(boolean consent)
	{
		vunglePub.updateConsentStatus(consent ? VunglePub.Consent.OPTED_IN : VunglePub.Consent.OPTED_OUT);
	}
}
