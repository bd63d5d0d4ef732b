// Stand-in for Google's User Messaging Platform (not served here): see ConsentInformation.
package com.google.android.ump;

import android.content.Context;

/**
 * Form loading here succeeds at once and never calls failure, unlike the real SDK, which can fail.
 */
public final class UserMessagingPlatform
{
	public interface OnConsentFormLoadSuccessListener
	{
		void onConsentFormLoadSuccess( ConsentForm form );
	}
	
	public interface OnConsentFormLoadFailureListener
	{
		void onConsentFormLoadFailure( FormError error );
	}
	
	public static ConsentInformation getConsentInformation( Context context )
	{
		return new ConsentInformation( context );
	}
	
	public static void loadConsentForm( Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure )
	{
		success.onConsentFormLoadSuccess( new ConsentForm( getConsentInformation( context ) ) );
	}
}
