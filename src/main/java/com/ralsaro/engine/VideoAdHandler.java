package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VideoAdHandler {

	final VunglePub vunglePub = VunglePub.getInstance();
	private boolean mIsCachedAvailable = false;
	
	private final EventListener vungleListener = new EventListener() {

		@Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			if(isCompletedView)
			{
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=true");
				EngineActivity.videoAdShown();
			}
			else
			{
				Log.i("VIDEO_AD", "onVideoView() isCompletedView=false");
			}
    		return;
        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {

        }

        @Override
        public void onCachedAdAvailable() {
        	EngineActivity.videoAdCached();
        	mIsCachedAvailable = true;
        }

        @Override
        public void onAdUnavailable(String reason) {

        }
    };
	
	public VideoAdHandler(Context context, String vungleAppId)
	{
		super();
		
		vunglePub.init(context, vungleAppId);
		vunglePub.setEventListener(vungleListener);

	}
	
	public void onPause()
	{
		vunglePub.onPause();
	}
	
	public void onResume()
	{
		vunglePub.onResume();
	}
	
	public void playAd()
	{
		vunglePub.playAd();
	}
	
	public boolean isCachedAvailable()
	{
		if(!mIsCachedAvailable) {
			mIsCachedAvailable = vunglePub.isCachedAdAvailable();
			if(mIsCachedAvailable)
				EngineActivity.nativeAdVideoCached();
		}
		return mIsCachedAvailable;
	}
}
