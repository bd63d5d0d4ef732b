/*
 * Launches EngineActivity on a landscape display and checks startup and teardown as the game sees
 * them: screen sides, the GL view as the first content child, a non-empty cacert.pem in the data
 * directory, and nativeStart, then nativeStop and nativeDestroy in that order.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchSetsUpTheGameAndTellsItOfEachStage()
	{
		// A landscape display: the sides are sorted into portrait anyway
		RuntimeEnvironment.setQualifiers( "w470dp-h320dp-land" );
		int mark= GameCalls.mark();
		ActivityController<EngineActivity> controller= Robolectric.buildActivity( EngineActivity.class ).setup();
		EngineActivity activity= controller.get();
		
		// The display is 470 by 320 dp, yet width gets the smaller side, 320, and height the
		// larger, 470.
		assertEquals( 320, EngineActivity.ScreenWidth );
		assertEquals( 470, EngineActivity.ScreenHeight );
		ViewGroup content= activity.findViewById( android.R.id.content );
		assertTrue( content.getChildAt( 0 ) instanceof GameSurfaceView );
		assertTrue( new File( activity.getApplicationInfo().dataDir, "cacert.pem" ).length() > 0 );
		assertTrue( GameCalls.since( mark ).contains( "nativeStart()" ) );
		
		mark= GameCalls.mark();
		controller.pause().stop().destroy();
		assertEquals( Arrays.asList( "nativeStop()", "nativeDestroy()" ), GameCalls.since( mark ) );
	}
}
