// Stand-in for Play Games (not served here): a page of leaderboard scores.
package com.google.android.gms.games.leaderboard;

import java.util.Collections;
import java.util.List;

public class LeaderboardScoreBuffer
{
	private List<LeaderboardScore> mScores;

	public LeaderboardScoreBuffer( List<LeaderboardScore> scores )
	{
		mScores= scores;
	}

	public int getCount()
	{
		return mScores.size();
	}

	public LeaderboardScore get( int position )
	{
		return mScores.get( position );
	}

	public void release()
	{
		mScores= Collections.emptyList();
	}
}
