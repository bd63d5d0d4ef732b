// Stand-in for the Google Mobile Ads SDK (not served here): see com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback
{
	public void onRewardedAdLoaded() {}
	
	public void onRewardedAdFailedToLoad( int errorCode ) {}
}
