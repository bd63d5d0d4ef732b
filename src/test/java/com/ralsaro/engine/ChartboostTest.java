/*
 * Checks that showing an interstitial reports success, then dismissal, to the game, and that the
 * dismissal caches a new ad. adCallsSince runs the main looper first and keeps only ad callbacks.
 * A forced load failure adds a failure callback and leaves no ad available.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostTest
{
	private static List<String> adCallsSince( int mark )
	{
		// Ad callbacks arrive as jobs posted to the main thread; without idling, the list would be
		// read before they run.
		shadowOf( Looper.getMainLooper() ).idle();
		List<String> calls= new ArrayList<String>( GameCalls.since( mark ) );
		// Keeps only names starting with nativeAd, so other calls logged meanwhile cannot break
		// the exact-list asserts.
		calls.removeIf( c -> !c.startsWith( "nativeAd" ) );
		return calls;
	}
	
	@Test
	public void interstitialShowsThenIsDismissedAndCachedAgain()
	{
		Robolectric.buildActivity( EngineActivity.class ).setup();
		EngineActivity.InitChartboost( "app", "signature", false );
		assertTrue( EngineActivity.CB_isInterstitialAvailable() );
		
		int mark= GameCalls.mark();
		EngineActivity.CB_showInterstitial();
		assertEquals( Arrays.asList( "nativeAdSucceeded()", "nativeAdDismissed()" ), adCallsSince( mark ) );
		assertTrue( EngineActivity.CB_isInterstitialAvailable() );
		
		// The cache after this dismissal fails.
		Chartboost.failNextLoad= true;
		mark= GameCalls.mark();
		EngineActivity.CB_showInterstitial();
		assertEquals( Arrays.asList( "nativeAdSucceeded()", "nativeAdFailed()", "nativeAdDismissed()" ), adCallsSince( mark ) );
		assertFalse( EngineActivity.CB_isInterstitialAvailable() );
	}
}
