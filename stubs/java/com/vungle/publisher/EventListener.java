// Stand-in for the Vungle publisher SDK (not served here): see VunglePub.
package com.vungle.publisher;

public interface EventListener
{
	void onVideoView( boolean isCompletedView, int watchedMillis, int videoDurationMillis );
	void onAdStart();
	void onAdEnd( boolean wasCallToActionClicked );
	void onCachedAdAvailable();
	void onAdUnavailable( String reason );
}
