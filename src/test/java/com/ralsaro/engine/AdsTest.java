/*
 * Exercises each ad handler and the consent handler under Robolectric through EngineActivity's
 * static entry points, checking which ad calls reach the game and in what order. setUp builds the
 * activity, clears the shown-reward state and marks the current end of the game-call log. adCalls
 * runs the main looper's posted jobs and returns only the nativeAd calls made since the last look.
 * The SDK classes' failNextLoad, lastRequest and committed fields let a test force a failed load
 * or inspect what was sent.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private EngineActivity mActivity;
	private int mMark;
	
	@Before
	public void setUp()
	{
		mActivity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		// WasAdShown must start false in every test, since the interstitial steps assert that it
		// stays false.
		EngineActivity.resetVideoAdShown();
		mMark= GameCalls.mark();
	}
	
	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	/** The ad calls that reached the game since the last look, once the posted jobs have run. */
	private List<String> adCalls()
	{
		idle();
		List<String> calls= new ArrayList<String>( GameCalls.since( mMark ) );
		// The mark moves past every call seen, including those filtered out below, so no call is
		// reported twice.
		mMark+= calls.size();
		calls.removeIf( c -> !c.startsWith( "nativeAd" ) );
		return calls;
	}
	
	private static AdView findBanner( View view )
	{
		if( view instanceof AdView )
			return (AdView) view;
		// Searches the view tree depth-first and returns the first AdView found, or null when
		// there is none.
		for( int i= 0; view instanceof ViewGroup && i<((ViewGroup) view).getChildCount(); i++ )
		{
			AdView banner= findBanner( ((ViewGroup) view).getChildAt( i ) );
			if( banner!=null )
				return banner;
		}
		return null;
	}
	
	@Test
	public void admobShowsInterstitialRewardedVideoAndBanner()
	{
		EngineActivity.InitAdmob( "app", "interstitial", "rewarded", true );
		assertTrue( EngineActivity.Admob_isInterstitialAvailable() );
		assertTrue( EngineActivity.Admob_isRewardedVideoAvailable() );
		EngineActivity.Admob_showInterstitial();
		// The cached call comes from the rewarded ad loaded at start. Opening and closing the
		// interstitial give succeeded and dismissed.
		assertEquals( Arrays.asList( "nativeAdVideoCached()", "nativeAdSucceeded()", "nativeAdDismissed()" ), adCalls() );
		assertFalse( EngineActivity.WasAdShown() );
		// Available again because closing the interstitial started the next load.
		assertTrue( EngineActivity.Admob_isInterstitialAvailable() );
		EngineActivity.Admob_showRewardedVideo();
		// The reward does not appear among the nativeAd calls; only the rewarded reload's cache
		// call does, and WasAdShown records the reward.
		assertEquals( Arrays.asList( "nativeAdVideoCached()" ), adCalls() );
		assertTrue( EngineActivity.WasAdShown() );
		
		EngineActivity.Admob_showBanner( EngineActivity.AdPosition.Bottom.ordinal() );
		idle();
		AdView banner= findBanner( mActivity.getWindow().getDecorView() );
		// The banner takes the activity's ad size, which is 320 by 50 here.
		assertEquals( 320, banner.getAdSize().getWidth() );
		assertEquals( 50, banner.getAdSize().getHeight() );
		assertEquals( RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule( RelativeLayout.ALIGN_PARENT_BOTTOM ) );
		EngineActivity.Admob_hideBanner();
		idle();
		assertEquals( View.GONE, banner.getVisibility() );
	}
	
	@Test
	public void unityAdsShowsInterstitialAndRewardedVideo()
	{
		EngineActivity.InitUnityAds( "test", "game", "video", "rewardedVideo", true );
		assertTrue( EngineActivity.UnityAds_isInitialized() );
		assertTrue( EngineActivity.UnityAds_isInterstitialAvailable() );
		assertTrue( EngineActivity.UnityAds_isRewardedVideoAvailable() );
		EngineActivity.UnityAds_showInterstitial();
		assertEquals( Arrays.asList( "nativeAdVideoCached()", "nativeAdSucceeded()", "nativeAdDismissed()" ), adCalls() );
		assertFalse( EngineActivity.WasAdShown() );
		assertTrue( EngineActivity.UnityAds_isInterstitialAvailable() );
		EngineActivity.UnityAds_showRewardedVideo();
		assertEquals( Arrays.asList( "nativeAdVideoCached()" ), adCalls() );
		assertTrue( EngineActivity.WasAdShown() );
	}
	
	@Test
	public void vungleShowsInterstitialAndRewardedVideo()
	{
		EngineActivity.InitVungle( "app", "sdk", "password", false );
		// Init alone reports a cached ad through the listener.
		assertEquals( Arrays.asList( "nativeAdVideoCached()" ), adCalls() );
		assertTrue( EngineActivity.Vungle_isInterstitialAvailable() );
		EngineActivity.Vungle_showInterstitial();
		// The cache call after dismissal is the SDK caching the next ad, which also sets
		// mIsCachedAvailable again for the rewarded check.
		assertEquals( Arrays.asList( "nativeAdSucceeded()", "nativeAdDismissed()", "nativeAdVideoCached()" ), adCalls() );
		assertFalse( EngineActivity.WasAdShown() );
		assertTrue( EngineActivity.Vungle_isRewardedVideoAvailable() );
		EngineActivity.Vungle_showRewardedVideo();
		assertEquals( Arrays.asList( "nativeAdVideoCached()" ), adCalls() );
		assertTrue( EngineActivity.WasAdShown() );
	}
	
	@Test
	public void failedLoadsReachTheGame()
	{
		MobileAds.failNextLoad= true;
		EngineActivity.InitAdmob( "app", "interstitial", "rewarded", true );
		assertFalse( EngineActivity.Admob_isInterstitialAvailable() );
		// Only the first load fails. The interstitial is requested first, so it fails while the
		// rewarded video still loads.
		assertEquals( Arrays.asList( "nativeAdFailed()", "nativeAdVideoCached()" ), adCalls() );
		
		UnityAds.failNextLoad= true;
		EngineActivity.InitUnityAds( "test", "game", "video", "rewardedVideo", true );
		assertFalse( EngineActivity.UnityAds_isInterstitialAvailable() );
		assertEquals( Arrays.asList( "nativeAdFailed()", "nativeAdVideoCached()" ), adCalls() );
		
		VunglePub.failNextLoad= true;
		EngineActivity.InitVungle( "app", "sdk", "password", false );
		EngineActivity.Vungle_showInterstitial();
		// With its load failed, Vungle sends no cache call at init, and the interstitial show
		// reports the unavailable ad.
		assertEquals( Arrays.asList( "nativeAdFailed()" ), adCalls() );
	}
	
	@Test
	public void withheldConsentMakesTheNextRequestsNonPersonalised()
	{
		EngineActivity.InitAdmob( "app", "interstitial", "rewarded", true );
		// With consent not yet updated, the request carries no AdMob extras bundle.
		assertNull( MobileAds.lastRequest.getNetworkExtrasBundle( AdMobAdapter.class ) );
		EngineActivity.Admob_UpdateConsentStatus( false );
		EngineActivity.Admob_cacheInterstitial();
		idle();
		// The withdrawal applies only from the next request, which is why the interstitial is
		// cached again before checking.
		assertEquals( "1", MobileAds.lastRequest.getNetworkExtrasBundle( AdMobAdapter.class ).getString( "npa" ) );
		
		EngineActivity.InitUnityAds( "test", "game", "video", "rewardedVideo", true );
		EngineActivity.UnityAds_UpdateConsentStatus( false );
		assertEquals( Boolean.FALSE, MetaData.committed.get( "gdpr.consent" ) );
		
		EngineActivity.InitVungle( "app", "sdk", "password", false );
		EngineActivity.Vungle_UpdateConsentStatus( false );
		assertEquals( VunglePub.Consent.OPTED_OUT, VunglePub.getInstance().getConsentStatus() );
	}
	
	@Test
	public void consentFormShowsOnlyWhenAskedAndConsentIsStillRequired()
	{
		EngineActivity.InitAdsConsent();
		idle();
		// With the default locale the status is neither REQUIRED nor OBTAINED.
		assertFalse( EngineActivity.AdsConsent_isSubject() );
		
		Locale locale= Locale.getDefault();
		// A German locale puts the user in a region where consent is required.
		Locale.setDefault( Locale.GERMANY );
		try
		{
			EngineActivity.InitAdsConsent();
			idle();
			assertTrue( EngineActivity.AdsConsent_isSubject() );
			int shown= ShadowDialog.getShownDialogs().size();
			EngineActivity.AdsConsent_loadForm( false );
			idle();
			// loadForm(false) loads the form but shows no dialog.
			assertEquals( shown, ShadowDialog.getShownDialogs().size() );
			EngineActivity.AdsConsent_loadForm( true );
			idle();
			assertEquals( shown+1, ShadowDialog.getShownDialogs().size() );
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
			idle();
			EngineActivity.AdsConsent_loadForm( true );
			idle();
			// After the form is answered the status is OBTAINED, so isSubject stays true while
			// loadForm(true) no longer shows the form.
			assertEquals( shown+1, ShadowDialog.getShownDialogs().size() );
			assertTrue( EngineActivity.AdsConsent_isSubject() );
		}
		finally
		{
			// The default locale is restored even when an assertion fails, so later tests see the
			// original locale.
			Locale.setDefault( locale );
		}
	}
}
