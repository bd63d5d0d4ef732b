// Stand-in for Play Games saved games (not served here): changes to a saved game's description; none here.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	public static final SnapshotMetadataChange EMPTY_CHANGE= new SnapshotMetadataChange();
}
