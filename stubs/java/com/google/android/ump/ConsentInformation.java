// Stand-in for Google's User Messaging Platform (not served here): an update finds consent REQUIRED in the
// EEA, UK or Switzerland (by the default locale), NOT_REQUIRED elsewhere, OBTAINED once the form is answered.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class ConsentInformation
{
	public @interface ConsentStatus
	{
		int UNKNOWN= 0;
		int NOT_REQUIRED= 1;
		int REQUIRED= 2;
		int OBTAINED= 3;
	}
	
	public interface OnConsentInfoUpdateSuccessListener
	{
		void onConsentInfoUpdateSuccess();
	}
	
	public interface OnConsentInfoUpdateFailureListener
	{
		void onConsentInfoUpdateFailure( FormError error );
	}
	
	private static final String EEA= "AT BE BG CH CY CZ DE DK EE ES FI FR GB GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO SE SI SK";
	private final SharedPreferences mPrefs;
	
	ConsentInformation( Context context )
	{
		mPrefs= context.getSharedPreferences( "ump", Context.MODE_PRIVATE );
	}
	
	public void requestConsentInfoUpdate( Activity activity, ConsentRequestParameters params,
		OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure )
	{
		if( getConsentStatus()!=ConsentStatus.OBTAINED )
		{
			String country= Locale.getDefault().getCountry();
			setStatus( country.length()==2 && EEA.contains( country ) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED );
		}
		success.onConsentInfoUpdateSuccess();
	}
	
	public int getConsentStatus()
	{
		return mPrefs.getInt( "status", ConsentStatus.UNKNOWN );
	}
	
	void setStatus( int status )
	{
		mPrefs.edit().putInt( "status", status ).apply();
	}
}
