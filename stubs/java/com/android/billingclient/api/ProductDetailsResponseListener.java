// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse( BillingResult result, List<ProductDetails> products );
}
