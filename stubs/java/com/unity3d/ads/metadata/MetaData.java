// Stand-in for the Unity Ads SDK (not served here): committed entries are what the SDK holds for its
// requests from then on (e.g. "gdpr.consent").
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
	public static final Map<String, Object> committed= new HashMap<String, Object>();
	private final Map<String, Object> mEntries= new HashMap<String, Object>();
	
	public MetaData( Context context ) {}
	
	public boolean set( String key, Object value )
	{
		mEntries.put( key, value );
		return true;
	}
	
	public void commit()
	{
		committed.putAll( mEntries );
	}
}
