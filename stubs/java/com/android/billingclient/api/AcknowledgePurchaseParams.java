// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
{
	String mToken;

	public static AcknowledgePurchaseParams newBuilder()
	{
		return new AcknowledgePurchaseParams();
	}

	public AcknowledgePurchaseParams setPurchaseToken( String token )
	{
		mToken = token;
		return this;
	}

	public AcknowledgePurchaseParams build()
	{
		return this;
	}
}
