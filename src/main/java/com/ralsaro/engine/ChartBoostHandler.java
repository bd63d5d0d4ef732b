/*
 * Wraps the shared Chartboost instance for interstitial ads and reports display events to
 * EngineActivity. The constructor configures the instance with the app id, the signature and the
 * delegate, then starts a session. The lifecycle methods forward to the instance, and onStart also
 * caches an interstitial. The delegate allows every request and display, tells the engine about
 * show, load failure, close and dismiss, and caches again after a dismiss.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoostHandler {
	
	private Chartboost cb;
	
	/**
	 * Every permission callback returns true except the age-gate pause, so loads and displays are
	 * not held back.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			EngineActivity.adInterstitialFailed();
		}

		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
			
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			
		}
		@Override
		public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation conf) {
			return false;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
		}

		@Override
		public void didCacheMoreApps() {
			
		}

		@Override
		public void didDismissInterstitial(String location) {
			// Caches again for the same location so that a later show can find an ad ready.
			cb.cacheInterstitial(location);
			EngineActivity.adInterstitialDismissed();
		}

		@Override
		public void didDismissMoreApps() {
			
		}

		@Override
		public void didCloseInterstitial(String location) {
			EngineActivity.adInterstitialDismissed();
		}

		@Override
		public void didClickInterstitial(String location) {
			
		}

		@Override
		public void didCloseMoreApps() {
			
		}

		@Override
		public void didClickMoreApps() {
			
		}

		@Override
		public void didShowInterstitial(String location) {
			EngineActivity.adInterstitialSucceeded();
		}

		@Override
		public void didShowMoreApps() {
			
		}
	};

	public ChartBoostHandler(Activity act, String chartboostAppId, String chartboostAppSignature)
	{
		cb = Chartboost.sharedChartboost();
		cb.onCreate(act, 
		        chartboostAppId, 
		        chartboostAppSignature, 
		        chartBoostDelegate);
		cb.startSession();
	}
	
	protected void onStart()
	{
		cb.onStart(EngineActivity.getInstance());
		cacheInterstitial();
	}
	
	protected void onStop()
	{
		cb.onStop(EngineActivity.getInstance());
	}
	
	protected void onDestroy()
	{
		cb.onDestroy(EngineActivity.getInstance());
	}
	
	public boolean onBackPressed()
	{
		return cb.onBackPressed();
	}
	
	public void showInterstitial()
	{
		Log.i("CHARTBOOST", "Show Interstitial");
		// The outcome reaches the engine only through the delegate callbacks above.
		cb.showInterstitial();
	}
	
	public boolean isInterstitialAvailable()
	{
		return cb.hasCachedInterstitial();
	}
	
	public void cacheInterstitial()
	{
		// A cache is requested only while none is held, so calling this from onStart and elsewhere
		// asks for at most one load at a time.
		if(!cb.hasCachedInterstitial())
			cb.cacheInterstitial();
	}
}
