// Stand-in for Google's User Messaging Platform (not served here): the form is a dialog; either answer
// dismisses it and makes the consent status OBTAINED.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConsentForm
{
	public interface OnConsentFormDismissedListener
	{
		void onConsentFormDismissed( FormError error );
	}
	
	private final ConsentInformation mInformation;
	
	ConsentForm( ConsentInformation information )
	{
		mInformation= information;
	}
	
	public void show( Activity activity, final OnConsentFormDismissedListener listener )
	{
		DialogInterface.OnClickListener answer= new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int which )
			{
				mInformation.setStatus( ConsentInformation.ConsentStatus.OBTAINED );
				listener.onConsentFormDismissed( null );
			}
		};
		new AlertDialog.Builder( activity )
			.setMessage( "May our partners use your data to personalise ads?" )
			.setPositiveButton( "Consent", answer )
			.setNegativeButton( "Do not consent", answer )
			.show();
	}
}
