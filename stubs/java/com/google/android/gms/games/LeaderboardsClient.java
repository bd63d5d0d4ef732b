// Stand-in for Play Games (not served here): leaderboards keeping each player's best score, ranked highest
// first, for everyone (collection 0) or for the player and their friends (collection 3). The service keeps one
// all-time list, so the time span is not told apart.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient
{
	private static final int COLLECTION_FRIENDS= 3;

	// Leaderboard id -> player id -> best score
	static final Map<String, Map<String, LeaderboardScore>> sBoards= new HashMap<String, Map<String, LeaderboardScore>>();

	private final Player mPlayer;

	LeaderboardsClient( Player player )
	{
		mPlayer= player;
	}

	public static class LeaderboardScores
	{
		private final LeaderboardScoreBuffer mScores;

		LeaderboardScores( LeaderboardScoreBuffer scores )
		{
			mScores= scores;
		}

		public LeaderboardScoreBuffer getScores()
		{
			return mScores;
		}

		public void release()
		{
			mScores.release();
		}
	}

	static void submit( Player player, String leaderboardId, long score )
	{
		Map<String, LeaderboardScore> board= sBoards.computeIfAbsent( leaderboardId, id -> new HashMap<String, LeaderboardScore>() );
		LeaderboardScore best= board.get( player.getPlayerId() );
		// Always keeps the higher score, while a Play Games leaderboard can be set so that a lower
		// score ranks better.
		if( best==null || best.getRawScore()<score )
		{
			board.put( player.getPlayerId(), new LeaderboardScore( 0, score, player ) );
		}
	}

	public void submitScore( String leaderboardId, long score )
	{
		submit( mPlayer, leaderboardId, score );
	}

	public Task<Intent> getLeaderboardIntent( String leaderboardId )
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.SHOW_LEADERBOARD" ).putExtra( "leaderboardId", leaderboardId ) );
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.SHOW_LEADERBOARDS" ) );
	}

	/**
	 * maxResults is not checked here, while Play Games requires it to be between 1 and 25.
	 */
	public Task<AnnotatedData<LeaderboardScores>> loadTopScores( String leaderboardId, int span, int leaderboardCollection, int maxResults )
	{
		return page( ranked( leaderboardId, leaderboardCollection ), 0, maxResults );
	}

	/** The page of maxResults scores around the player's own; the top page when the player has no score. */
	public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores( String leaderboardId, int span, int leaderboardCollection, int maxResults )
	{
		List<LeaderboardScore> scores= ranked( leaderboardId, leaderboardCollection );
		int mine= -1;
		for( int i= 0; i<scores.size(); i++ )
		{
			if( scores.get( i ).getScoreHolder().getPlayerId().equals( mPlayer.getPlayerId() ) )
			{
				mine= i;
			}
		}
		return page( scores, Math.max( 0, Math.min( mine-maxResults/2, scores.size()-maxResults ) ), maxResults );
	}

	private List<LeaderboardScore> ranked( String leaderboardId, int leaderboardCollection )
	{
		List<LeaderboardScore> scores= new ArrayList<LeaderboardScore>();
		List<Player> friends= PlayersClient.friendsOf( mPlayer.getPlayerId() );
		for( LeaderboardScore score : sBoards.getOrDefault( leaderboardId, new HashMap<String, LeaderboardScore>() ).values() )
		{
			String holder= score.getScoreHolder().getPlayerId();
			// Friends' scores are included without any consent here, while Play Games can fail
			// with FriendsResolutionRequiredException until the player agrees to share friends.
			if( leaderboardCollection!=COLLECTION_FRIENDS || holder.equals( mPlayer.getPlayerId() ) || friends.stream().anyMatch( f -> f.getPlayerId().equals( holder ) ) )
			{
				scores.add( score );
			}
		}
		scores.sort( ( a, b ) -> Long.compare( b.getRawScore(), a.getRawScore() ) );
		for( int i= 0; i<scores.size(); i++ )
		{
			scores.set( i, new LeaderboardScore( i+1, scores.get( i ).getRawScore(), scores.get( i ).getScoreHolder() ) );
		}
		return scores;
	}

	private static Task<AnnotatedData<LeaderboardScores>> page( List<LeaderboardScore> scores, int from, int count )
	{
		List<LeaderboardScore> page= new ArrayList<LeaderboardScore>( scores.subList( from, Math.min( from+count, scores.size() ) ) );
		return Tasks.forResult( new AnnotatedData<LeaderboardScores>( new LeaderboardScores( new LeaderboardScoreBuffer( page ) ) ) );
	}
}
