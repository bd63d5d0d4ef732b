// Stand-in for the Vungle publisher SDK (not served here): init caches one ad (on the main looper, as the
// SDK does it in the background); playAd plays the cached ad to its end at once and caches the next.
// A test's own failNextLoad= true makes the next caching fail. Consent is kept for the requests that follow.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub
{
	public enum Consent { OPTED_IN, OPTED_OUT }
	
	public static boolean failNextLoad= false;
	private static final VunglePub sInstance= new VunglePub();
	private EventListener mListener;
	private boolean mCached= false;
	private Consent mConsent= Consent.OPTED_IN;
	
	public static VunglePub getInstance()
	{
		return sInstance;
	}
	
	public void init( Context context, String appId )
	{
		mCached= false;
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			public void run()
			{
				cacheAd();
			}
		} );
	}
	
	private void cacheAd()
	{
		if( failNextLoad )
		{
			failNextLoad= false;
			return;
		}
		mCached= true;
		if( mListener!=null )
			mListener.onCachedAdAvailable();
	}
	
	public void setEventListener( EventListener listener )
	{
		mListener= listener;
	}
	
	public void clearEventListeners()
	{
		mListener= null;
	}
	
	public boolean isCachedAdAvailable()
	{
		return mCached;
	}
	
	public void playAd()
	{
		if( !mCached )
		{
			mListener.onAdUnavailable( "no cached ad" );
			return;
		}
		mCached= false;
		mListener.onAdStart();
		mListener.onVideoView( true, 15000, 15000 );
		mListener.onAdEnd( false );
		cacheAd();
	}
	
	public void onPause() {}
	
	public void onResume() {}
	
	public void updateConsentStatus( Consent consent )
	{
		mConsent= consent;
	}
	
	public Consent getConsentStatus()
	{
		return mConsent;
	}
}
