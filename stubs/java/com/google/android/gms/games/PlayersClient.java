// Stand-in for Play Games (not served here): the signed-in player and the friends a test gave them.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayersClient
{
	static final Map<String, List<Player>> sFriends= new HashMap<String, List<Player>>();

	private final Player mPlayer;

	PlayersClient( Player player )
	{
		mPlayer= player;
	}

	static List<Player> friendsOf( String playerId )
	{
		return sFriends.getOrDefault( playerId, Collections.<Player>emptyList() );
	}

	public Task<Player> getCurrentPlayer()
	{
		return Tasks.forResult( mPlayer );
	}

	/** The first page of at most pageSize friends. */
	public Task<AnnotatedData<PlayerBuffer>> loadFriends( int pageSize, boolean forceReload )
	{
		List<Player> friends= friendsOf( mPlayer.getPlayerId() );
		return Tasks.forResult( new AnnotatedData<PlayerBuffer>( new PlayerBuffer( friends.subList( 0, Math.min( pageSize, friends.size() ) ) ) ) );
	}
}
