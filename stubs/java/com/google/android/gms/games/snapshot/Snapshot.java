// Stand-in for Play Games saved games (not served here): an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	public Snapshot( SnapshotMetadata metadata, byte[] contents )
	{
		mMetadata= metadata;
		mContents= new SnapshotContents( contents );
	}

	public SnapshotMetadata getMetadata()
	{
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return mContents;
	}
}
