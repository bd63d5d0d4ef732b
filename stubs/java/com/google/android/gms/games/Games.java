// Stand-in for Play Games (not served here): the clients of one in-memory games service for the running
// process, whose player is the signed-in account; and the hooks a test uses to play the other players.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Arrays;

public final class Games
{
	public static GamesClient getGamesClient( Activity activity, GoogleSignInAccount account )
	{
		return new GamesClient();
	}

	public static AchievementsClient getAchievementsClient( Activity activity, GoogleSignInAccount account )
	{
		return new AchievementsClient( account.getId() );
	}

	public static LeaderboardsClient getLeaderboardsClient( Activity activity, GoogleSignInAccount account )
	{
		return new LeaderboardsClient( playerOf( account ) );
	}

	public static EventsClient getEventsClient( Activity activity, GoogleSignInAccount account )
	{
		return new EventsClient();
	}

	public static PlayersClient getPlayersClient( Activity activity, GoogleSignInAccount account )
	{
		return new PlayersClient( playerOf( account ) );
	}

	public static SnapshotsClient getSnapshotsClient( Activity activity, GoogleSignInAccount account )
	{
		return new SnapshotsClient( account.getId() );
	}

	private static Player playerOf( GoogleSignInAccount account )
	{
		return new Player( account.getId(), account.getDisplayName() );
	}

	/** For tests: the players who are this player's friends. */
	public static void setFriends( String playerId, Player... friends )
	{
		PlayersClient.sFriends.put( playerId, Arrays.asList( friends ) );
	}

	/** For tests: another player's score reaching the service. */
	public static void submitScore( Player player, String leaderboardId, long score )
	{
		LeaderboardsClient.submit( player, leaderboardId, score );
	}

	/** For tests: the steps a player has on an achievement. */
	public static int getSteps( String playerId, String achievementId )
	{
		Integer steps= AchievementsClient.sSteps.get( playerId+"/"+achievementId );
		return steps==null ? 0 : steps;
	}

	/** For tests: whether a player has unlocked an achievement. */
	public static boolean isUnlocked( String playerId, String achievementId )
	{
		return AchievementsClient.sUnlocked.contains( playerId+"/"+achievementId );
	}

	/** For tests: an empty service. */
	public static void reset()
	{
		PlayersClient.sFriends.clear();
		LeaderboardsClient.sBoards.clear();
		AchievementsClient.sSteps.clear();
		AchievementsClient.sUnlocked.clear();
		SnapshotsClient.sSaved.clear();
		SnapshotsClient.sConflicts.clear();
	}
}
