// Stand-in for the Chartboost SDK (not served here): see Chartboost.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate
{
	boolean shouldDisplayLoadingViewForMoreApps();
	boolean shouldRequestInterstitial( String location );
	boolean shouldDisplayInterstitial( String location );
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
	void didFailToLoadInterstitial( String location, CBError.CBImpressionError error );
	void didFailToLoadMoreApps( CBError.CBImpressionError error );
	void didFailToRecordClick( String uri, CBError.CBClickError error );
	boolean shouldPauseClickForConfirmation( Chartboost.CBAgeGateConfirmation confirmation );
	void didCacheInterstitial( String location );
	void didCacheMoreApps();
	void didDismissInterstitial( String location );
	void didDismissMoreApps();
	void didCloseInterstitial( String location );
	void didClickInterstitial( String location );
	void didCloseMoreApps();
	void didClickMoreApps();
	void didShowInterstitial( String location );
	void didShowMoreApps();
}
