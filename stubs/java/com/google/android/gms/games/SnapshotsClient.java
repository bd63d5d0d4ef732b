// Stand-in for Play Games saved games (not served here): each player's saved games, kept by name for the
// running process. A commit made on a copy older than the saved one leaves a conflict, which the next open
// reports until it is resolved.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SnapshotsClient
{
	// Keyed by player id + "/" + file name
	static final Map<String, Snapshot> sSaved= new HashMap<String, Snapshot>();
	static final Set<String> sConflicts= new HashSet<String>();
	private static long sClock= 0;

	private final String mPlayerId;

	SnapshotsClient( String playerId )
	{
		mPlayerId= playerId;
	}

	public static class DataOrConflict<T>
	{
		private final T mData;
		private final SnapshotConflict mConflict;

		DataOrConflict( T data, SnapshotConflict conflict )
		{
			mData= data;
			mConflict= conflict;
		}

		public boolean isConflict()
		{
			return mConflict!=null;
		}

		public T getData()
		{
			return mData;
		}

		public SnapshotConflict getConflict()
		{
			return mConflict;
		}
	}

	public static class SnapshotConflict
	{
		private final String mConflictId;
		private final Snapshot mSnapshot;

		SnapshotConflict( String conflictId, Snapshot snapshot )
		{
			mConflictId= conflictId;
			mSnapshot= snapshot;
		}

		public String getConflictId()
		{
			return mConflictId;
		}

		/** The saved copy. */
		public Snapshot getSnapshot()
		{
			return mSnapshot;
		}
	}

	/** A copy of the saved game to change and commit; a new, empty one when there is none (the project always asks to create). */
	public Task<DataOrConflict<Snapshot>> open( String fileName, boolean createIfNotFound )
	{
		String key= mPlayerId+"/"+fileName;
		Snapshot saved= sSaved.get( key );
		Snapshot copy= saved==null ? new Snapshot( new SnapshotMetadata( fileName, 0 ), new byte[0] )
			: new Snapshot( saved.getMetadata(), saved.getSnapshotContents().readFully() );
		return Tasks.forResult( sConflicts.contains( key ) ? new DataOrConflict<Snapshot>( null, new SnapshotConflict( key, copy ) )
			: new DataOrConflict<Snapshot>( copy, null ) );
	}

	public Task<SnapshotMetadata> commitAndClose( Snapshot snapshot, SnapshotMetadataChange metadataChange )
	{
		String key= mPlayerId+"/"+snapshot.getMetadata().getUniqueName();
		Snapshot saved= sSaved.get( key );
		if( saved!=null && saved.getMetadata().getLastModifiedTimestamp()!=snapshot.getMetadata().getLastModifiedTimestamp() )
		{
			sConflicts.add( key );
			return Tasks.forResult( saved.getMetadata() );
		}
		return Tasks.forResult( save( key, snapshot ) );
	}

	/** Saves the chosen copy and opens the saved game again. */
	public Task<DataOrConflict<Snapshot>> resolveConflict( String conflictId, Snapshot snapshot )
	{
		sConflicts.remove( conflictId );
		save( conflictId, snapshot );
		return open( snapshot.getMetadata().getUniqueName(), true );
	}

	private static SnapshotMetadata save( String key, Snapshot snapshot )
	{
		SnapshotMetadata metadata= new SnapshotMetadata( snapshot.getMetadata().getUniqueName(), ++sClock );
		sSaved.put( key, new Snapshot( metadata, snapshot.getSnapshotContents().readFully() ) );
		return metadata;
	}
}
