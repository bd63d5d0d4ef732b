/*
 * Drives Facebook login, publishing and the stored session through EngineActivity under
 * Robolectric. Login must start a com.facebook activity, and a cancelled result must reach the
 * game as nativeFbDidNotLogin. Publishing while logged out is only logged, and a saved token
 * counts as logged in only while it is unexpired.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	@Test
	public void loginStartsFacebooksLoginScreenWhoseCancelReachesTheGame()
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		EngineActivity.fbLogin();
		shadowOf( Looper.getMainLooper() ).idle();
		
		// The next started activity is the login screen; its intent is handed back below with a
		// cancel result.
		Intent login= shadowOf( activity ).getNextStartedActivity();
		assertNotNull( login );
		assertTrue( login.getComponent().getClassName().startsWith( "com.facebook." ) );
		assertFalse( EngineActivity.fbIsLoggedIn() );
		
		int mark= GameCalls.mark();
		shadowOf( activity ).receiveResult( login, Activity.RESULT_CANCELED, null );
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( GameCalls.since( mark ).contains( "nativeFbDidNotLogin()" ) );
		assertFalse( EngineActivity.fbIsLoggedIn() );
	}
	
	@Test
	public void aStoredTokenMeansLoggedInUntilItExpiresAndPublishingLoggedOutSendsNothing()
	{
		EngineActivity first= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		EngineActivity.fbPublish( "caption", "description", "name", "http://example.com" );
		shadowOf( Looper.getMainLooper() ).idle();
		// The handler was asked, and sent no request: nothing is published
		boolean asked= false;
		// The publish request shows only as a log line under the JAVA tag, so the logs are scanned
		// for it.
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "JAVA" ) )
		{
			asked|= item.msg.equals( "Facebook.publish()" );
		}
		assertTrue( asked );
		assertNull( ShadowToast.getTextOfLatestToast() );
		
		// First a token that expired a second ago, then one lasting an hour; each freshly set up
		// activity should read it, giving false, then true.
		for( long expiresIn : new long[]{ -1000L, 3600000L } )
		{
			// commit writes at once, before the next activity is built and reads these same
			// activity preferences.
			first.getPreferences( Context.MODE_PRIVATE ).edit()
				.putString( "access_token", "token" )
				.putLong( "access_expires", System.currentTimeMillis() + expiresIn )
				.commit();
			Robolectric.buildActivity( EngineActivity.class ).setup();
			assertEquals( expiresIn > 0, EngineActivity.fbIsLoggedIn() );
		}
	}
}
