// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
	void onQueryPurchasesResponse( BillingResult result, List<Purchase> purchases );
}
