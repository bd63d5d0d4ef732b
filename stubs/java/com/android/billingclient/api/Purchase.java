// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase
{
	public @interface PurchaseState
	{
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String mJson;
	private final String mSignature;
	private final JSONObject mObject;

	public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException
	{
		mJson = jsonPurchaseInfo;
		mSignature = signature;
		mObject = new JSONObject( jsonPurchaseInfo );
	}

	public List<String> getProducts()
	{
		// Reads only "productId" and gives one entry even if it is absent, while Play Billing also
		// reads a "productIds" array.
		return Collections.singletonList( mObject.optString( "productId" ) );
	}

	public String getPurchaseToken()
	{
		return mObject.optString( "purchaseToken" );
	}

	public int getPurchaseState()
	{
		return mObject.optInt( "purchaseState" ) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged()
	{
		return mObject.optBoolean( "acknowledged" );
	}

	public String getOriginalJson()
	{
		return mJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
