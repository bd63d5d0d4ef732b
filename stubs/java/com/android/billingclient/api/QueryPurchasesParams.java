// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

public class QueryPurchasesParams
{
	public static QueryPurchasesParams newBuilder()
	{
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType( String type )
	{
		return this;
	}

	public QueryPurchasesParams build()
	{
		return this;
	}
}
