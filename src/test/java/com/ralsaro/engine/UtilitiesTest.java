/*
 * Covers EngineActivity's static helpers for dialogs, toasts, vibration, outgoing intents, device
 * info, network type and HTTP downloads. The dialog tests press buttons on the newest AlertDialog
 * and idle the main looper so the click's work runs. The download test serves a page from a local
 * HttpServer, then points at a port that was just freed, so the fetch fails.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	private static void click( int button )
	{
		// Clicks go to the latest dialog, so each displayExitDialog must be shown and idled before
		// its click.
		ShadowAlertDialog.getLatestAlertDialog().getButton( button ).performClick();
		idle();
	}
	
	@Test
	public void onlyYesInTheExitDialogEndsTheApp()
	{
		ActivityController<EngineActivity> controller= Robolectric.buildActivity( EngineActivity.class ).setup();
		try
		{
			EngineActivity.displayExitDialog();
			idle();
			click( DialogInterface.BUTTON_NEGATIVE );
			assertFalse( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
			// The negative button only dismisses the dialog; the activity keeps running.
			assertFalse( controller.get().isFinishing() );
			
			EngineActivity.displayExitDialog();
			idle();
			click( DialogInterface.BUTTON_POSITIVE );
			assertTrue( controller.get().isFinishing() );
			controller.pause().stop().destroy();
			// After the positive button and a full teardown, the activity has killed its own
			// process.
			assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
		}
		finally
		{
			// sExited is static and would carry into later tests, so it is reset here even if an
			// assert fails.
			EngineActivity.sExited= false;
		}
	}
	
	@Test
	public void messagesDialogsAndVibration()
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		EngineActivity.showErrorMessage( "no save" );
		EngineActivity.alertSmallResolution();
		EngineActivity.vibrate();
		idle();
		// showErrorMessage prefixes the text with "error: ".
		assertEquals( "error: no save", ShadowToast.getTextOfLatestToast() );
		AlertDialog dialog= ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( "Small Resolution", shadowOf( dialog ).getTitle() );
		// vibrate asks for 500 milliseconds.
		assertEquals( 500, shadowOf( (Vibrator) activity.getSystemService( Context.VIBRATOR_SERVICE ) ).getMilliseconds() );
	}
	
	@Test
	public void linksMailAndTweetsStartTheirActivities()
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		EngineActivity.openURL( "example.com/feed" );
		EngineActivity.openURL( "https://example.com/feed" );
		EngineActivity.sendMail( "Hi", "Play with me" );
		EngineActivity.sendTweet( "I fed a monster" );
		idle();
		// The newest started comes first
		Intent tweet= shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_SEND, tweet.getAction() );
		assertEquals( "text/plain", tweet.getType() );
		assertEquals( "I fed a monster", tweet.getStringExtra( Intent.EXTRA_TEXT ) );
		Intent mail= shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_SEND, mail.getAction() );
		assertEquals( "Hi", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "Play with me", mail.getStringExtra( Intent.EXTRA_TEXT ) );
		// The https URL opens an activity on its data exactly as given.
		assertEquals( "https://example.com/feed", shadowOf( activity ).getNextStartedActivity().getDataString() );
		Intent view= shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, view.getAction() );
		assertEquals( "http://example.com/feed", view.getDataString() );
	}
	
	@Test
	public void countryAndVersionComeFromTheDevice()
	{
		RuntimeEnvironment.setQualifiers( "fr-rCA" );
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		// The country comes from the locale's region, CA in fr-rCA, not from its language.
		assertEquals( "CA", EngineActivity.Static_GetCountryCode() );
		// 1.0 would read as the fallbacks 1 and 0 too, so a name that only parsing gives
		shadowOf( activity.getPackageManager() ).getInternalMutablePackageInfo( activity.getPackageName() ).versionName= "2.15";
		// 2.15 splits at the dot into 2 before it and 15 after it.
		assertEquals( 2, EngineActivity.getMajorVersion() );
		assertEquals( 15, EngineActivity.getMinorVersion() );
	}
	
	@Test
	public void mobileNetAndPageDownloads() throws Exception
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		ConnectivityManager cm= (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		for( int type : new int[]{ ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE } )
		{
			// WiFi, then mobile: only the mobile type counts as a mobile net.
			shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( DetailedState.CONNECTED, type, 0, true, State.CONNECTED ) );
			assertEquals( type==ConnectivityManager.TYPE_MOBILE, EngineActivity.isOnMobileNet() );
		}
		shadowOf( cm ).setActiveNetworkInfo( null );
		// With no active network, the answer is false rather than an exception.
		assertFalse( EngineActivity.isOnMobileNet() );
		
		byte[] page= "<html>monsters</html>".getBytes( "UTF-8" );
		// Port 0 lets the system pick a free port, which getAddress reads back below.
		HttpServer server= HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange -> {
			exchange.sendResponseHeaders( 200, page.length );
			exchange.getResponseBody().write( page );
			exchange.close();
		} );
		server.start();
		try
		{
			EngineActivity.ByteData data= EngineActivity.urlToBuffer( "http://127.0.0.1:" + server.getAddress().getPort() + "/page", 2000 );
			// The whole body comes back, and length matches its byte count.
			assertArrayEquals( page, data.data );
			assertEquals( page.length, data.length );
		}
		finally
		{
			server.stop( 0 );
		}
		
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// fetch below is refused.
		ServerSocket free= new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() );
		int port= free.getLocalPort();
		free.close();
		// A failed download gives a ByteData of length 0 instead of throwing.
		assertEquals( 0, EngineActivity.urlToBuffer( "http://127.0.0.1:" + port + "/", 2000 ).length );
	}
}
