/*
 * Loads and shows Amazon interstitial ads and reports what happens to EngineActivity. The
 * constructor registers the app key, turns testing off and starts the first load. The listener
 * reports load failures. On dismissal it starts the next load before telling the engine, so an ad
 * can be ready for the next showInterstitial.
 */
package com.ralsaro.engine;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

public class AmazonAdHandler {
    private InterstitialAd mInterstitial;

	public AmazonAdHandler(Activity act, String amazonId) {
		AdRegistration.setAppKey(amazonId);
		AdRegistration.enableTesting(false);
		
        mInterstitial = new InterstitialAd(act);
        mInterstitial.setListener(new MyCustomAdListener());
        mInterstitial.loadAd();
	}
        
    void showInterstitial() {
        // showAd returns false when no ad could be shown. Only a true result is reported to the
        // engine, and a false one sends nothing at all.
        boolean showed = mInterstitial.showAd();
        if(showed)
            EngineActivity.adInterstitialSucceeded();
    }
        
    void cacheInterstitial() {
        mInterstitial.loadAd();
    }
    
    /* Reports interstitial events to the engine and reloads the ad
     * once it has been dismissed.
     */
    class MyCustomAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {}

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) { 
        	EngineActivity.adInterstitialFailed();
        }
    
        @Override
        public void onAdDismissed(Ad ad) {
        	mInterstitial.loadAd();
            EngineActivity.adInterstitialDismissed();
        }
}
	
}
