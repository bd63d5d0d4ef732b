// Stand-in for the Google Mobile Ads SDK (not served here): see com.google.android.gms.ads.MobileAds.
// A rewarded ad is shown once; a new one is made for the next load.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd
{
	private boolean mLoaded= false;
	
	public RewardedAd( Context context, String adUnitId ) {}
	
	public void loadAd( AdRequest request, RewardedAdLoadCallback callback )
	{
		MobileAds.lastRequest= request;
		mLoaded= !MobileAds.failNextLoad;
		MobileAds.failNextLoad= false;
		if( mLoaded )
			callback.onRewardedAdLoaded();
		else
			callback.onRewardedAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
	}
	
	public boolean isLoaded()
	{
		return mLoaded;
	}
	
	public void show( Activity activity, RewardedAdCallback callback )
	{
		if( !mLoaded )
			return;
		mLoaded= false;
		callback.onUserEarnedReward( new RewardItem() {} );
		callback.onRewardedAdClosed();
	}
}
