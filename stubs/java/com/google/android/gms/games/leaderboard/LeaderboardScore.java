// Stand-in for Play Games (not served here): one player's score on a leaderboard and its rank.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore
{
	private final long mRank;
	private final long mRawScore;
	private final Player mScoreHolder;

	public LeaderboardScore( long rank, long rawScore, Player scoreHolder )
	{
		mRank= rank;
		mRawScore= rawScore;
		mScoreHolder= scoreHolder;
	}

	public long getRank()
	{
		return mRank;
	}

	public String getDisplayRank()
	{
		return Long.toString( mRank );
	}

	public long getRawScore()
	{
		return mRawScore;
	}

	public String getDisplayScore()
	{
		return Long.toString( mRawScore );
	}

	public Player getScoreHolder()
	{
		return mScoreHolder;
	}
}
