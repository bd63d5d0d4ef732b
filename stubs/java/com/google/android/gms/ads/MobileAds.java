// Stand-in for the Google Mobile Ads SDK (not served here): ads load at once and play to their end when shown.
// lastRequest is the last request sent; a test's own failNextLoad= true fails the next full-screen load.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	public static boolean failNextLoad= false;
	public static AdRequest lastRequest= null;
	
	public static void initialize( Context context, String applicationCode ) {}
}
