package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

/**
 * The GL view. Key events come from the UI thread and are queued here in order, until the GL
 * thread's next frame hands them to the game.
 */
public class GameSurfaceView extends GLSurfaceView
{
	private static final ArrayList<int[]> sKeyEvents= new ArrayList<int[]>();
	
	public GameSurfaceView( Context context )
	{
		super( context );
	}
	
	public static void addKeyEvent( int keyCode, boolean up )
	{
		synchronized( sKeyEvents )
		{
			sKeyEvents.add( new int[]{ keyCode, up ? 1 : 0 } );
		}
	}
	
	// Called on the GL thread
	static void handKeyEvents()
	{
		int[][] events;
		synchronized( sKeyEvents )
		{
			events= sKeyEvents.toArray( new int[0][] );
			sKeyEvents.clear();
		}
		for( int[] event : events )
		{
			GameRenderer.nativeKeyEvent( event[0], event[1]==1 );
		}
	}
}
