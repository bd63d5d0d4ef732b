/*
 * Tracks whether the user must give ad consent, using Google's User Messaging Platform. The
 * constructor starts an asynchronous update of the consent information, and isSubject reads the
 * status that update leaves. loadForm fetches the consent form and shows it only when asked and
 * consent is still REQUIRED. Results and errors are only logged.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AdsConsentHandler
{
	private Activity mActivity;
	private Context mContext;
	private ConsentInformation mConsentInformation;
	
	public AdsConsentHandler( Activity activity, Context context )
	{
		mActivity= activity;
		mContext= context;
		mConsentInformation= UserMessagingPlatform.getConsentInformation( context );
		// The update runs asynchronously; the status isSubject reads comes from it once it
		// finishes.
		mConsentInformation.requestConsentInfoUpdate( activity, new ConsentRequestParameters.Builder().build(),
			new ConsentInformation.OnConsentInfoUpdateSuccessListener()
			{
				public void onConsentInfoUpdateSuccess()
				{
					Log.i( "ADS_CONSENT", "consent status: " + mConsentInformation.getConsentStatus() );
				}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener()
			{
				public void onConsentInfoUpdateFailure( FormError error )
				{
					Log.e( "ADS_CONSENT", error.getMessage() );
				}
			} );
	}
	
	// Users outside the regions that ask for consent have NOT_REQUIRED.
	public boolean isSubject()
	{
		int status= mConsentInformation.getConsentStatus();
		// REQUIRED (not yet answered) and OBTAINED (answered) both mean the user is in a consent
		// region, so both return true. UNKNOWN and NOT_REQUIRED return false.
		return status==ConsentInformation.ConsentStatus.REQUIRED || status==ConsentInformation.ConsentStatus.OBTAINED;
	}
	
	public void loadForm( final boolean showIfNeeded )
	{
		UserMessagingPlatform.loadConsentForm( mContext,
			new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
			{
				public void onConsentFormLoadSuccess( ConsentForm form )
				{
					// The status is read when the form finishes loading. With showIfNeeded false
					// the form is loaded but never shown.
					if( showIfNeeded && mConsentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED )
					{
						form.show( mActivity, new ConsentForm.OnConsentFormDismissedListener()
						{
							public void onConsentFormDismissed( FormError error )
							{
								// After dismissal the status reflects the user's answer, so once
								// it is OBTAINED a later loadForm(true) no longer shows the form.
								Log.i( "ADS_CONSENT", "consent status: " + mConsentInformation.getConsentStatus() );
							}
						} );
					}
				}
			},
			new UserMessagingPlatform.OnConsentFormLoadFailureListener()
			{
				public void onConsentFormLoadFailure( FormError error )
				{
					Log.e( "ADS_CONSENT", error.getMessage() );
				}
			} );
	}
	
	public void onDestroy()
	{
		// The consent information outlives the activity: nothing is held to release.
	}
}
