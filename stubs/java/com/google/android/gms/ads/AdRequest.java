// Stand-in for the Google Mobile Ads SDK (not served here): see MobileAds.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

public class AdRequest
{
	public static final int ERROR_CODE_NO_FILL= 3;
	private final HashMap<Class<?>, Bundle> mExtras;
	
	private AdRequest( HashMap<Class<?>, Bundle> extras )
	{
		mExtras= extras;
	}
	
	public Bundle getNetworkExtrasBundle( Class<?> adapterClass )
	{
		return mExtras.get( adapterClass );
	}
	
	public static class Builder
	{
		private final HashMap<Class<?>, Bundle> mExtras= new HashMap<Class<?>, Bundle>();
		
		public Builder addNetworkExtrasBundle( Class<?> adapterClass, Bundle networkExtras )
		{
			mExtras.put( adapterClass, networkExtras );
			return this;
		}
		
		public AdRequest build()
		{
			return new AdRequest( mExtras );
		}
	}
}
