// Stand-in for Play Games saved games (not served here): the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] mBytes;

	SnapshotContents( byte[] bytes )
	{
		mBytes= bytes;
	}

	public byte[] readFully()
	{
		return mBytes;
	}

	public boolean writeBytes( byte[] content )
	{
		mBytes= content;
		return true;
	}
}
