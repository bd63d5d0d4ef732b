/*
 * Exercises Google Play Games through EngineActivity: sign-in, leaderboards, achievements, friends
 * and cloud saves. GoogleSignIn and Games hold static state, which each test resets and then
 * seeds. Each flow starts with initGameCenter, which opens the sign-in screen under request code
 * 9001 when no player is signed in, and signIn answers that screen. Results come back as posted
 * jobs, so each step idles the main looper before the game's calls are read.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class PlayGamesTest
{
	private static final String BOARD= "com.ralsaro.monsterfeeder.highscores";
	private static final String BOARD_ID= "CgkI2aj4soofEAIQEA";
	/**
	 * The request code the activity must use for the sign-in screen; signInScreen fails on any
	 * other.
	 */
	private static final int RC_SIGN_IN= 9001;

	private EngineActivity mActivity;

	@Before
	public void setUp()
	{
		// Static service state is cleared before the activity is built, so it starts with no
		// signed-in player and no scores left from other tests.
		GoogleSignIn.reset();
		Games.reset();
		mActivity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
	}

	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** The sign-in screen the app started last. */
	private Intent signInScreen()
	{
		// Removes the entry it reads, so each call checks a new start; if nothing was started, the
		// next line throws a NullPointerException.
		ShadowActivity.IntentForResult started= shadowOf( mActivity ).getNextStartedActivityForResult();
		assertEquals( RC_SIGN_IN, started.requestCode );
		return started.intent;
	}

	/** Starts Play Games as the game does; nobody is signed in, so the sign-in screen opens. */
	private Intent startGames()
	{
		EngineActivity.initGameCenter();
		idle();
		return signInScreen();
	}

	private void signIn( String id, String name )
	{
		Intent screen= startGames();
		// resultFor builds the data a successful sign-in screen would return for that id and name.
		shadowOf( mActivity ).receiveResult( screen, Activity.RESULT_OK, GoogleSignIn.resultFor( screen, id, name ) );
		idle();
	}

	@Test
	public void signInThroughTheScreenReachesTheGame()
	{
		int mark= GameCalls.mark();
		signIn( "p1", "Player One" );
		assertTrue( GameCalls.since( mark ).contains( "loginDoneCallback(p1, Player One)" ) );
	}

	@Test
	public void cancelledSignInShowsItsMessageAndACallLoggedOutAsksForLogin()
	{
		Intent screen= startGames();
		shadowOf( mActivity ).receiveResult( screen, Activity.RESULT_CANCELED, GoogleSignIn.resultFor( 12501 ) );
		idle();
		assertEquals( "The sign in was cancelled by the user.", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );

		// While logged out, a leaderboard request opens the sign-in screen again, which
		// signInScreen checks.
		EngineActivity.showLeaderboard( BOARD );
		idle();
		signInScreen();
	}

	@Test
	public void reportedScoreLoadsBackIntoTheGameRanked()
	{
		Games.submitScore( new Player( "p3", "Stranger" ), BOARD_ID, 900 );
		signIn( "p1", "Player One" );
		int mark= GameCalls.mark();
		// Reports 500 against the 900 already seeded for p3, so the player ranks 2 and the
		// stranger ranks 1.
		EngineActivity.reportScore( 500, BOARD );
		EngineActivity.updateGCByLeaderboard( BOARD, false );
		idle();
		// The player's own row, then the top scores, then done
		assertEquals( Arrays.asList(
			"updateGCSScoresCallback(" + BOARD + ", p1, Player One, 500, 2)",
			"updateGCSScoresCallback(" + BOARD + ", p3, Stranger, 900, 1)",
			"updateGCSScoresCallback(" + BOARD + ", p1, Player One, 500, 2)",
			"updateGCScoresDoneCallback(" + BOARD + ", false)" ), GameCalls.since( mark ) );
	}

	@Test
	public void achievementKeepsWholeStepsAndUnlocksAtHundred()
	{
		String id= "CgkI2aj4soofEAIQAQ";
		signIn( "p1", "Player One" );
		// 42.9 percent becomes 42 steps, because the fraction is dropped; only 100 unlocks the
		// achievement.
		EngineActivity.reportAchievement( "mf_furmo", 42.9 );
		assertEquals( 42, Games.getSteps( "p1", id ) );
		assertFalse( Games.isUnlocked( "p1", id ) );
		EngineActivity.reportAchievement( "mf_furmo", 100 );
		assertEquals( 100, Games.getSteps( "p1", id ) );
		assertTrue( Games.isUnlocked( "p1", id ) );
	}

	@Test
	public void friendsAndTheirScoresReachTheGame()
	{
		Player two= new Player( "p2", "Two" );
		Games.setFriends( "p1", two );
		Games.submitScore( two, BOARD_ID, 300 );
		Games.submitScore( new Player( "p3", "Stranger" ), BOARD_ID, 900 );
		signIn( "p1", "Player One" );

		int mark= GameCalls.mark();
		EngineActivity.requestGCFriends();
		idle();
		// Each friend gets one callback, then a single done callback follows; p3 is not a friend
		// and is not listed.
		assertEquals( Arrays.asList( "addFriendCallback(p2, Two)", "requestGCFriendsDoneCallback()" ), GameCalls.since( mark ) );

		EngineActivity.reportScore( 500, BOARD );
		EngineActivity.startPlayerFriendDownload( BOARD );
		idle();
		EngineActivity.reportScore( 800, BOARD );
		EngineActivity.startPlayerFriendDownload( BOARD );
		idle();
		// The second download replaces the first; the stranger is left out
		assertEquals( 2, EngineActivity.getPlayerFriendCount( BOARD ) );
		// Rows are sorted by score, highest first: 800 for the player, flagged as me, then 300 for
		// Two.
		assertEquals( Arrays.asList( 800, "Player One", true ), friend( 0 ) );
		assertEquals( Arrays.asList( 300, "Two", false ), friend( 1 ) );
	}

	private static List<Object> friend( int index )
	{
		// Collects the score, name and is-me flag of one friend row, so a whole row compares as
		// one list.
		return Arrays.asList( EngineActivity.getPlayerFriendScore( BOARD, index ), EngineActivity.getPlayerFriendName( BOARD, index ),
			EngineActivity.getPlayerFriendIsMe( BOARD, index ) );
	}

	/** Another device of the same player: a new games service, its local store empty. */
	private void newDevice()
	{
		// Clearing the local store makes the next sync rely on the saved game alone, as on a fresh
		// device.
		mActivity.getSharedPreferences( "cloud_data_google", Context.MODE_PRIVATE ).edit().clear().commit();
		EngineActivity.initGameCenter();
		idle();
	}

	@Test
	public void cloudSyncMergesValuesAcrossDevices()
	{
		signIn( "p1", "Player One" );
		EngineActivity.cloudSetValue( "coins", "7" );
		EngineActivity.cloudSetValue( "level", "2" );
		EngineActivity.cloudSync();
		idle();

		newDevice();
		// After the wipe, a key never set locally reads as an empty string until a sync merges in
		// the saved game.
		assertEquals( "", EngineActivity.cloudGetValue( "level" ) );
		EngineActivity.cloudSetValue( "coins", "9" );
		EngineActivity.cloudSync();
		idle();
		// The value set here wins; the other comes from the saved game
		assertEquals( "9", EngineActivity.cloudGetValue( "coins" ) );
		assertEquals( "2", EngineActivity.cloudGetValue( "level" ) );

		newDevice();
		// A sync with nothing set locally still restores both values, so the previous sync saved
		// the merged set.
		EngineActivity.cloudSync();
		idle();
		assertEquals( "9", EngineActivity.cloudGetValue( "coins" ) );
		assertEquals( "2", EngineActivity.cloudGetValue( "level" ) );
	}
}
