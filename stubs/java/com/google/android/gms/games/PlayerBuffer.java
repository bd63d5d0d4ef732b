// Stand-in for Play Games (not served here): a page of players.
package com.google.android.gms.games;

import java.util.Collections;
import java.util.List;

public class PlayerBuffer
{
	private List<Player> mPlayers;

	PlayerBuffer( List<Player> players )
	{
		mPlayers= players;
	}

	public int getCount()
	{
		return mPlayers.size();
	}

	public Player get( int position )
	{
		return mPlayers.get( position );
	}

	public void release()
	{
		mPlayers= Collections.emptyList();
	}
}
