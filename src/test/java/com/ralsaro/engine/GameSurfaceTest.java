/*
 * Checks how EngineActivity hands keys, lifecycle events and authorization to its GL view and
 * renderer, and how it drives the loading overlay. With no GL thread, the tests take the renderer
 * from the private mRenderer field and call onDrawFrame themselves. The asserts fix the order in
 * which these calls and nativeRender reach the game. Each test gets its own activity through the
 * field initializers.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceTest
{
	private final ActivityController<EngineActivity> mController= Robolectric.buildActivity( EngineActivity.class ).setup();
	private final EngineActivity mActivity= mController.get();
	
	// GLSurfaceView has no GL thread here: the test calls the renderer as that thread would
	private GameRenderer renderer() throws Exception
	{
		Field field= EngineActivity.class.getDeclaredField( "mRenderer" );
		field.setAccessible( true );
		return (GameRenderer)field.get( mActivity );
	}
	
	@Test
	public void keysReachTheGameInOrderButVolumeKeysStayWithTheSystem() throws Exception
	{
		renderer().onDrawFrame( null );
		int mark= GameCalls.mark();
		assertTrue( mActivity.onKeyDown( KeyEvent.KEYCODE_BACK, null ) );
		// Volume and mute keys return false, so the system still handles them, and the expected
		// list shows they never reach the game.
		assertFalse( mActivity.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, null ) );
		assertTrue( mActivity.onKeyUp( KeyEvent.KEYCODE_BACK, null ) );
		assertFalse( mActivity.onKeyUp( KeyEvent.KEYCODE_MUTE, null ) );
		renderer().onDrawFrame( null );
		
		assertEquals( Arrays.asList( "nativeKeyEvent(4, false)", "nativeKeyEvent(4, true)", "nativeRender()" ),
				GameCalls.since( mark ) );
	}
	
	@Test
	public void theGlViewPausesAndResumesWithTheActivity() throws Exception
	{
		final List<String> calls= new ArrayList<String>();
		Field field= EngineActivity.class.getDeclaredField( "mGLView" );
		field.setAccessible( true );
		// Swaps in a GameSurfaceView that records pause and resume, so the activity's lifecycle
		// forwarding can be seen without a real GL view.
		field.set( mActivity, new GameSurfaceView( mActivity )
		{
			@Override
			public void onPause()
			{
				calls.add( "pause" );
			}
			
			@Override
			public void onResume()
			{
				calls.add( "resume" );
			}
		} );
		mController.pause().resume();
		
		assertEquals( Arrays.asList( "pause", "resume" ), calls );
	}
	
	@Test
	public void oneAuthorizationReachesTheGameOnce() throws Exception
	{
		int mark= GameCalls.mark();
		EngineActivity.PlayerAuthorized();
		renderer().onDrawFrame( null );
		renderer().onDrawFrame( null );
		
		// One PlayerAuthorized call yields exactly one nativePlayerAuthorized across two frames;
		// it is not repeated on each frame.
		assertEquals( Arrays.asList( "nativePlayerAuthorized()", "nativeRender()", "nativeRender()" ), GameCalls.since( mark ) );
	}
	
	@Test
	public void loadingBarFollowsProgressUntilLoadFinished()
	{
		ViewGroup content= mActivity.findViewById( android.R.id.content );
		// Child 0 is the game view; the loading layout is expected as the second child of the
		// content frame.
		ViewGroup loading= (ViewGroup)content.getChildAt( 1 );
		ProgressBar bar= null;
		for( int i= 0; i < loading.getChildCount(); i++ )
		{
			View child= loading.getChildAt( i );
			if( child instanceof ProgressBar )
			{
				bar= (ProgressBar)child;
			}
		}
		
		EngineActivity.setLoadingProgress( 0.375f );
		shadowOf( Looper.getMainLooper() ).idle();
		// 0.375 gives 37, so the fraction is scaled to the bar and truncated, not rounded up to
		// 38.
		assertEquals( 37, bar.getProgress() );
		
		EngineActivity.loadFinished();
		shadowOf( Looper.getMainLooper() ).idle();
		// loadFinished detaches the overlay from the content frame, leaving only the game view.
		assertNull( loading.getParent() );
		assertEquals( 1, content.getChildCount() );
	}
}
