// Stand-in for Play Games (not served here): one player's achievements: steps kept (the most reached) and unlocks.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient
{
	// Keyed by player id + "/" + achievement id
	static final Map<String, Integer> sSteps= new HashMap<String, Integer>();
	static final Set<String> sUnlocked= new HashSet<String>();

	private final String mPlayerId;

	AchievementsClient( String playerId )
	{
		mPlayerId= playerId;
	}

	public void setSteps( String id, int numSteps )
	{
		sSteps.merge( mPlayerId+"/"+id, numSteps, Math::max );
	}

	public void unlock( String id )
	{
		sUnlocked.add( mPlayerId+"/"+id );
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.SHOW_ACHIEVEMENTS" ) );
	}
}
