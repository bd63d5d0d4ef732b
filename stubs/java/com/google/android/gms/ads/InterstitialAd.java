// Stand-in for the Google Mobile Ads SDK (not served here): see MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded= false;
	
	public InterstitialAd( Context context ) {}
	
	public void setAdUnitId( String adUnitId )
	{
		mAdUnitId= adUnitId;
	}
	
	public void setAdListener( AdListener listener )
	{
		mListener= listener;
	}
	
	public void loadAd( AdRequest request )
	{
		MobileAds.lastRequest= request;
		mLoaded= !MobileAds.failNextLoad;
		MobileAds.failNextLoad= false;
		// No listener method runs on success here, while the real ad calls onAdLoaded.
		if( !mLoaded )
			mListener.onAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
	}
	
	public boolean isLoaded()
	{
		return mLoaded;
	}
	
	public void show()
	{
		if( !mLoaded )
			return;
		mLoaded= false;
		mListener.onAdOpened();
		mListener.onAdClosed();
	}
}
