/*
 * Runs the game's AdMob ads: an interstitial, a rewarded video and a banner. The constructor
 * starts the SDK and begins loading one interstitial and one rewarded ad. Each ad is loaded again
 * when it closes, so a fresh one is cached for the next show. Load, show and reward events go back
 * to the game through EngineActivity's static callbacks. Every request comes from newRequest,
 * which reads the consent flag set by updateConsentStatus, so a consent change affects only
 * requests made after it.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHandler
{
	private EngineActivity mActivity;
	private String mInterstitialId;
	private String mRewardedVideoId;
	private InterstitialAd mInterstitial;
	private RewardedAd mRewardedAd;
	/**
	 * Stays null until the first showBanner, which builds, places and loads the banner once.
	 */
	private AdView mBanner= null;
	/**
	 * Starts true, so requests made before any consent update ask for personalised ads.
	 */
	private boolean mPersonalized= true;
	
	public AdmobHandler( EngineActivity activity, Context context, String appId, String testInterstitialId, String testRewardedVideoId, boolean testMode )
	{
		mActivity= activity;
		// The ids passed in as test ids are the ad unit ids used by every load, and the banner
		// reuses mInterstitialId.
		mInterstitialId= testInterstitialId;
		mRewardedVideoId= testRewardedVideoId;
		MobileAds.initialize( context, appId );
		
		mInterstitial= new InterstitialAd( context );
		mInterstitial.setAdUnitId( testInterstitialId );
		mInterstitial.setAdListener( new AdListener()
		{
			@Override
			public void onAdFailedToLoad( int errorCode )
			{
				EngineActivity.adInterstitialFailed();
			}
			
			@Override
			public void onAdOpened()
			{
				EngineActivity.adInterstitialSucceeded();
			}
			
			@Override
			public void onAdClosed()
			{
				// The next interstitial starts loading before the dismissal is reported, so
				// isInterstitialAvailable reads false until that load finishes.
				cacheInterstitial();
				EngineActivity.adInterstitialDismissed();
			}
		} );
		cacheInterstitial();
		cacheRewardedVideo();
	}
	
	// Without consent the request asks AdMob for non-personalised ads.
	private AdRequest newRequest()
	{
		AdRequest.Builder builder= new AdRequest.Builder();
		if( !mPersonalized )
		{
			Bundle extras= new Bundle();
			extras.putString( "npa", "1" );
			builder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
		}
		return builder.build();
	}
	
	public boolean isInterstitialAvailable()
	{
		// False while a load runs and after a failed one. A failure is only reported, and nothing
		// loads again until cacheInterstitial is called.
		return mInterstitial.isLoaded();
	}
	
	public void showInterstitial()
	{
		mInterstitial.show();
	}
	
	public void cacheInterstitial()
	{
		mInterstitial.loadAd( newRequest() );
	}
	
	public boolean isRewardedVideoAvailable()
	{
		return mRewardedAd.isLoaded();
	}
	
	public void showRewardedVideo()
	{
		mRewardedAd.show( mActivity, new RewardedAdCallback()
		{
			@Override
			public void onUserEarnedReward( RewardItem reward )
			{
				// The reward is reported only when the user earns it, so closing early sends
				// nothing to the game.
				EngineActivity.videoAdShown();
			}
			
			@Override
			public void onRewardedAdClosed()
			{
				cacheRewardedVideo();
			}
		} );
	}
	
	public void cacheRewardedVideo()
	{
		// A rewarded ad is shown once: each load takes a new one.
		mRewardedAd= new RewardedAd( mActivity, mRewardedVideoId );
		mRewardedAd.loadAd( newRequest(), new RewardedAdLoadCallback()
		{
			@Override
			public void onRewardedAdLoaded()
			{
				// Only a successful load is reported; a failed rewarded load sends no callback.
				EngineActivity.videoAdCached();
			}
		} );
	}
	
	public void showBanner( int position )
	{
		if( mBanner==null )
		{
			// The game passes no banner unit of its own, so the banner uses the interstitial's unit id.
			mBanner= new AdView( mActivity );
			mBanner.setAdSize( new AdSize( mActivity.getAdWidth(), mActivity.getAdHeight() ) );
			mBanner.setAdUnitId( mInterstitialId );
			RelativeLayout layout= new RelativeLayout( mActivity );
			// A full-screen RelativeLayout is laid over the content so that layout rules can pin
			// the banner to the top or bottom edge.
			mActivity.addContentView( layout, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
			layout.addView( mBanner );
			mBanner.loadAd( newRequest() );
		}
		// position is an EngineActivity.AdPosition ordinal.
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		params.addRule( RelativeLayout.CENTER_HORIZONTAL );
		// Any value other than Bottom's ordinal places the banner at the top.
		params.addRule( position==EngineActivity.AdPosition.Bottom.ordinal() ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP );
		mBanner.setLayoutParams( params );
		mBanner.setVisibility( View.VISIBLE );
	}
	
	public void hideBanner()
	{
		if( mBanner!=null )
		{
			// GONE keeps the view and its loaded ad, so a later showBanner only re-places it and
			// makes it visible.
			mBanner.setVisibility( View.GONE );
		}
	}
	
	public void updateConsentStatus( boolean consent )
	{
		mPersonalized= consent;
	}
	
	public void onPause()
	{
		if( mBanner!=null )
		{
			mBanner.pause();
		}
	}
	
	public void onResume()
	{
		if( mBanner!=null )
		{
			mBanner.resume();
		}
	}
	
	public void onDestroy()
	{
		if( mBanner!=null )
		{
			mBanner.destroy();
		}
	}
}
