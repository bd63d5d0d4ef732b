package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native game from the GL thread: the surface callbacks set it up and size it, and
 * each frame first hands on what other threads queued for the game (a player authorization, key
 * events), then lets the game update and draw.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	// Set by EngineActivity.PlayerAuthorized from any thread, cleared by the frame that reports it
	public static volatile boolean authorizePlayer= false;
	
	private final String mFileDirPath;
	
	public GameRenderer( Context context )
	{
		mFileDirPath= context.getFilesDir().toString();
	}
	
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		nativeInit( mFileDirPath, EngineActivity.ScreenWidth, EngineActivity.ScreenHeight, EngineActivity.ViewScale );
	}
	
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		nativeResize( width, height );
	}
	
	@Override
	public void onDrawFrame( GL10 gl )
	{
		if( authorizePlayer )
		{
			authorizePlayer= false;
			EngineActivity.nativePlayerAuthorized();
		}
		GameSurfaceView.handKeyEvents();
		nativeRender();
	}
	
	private static native void nativeInit( String filesDir, int width, int height, float viewScale );
	private static native void nativeResize( int width, int height );
	private static native void nativeRender();
	static native void nativeKeyEvent( int keyCode, boolean up );
}
