// Stand-in for the Google Mobile Ads SDK (not served here): the key under which AdMob's own extras (e.g.
// "npa") travel in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
