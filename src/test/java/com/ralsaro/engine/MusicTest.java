package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
	private final List<MediaPlayer> mPlayers= new ArrayList<MediaPlayer>();
	private DataSource mTrack;
	
	/** Starts the game with the asset track silence.mp3 as the only source the players know. */
	@Before
	public void startGame() throws Exception
	{
		// An asset's descriptor is known by its place in the package, whichever descriptor opened it
		DataSource.setFileDescriptorTransform( ( fd, offset ) -> "asset@" + offset );
		// A call in a state that forbids it puts the player in its error state, as on a device
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> {
			shadow.setInvalidStateBehavior( ShadowMediaPlayer.InvalidStateBehavior.EMULATE );
			mPlayers.add( player );
		} );
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		AssetFileDescriptor fd= activity.getAssets().openFd( "silence.mp3" );
		mTrack= DataSource.toDataSource( fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength() );
		ShadowMediaPlayer.addMediaInfo( mTrack, new MediaInfo( 500, 0 ) );
	}
	
	/** Runs the posted jobs, and gives the newest player. */
	private MediaPlayer player()
	{
		shadowOf( Looper.getMainLooper() ).idle();
		return mPlayers.get( mPlayers.size() - 1 );
	}
	
	@Test
	public void theLoadedTrackLoopsWithTheVolumeSetBeforeItWasReadyUntilPausedOrStoppedAndStartsAgain()
	{
		EngineActivity.loadMusic( "silence.mp3" );
		EngineActivity.setVolume( 0.25f );
		EngineActivity.startMusic();
		MediaPlayer player= player();
		assertEquals( mTrack, shadowOf( player ).getDataSource() );
		assertEquals( State.STARTED, shadowOf( player ).getState() );
		assertTrue( player.isLooping() );
		assertEquals( 0.25f, shadowOf( player ).getLeftVolume(), 0 );
		
		EngineActivity.pauseMusic();
		assertEquals( State.PAUSED, shadowOf( player() ).getState() );
		EngineActivity.startMusic();
		assertEquals( State.STARTED, shadowOf( player() ).getState() );
		EngineActivity.stopMusic();
		assertEquals( State.STOPPED, shadowOf( player() ).getState() );
		EngineActivity.startMusic();
		assertEquals( State.STARTED, shadowOf( player() ).getState() );
		
		// Stopped before it was ready
		EngineActivity.loadMusic( "silence.mp3" );
		EngineActivity.stopMusic();
		assertEquals( State.STOPPED, shadowOf( player() ).getState() );
		EngineActivity.startMusic();
		assertEquals( State.STARTED, shadowOf( player() ).getState() );
	}
	
	@Test
	public void aMissingOggFallsBackToItsMp3()
	{
		EngineActivity.loadMusic( "silence.ogg" );
		EngineActivity.startMusic();
		MediaPlayer player= player();
		assertEquals( mTrack, shadowOf( player ).getDataSource() );
		assertEquals( State.STARTED, shadowOf( player ).getState() );
	}
}
