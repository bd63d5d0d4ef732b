// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

public class ConsumeParams
{
	String mToken;

	public static ConsumeParams newBuilder()
	{
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken( String token )
	{
		mToken = token;
		return this;
	}

	public ConsumeParams build()
	{
		return this;
	}
}
