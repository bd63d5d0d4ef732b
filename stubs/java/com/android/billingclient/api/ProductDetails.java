// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

public class ProductDetails
{
	private final String mId;
	private final OneTimePurchaseOfferDetails mOffer;

	ProductDetails( String id, long priceMicros, String currency )
	{
		mId = id;
		mOffer = new OneTimePurchaseOfferDetails( priceMicros, currency );
	}

	public String getProductId()
	{
		return mId;
	}

	/**
	 * Never null here, unlike Play Billing, which gives null for subscription products.
	 */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		return mOffer;
	}

	public static class OneTimePurchaseOfferDetails
	{
		private final long mMicros;
		private final String mCurrency;

		OneTimePurchaseOfferDetails( long micros, String currency )
		{
			mMicros = micros;
			mCurrency = currency;
		}

		public long getPriceAmountMicros()
		{
			return mMicros;
		}

		public String getPriceCurrencyCode()
		{
			return mCurrency;
		}
	}
}
