// Stand-in for the Unity Ads SDK (not served here): a placement loads at once; showing a loaded placement
// plays it to its end at once, after which it must be loaded again. A test's own failNextLoad= true makes
// the next load fail with NO_FILL.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

public final class UnityAds
{
	public enum UnityAdsLoadError { NO_FILL }
	public enum UnityAdsShowError { NOT_READY }
	public enum UnityAdsShowCompletionState { COMPLETED }
	
	public static boolean failNextLoad= false;
	private static boolean sInitialized= false;
	private static final HashSet<String> sLoaded= new HashSet<String>();
	
	public static void initialize( Context context, String gameId, boolean testMode )
	{
		sInitialized= true;
	}
	
	public static boolean isInitialized()
	{
		return sInitialized;
	}
	
	public static void load( String placementId, IUnityAdsLoadListener listener )
	{
		if( failNextLoad )
		{
			failNextLoad= false;
			listener.onUnityAdsFailedToLoad( placementId, UnityAdsLoadError.NO_FILL, "no fill" );
			return;
		}
		sLoaded.add( placementId );
		listener.onUnityAdsAdLoaded( placementId );
	}
	
	public static void show( Activity activity, String placementId, IUnityAdsShowListener listener )
	{
		if( !sLoaded.remove( placementId ) )
		{
			listener.onUnityAdsShowFailure( placementId, UnityAdsShowError.NOT_READY, "not loaded" );
			return;
		}
		listener.onUnityAdsShowStart( placementId );
		listener.onUnityAdsShowComplete( placementId, UnityAdsShowCompletionState.COMPLETED );
	}
}
