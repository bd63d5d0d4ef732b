/*
 * Runs Unity Ads with two placements, an interstitial video and a rewarded video. The constructor
 * starts the SDK and loads both placements. The load listener marks a placement ready, each show
 * clears its mark, and the show listener loads the placement again when it completes. Interstitial
 * events, and the rewarded video's cache and reward events, go to the game through EngineActivity.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsHandler
{
	private Activity mActivity;
	private String mVideoId;
	private String mRewardedVideoId;
	/**
	 * Set by the load listener and cleared when the placement is shown.
	 */
	private boolean mVideoLoaded= false;
	private boolean mRewardedVideoLoaded= false;
	
	private final IUnityAdsLoadListener mLoadListener= new IUnityAdsLoadListener()
	{
		@Override
		public void onUnityAdsAdLoaded( String placementId )
		{
			// Any placement other than the interstitial counts as the rewarded video.
			if( placementId.equals( mVideoId ) )
			{
				mVideoLoaded= true;
			}
			else
			{
				mRewardedVideoLoaded= true;
				EngineActivity.videoAdCached();
			}
		}
		
		@Override
		public void onUnityAdsFailedToLoad( String placementId, UnityAds.UnityAdsLoadError error, String message )
		{
			Log.e( "UNITY_ADS", placementId + " failed to load: " + message );
			// Only an interstitial failure reaches the game; a rewarded failure is only logged.
			if( placementId.equals( mVideoId ) )
			{
				EngineActivity.adInterstitialFailed();
			}
		}
	};
	
	private final IUnityAdsShowListener mShowListener= new IUnityAdsShowListener()
	{
		@Override
		public void onUnityAdsShowFailure( String placementId, UnityAds.UnityAdsShowError error, String message )
		{
			Log.e( "UNITY_ADS", placementId + " failed to show: " + message );
			if( placementId.equals( mVideoId ) )
			{
				EngineActivity.adInterstitialFailed();
			}
		}
		
		@Override
		public void onUnityAdsShowStart( String placementId )
		{
			if( placementId.equals( mVideoId ) )
			{
				EngineActivity.adInterstitialSucceeded();
			}
		}
		
		@Override
		public void onUnityAdsShowComplete( String placementId, UnityAds.UnityAdsShowCompletionState state )
		{
			// A shown placement is loaded again for the next show.
			UnityAds.load( placementId, mLoadListener );
			if( placementId.equals( mVideoId ) )
			{
				EngineActivity.adInterstitialDismissed();
			}
			else if( state==UnityAds.UnityAdsShowCompletionState.COMPLETED )
			{
				EngineActivity.videoAdShown();
			}
		}
	};
	
	public UnityAdsHandler( Activity activity, String testAdId, String gameId, String videoId, String rewardedVideoId, boolean testMode )
	{
		mActivity= activity;
		mVideoId= videoId;
		mRewardedVideoId= rewardedVideoId;
		UnityAds.initialize( activity, gameId, testMode );
		UnityAds.load( videoId, mLoadListener );
		UnityAds.load( rewardedVideoId, mLoadListener );
	}
	
	public boolean isInitialized()
	{
		return UnityAds.isInitialized();
	}
	
	public boolean isInterstitialAvailable()
	{
		return mVideoLoaded;
	}
	
	public void showInterstitial()
	{
		// Cleared before showing, so isInterstitialAvailable reads false until the reload that
		// follows completion.
		mVideoLoaded= false;
		UnityAds.show( mActivity, mVideoId, mShowListener );
	}
	
	public boolean isRewardedVideoAvailable()
	{
		return mRewardedVideoLoaded;
	}
	
	public void showRewardedVideo()
	{
		mRewardedVideoLoaded= false;
		UnityAds.show( mActivity, mRewardedVideoId, mShowListener );
	}
	
	public void updateConsentStatus( boolean consent )
	{
		MetaData gdprMetaData= new MetaData( mActivity );
		// Unity Ads reads consent from the "gdpr.consent" metadata key once it is committed.
		gdprMetaData.set( "gdpr.consent", consent );
		gdprMetaData.commit();
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{
	}
	
	public void onDestroy()
	{
	}
}
