// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

public class BillingResult
{
	private final int mCode;

	BillingResult( int code )
	{
		mCode = code;
	}

	public int getResponseCode()
	{
		return mCode;
	}
}
