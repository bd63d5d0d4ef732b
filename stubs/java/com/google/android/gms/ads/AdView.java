// Stand-in for the Google Mobile Ads SDK (not served here): a banner, a blank view of its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View
{
	private AdSize mAdSize;
	private String mAdUnitId;
	
	public AdView( Context context )
	{
		super( context );
	}
	
	public void setAdSize( AdSize adSize )
	{
		mAdSize= adSize;
		requestLayout();
	}
	
	public AdSize getAdSize()
	{
		return mAdSize;
	}
	
	public void setAdUnitId( String adUnitId )
	{
		mAdUnitId= adUnitId;
	}
	
	public void loadAd( AdRequest request )
	{
		MobileAds.lastRequest= request;
	}
	
	public void pause() {}
	
	public void resume() {}
	
	public void destroy() {}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		float density= getResources().getDisplayMetrics().density;
		setMeasuredDimension( (int)( mAdSize.getWidth()*density ), (int)( mAdSize.getHeight()*density ) );
	}
}
