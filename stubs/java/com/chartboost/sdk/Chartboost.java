// Stand-in for the Chartboost SDK (not served here): interstitials cache at once; showing one plays it and
// dismisses it at once, leaving none cached. A test's own failNextLoad= true makes the next caching fail.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public class Chartboost
{
	public interface CBAgeGateConfirmation {}
	
	private static final String DEFAULT_LOCATION= "Default";
	public static boolean failNextLoad= false;
	private static final Chartboost sInstance= new Chartboost();
	private ChartboostDelegate mDelegate;
	private final HashSet<String> mCached= new HashSet<String>();
	
	public static Chartboost sharedChartboost()
	{
		return sInstance;
	}
	
	public void onCreate( Activity activity, String appId, String appSignature, ChartboostDelegate delegate )
	{
		mDelegate= delegate;
		mCached.clear();
	}
	
	public void startSession() {}
	
	public void onStart( Activity activity ) {}
	
	public void onStop( Activity activity ) {}
	
	public void onDestroy( Activity activity )
	{
		mDelegate= null;
	}
	
	public boolean onBackPressed()
	{
		return false; // no impression stays on screen to close
	}
	
	public void cacheInterstitial()
	{
		cacheInterstitial( DEFAULT_LOCATION );
	}
	
	public void cacheInterstitial( String location )
	{
		if( !mDelegate.shouldRequestInterstitial( location ) )
			return;
		if( failNextLoad )
		{
			failNextLoad= false;
			mDelegate.didFailToLoadInterstitial( location, CBError.CBImpressionError.NO_AD_FOUND );
			return;
		}
		mCached.add( location );
		mDelegate.didCacheInterstitial( location );
	}
	
	public boolean hasCachedInterstitial()
	{
		return mCached.contains( DEFAULT_LOCATION );
	}
	
	public void showInterstitial()
	{
		if( !mCached.contains( DEFAULT_LOCATION ) )
		{
			mDelegate.didFailToLoadInterstitial( DEFAULT_LOCATION, CBError.CBImpressionError.NO_AD_FOUND );
			return;
		}
		if( !mDelegate.shouldDisplayInterstitial( DEFAULT_LOCATION ) )
			return;
		mCached.remove( DEFAULT_LOCATION );
		mDelegate.didShowInterstitial( DEFAULT_LOCATION );
		mDelegate.didDismissInterstitial( DEFAULT_LOCATION );
	}
}
