// Stand-in for the Google Mobile Ads SDK (not served here): see MobileAds.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdFailedToLoad( int errorCode ) {}
	
	public void onAdOpened() {}
	
	public void onAdClosed() {}
}
