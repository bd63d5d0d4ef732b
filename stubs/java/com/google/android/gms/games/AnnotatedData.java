// Stand-in for Play Games (not served here): data loaded from the service.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
	private final T mData;

	AnnotatedData( T data )
	{
		mData= data;
	}

	public T get()
	{
		return mData;
	}
}
