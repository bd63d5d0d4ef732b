/*
 * Plays one looping music track from the app's assets through MediaPlayer, which is prepared
 * asynchronously. load or reload builds a new player, and onPrepared then either starts or stops
 * it according to mPlaying. mPlaying keeps the last start, stop or pause request, so a request
 * made during preparation takes effect once it ends, and mVolume is applied then too.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one looping asset track. mInited is true only from onPrepared until the next stop, reload
 * or release, and player calls are skipped outside that window: a stopped player is reloaded.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener
{
	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private String mMusicPath = null;
	private boolean mInited = false;
	private boolean mPlaying = true;
	private float mVolume = 1f;
	private final String TAG = "MUSIC";
	private AudioManager mAudioMgr;
	
	public MusicPlayer(Context context)
	{
		mContext = context;
		mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void load(String musicPath)
	{
		mMusicPath = musicPath;
		reload();
	}
	
	public void reload()
	{
		if (mMusicPath != null)
		{
			try
			{
				if(mMediaPlayer != null)
					release();

				Log.i(TAG, "load music:" + mMusicPath);
		        AssetFileDescriptor fdesc = mContext.getAssets().openFd(mMusicPath);
		        mMediaPlayer = new MediaPlayer();
		        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        mMediaPlayer.setDataSource(fdesc.getFileDescriptor(), fdesc.getStartOffset(), fdesc.getLength());
		        fdesc.close();
		        mMediaPlayer.setLooping(true);
		        mMediaPlayer.prepareAsync();
		        mMediaPlayer.setOnPreparedListener(this);
		        mInited = false;
			}
			catch(Exception e)
			{
				Log.e(TAG, e.getMessage());
				// fall back to an mp3 version of the same track
			    if(mMusicPath.length() > 4 && mMusicPath.endsWith(".ogg"))
			    {
				    String fileName = mMusicPath.substring(0, mMusicPath.length() - 3) + "mp3";
			    	load(fileName);
			    }
			}
		}
	}
	
	
	public void release()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		mInited = false;
	}
	
	public void start()
	{
		// Playback is skipped while any music is already active on the device, but mPlaying is
		// still set to true.
		if(mAudioMgr != null && !mAudioMgr.isMusicActive())
		{
			// A missing or not-yet-ready player is rebuilt instead, and onPrepared starts it when
			// mPlaying is true.
			if(mMediaPlayer != null && mInited)
				mMediaPlayer.start();
			else
				reload();
			Log.i(TAG, "music start:" + mMusicPath);
		}
		mPlaying = true;
	}
	
	public void stop()
	{
		mPlaying = false;
		if(mMediaPlayer != null && mInited)
			mMediaPlayer.stop();
		// A stopped MediaPlayer must be prepared again before it can play, so clearing mInited
		// makes the next start reload it.
		mInited = false;
		Log.i(TAG, "music stop");
	}
	
	public void pause()
	{
		mPlaying = false;
		if(mMediaPlayer != null && mInited)
			mMediaPlayer.pause();
	}
	
	public void setVolume(float volume)
	{
		try
		{
			if(mMediaPlayer != null && mInited)
				mMediaPlayer.setVolume(volume, volume);
			// The value is kept even when the player is not ready, so onPrepared can apply it
			// later.
			mVolume = volume;
		}
		catch (Exception e)
		{
			Log.w("Music Player", e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		mInited = true;
		if(mPlaying)
			mMediaPlayer.start();
		else
			stop();
		setVolume(mVolume);
	}

	public boolean isPlaying()
	{
		return mPlaying;
	}

	public float getVolume()
	{
		return mVolume;
	}
	
	
}
