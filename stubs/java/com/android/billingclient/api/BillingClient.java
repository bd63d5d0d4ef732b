// Stand-in for Google Play Billing (not served here): an in-memory store that answers unpaid. It knows only the
// products and purchases a test adds; a purchase flow ends with USER_CANCELED unless a test added a purchase of that
// product. Listeners are called at once on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
	public @interface BillingResponseCode
	{
		int OK = 0;
		int USER_CANCELED = 1;
		int ERROR = 6;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType
	{
		String INAPP = "inapp";
	}

	private static final List<ProductDetails> sProducts = new ArrayList<ProductDetails>();
	private static final List<Purchase> sOffered = new ArrayList<Purchase>();
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sFailNextQuery = false;

	private PurchasesUpdatedListener mListener;

	/** Test hook: the store sells this product at this price. */
	public static void addProduct( String productId, long priceMicros, String currency )
	{
		sProducts.add( new ProductDetails( productId, priceMicros, currency ) );
	}

	/** Test hook: the next purchase flow for this purchase's product ("productId" in its JSON) completes with it. */
	public static void addPurchase( String json, String signature ) throws org.json.JSONException
	{
		sOffered.add( new Purchase( json, signature ) );
	}

	/** Test hook: the next query of owned purchases fails. */
	public static void failNextQuery()
	{
		sFailNextQuery = true;
	}

	/** Test hook: empties the store. */
	public static void reset()
	{
		sProducts.clear();
		sOffered.clear();
		sOwned.clear();
		sFailNextQuery = false;
	}

	public static BillingClient newBuilder( Context context )
	{
		return new BillingClient();
	}

	public BillingClient setListener( PurchasesUpdatedListener listener )
	{
		mListener = listener;
		return this;
	}

	public BillingClient enablePendingPurchases()
	{
		return this;
	}

	public BillingClient build()
	{
		return this;
	}

	public void startConnection( BillingClientStateListener listener )
	{
		listener.onBillingSetupFinished( new BillingResult( BillingResponseCode.OK ) );
	}

	public void queryProductDetailsAsync( QueryProductDetailsParams params, ProductDetailsResponseListener listener )
	{
		List<ProductDetails> found = new ArrayList<ProductDetails>( sProducts );
		found.removeIf( p -> !params.mIds.contains( p.getProductId() ) );
		listener.onProductDetailsResponse( new BillingResult( BillingResponseCode.OK ), found );
	}

	public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
	{
		for( Purchase p : sOffered )
		{
			if( p.getProducts().contains( params.mProductId ) )
			{
				sOffered.remove( p );
				sOwned.add( p );
				mListener.onPurchasesUpdated( new BillingResult( BillingResponseCode.OK ), Collections.singletonList( p ) );
				return new BillingResult( BillingResponseCode.OK );
			}
		}
		mListener.onPurchasesUpdated( new BillingResult( BillingResponseCode.USER_CANCELED ), null );
		return new BillingResult( BillingResponseCode.OK );
	}

	public void queryPurchasesAsync( QueryPurchasesParams params, PurchasesResponseListener listener )
	{
		boolean fail = sFailNextQuery;
		sFailNextQuery = false;
		listener.onQueryPurchasesResponse( new BillingResult( fail ? BillingResponseCode.ERROR : BillingResponseCode.OK ), fail ? new ArrayList<Purchase>() : new ArrayList<Purchase>( sOwned ) );
	}

	public void acknowledgePurchase( AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener )
	{
		listener.onAcknowledgePurchaseResponse( new BillingResult( BillingResponseCode.OK ) );
	}

	public void consumeAsync( ConsumeParams params, ConsumeResponseListener listener )
	{
		boolean owned = sOwned.removeIf( p -> p.getPurchaseToken().equals( params.mToken ) );
		listener.onConsumeResponse( new BillingResult( owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED ), params.mToken );
	}
}
