/*
 * Sells in-app products through Google Play Billing and reports each outcome to the game through
 * EngineActivity's native callbacks. Once the billing connection is set up, it fetches product
 * details, storing prices in shared preferences, and restores owned purchases with the
 * INIT_RESTORE flag. Every purchase, whether from a new flow, a restore or an update, passes
 * through handlePurchase, which checks its state and signature before granting it. Consumables are
 * consumed first; other products are remembered and acknowledged. The flag passed along tells the
 * game which path produced a callback, and a new purchase uses 0.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The Google Play counterpart of AmazonIAP: a purchase is granted only when its signature holds. */
public class GoogleIAP implements IAPHandler, PurchasesUpdatedListener
{
	private static final String TAG = "IAP";
	private static final String SHARED_IAP_DATA = "iap_data";
	/**
	 * Returned by getIAPValue for a SKU whose price was never stored.
	 */
	private static final float defaultValue = -1.f;
	private static final int OK = BillingClient.BillingResponseCode.OK;

	private final Activity mActivity;
	private final String mPublicKey;
	private final Set<String> mConsumables = new HashSet<String>();
	/**
	 * Held only in memory: isPurchased is false for every SKU until a restore query or a purchase
	 * fills it.
	 */
	private final Set<String> mPurchased = new HashSet<String>();
	/**
	 * Filled by the product details query. purchase fails at once for a SKU not found here.
	 */
	private final Map<String, ProductDetails> mProducts = new HashMap<String, ProductDetails>();
	private BillingClient mBillingClient = null;
	/**
	 * Empty until product details arrive, then holds the currency of the last product listed.
	 */
	private String mCurrency = "";
	/**
	 * The SKU reported when onPurchasesUpdated gets a failed result, since that result carries no
	 * purchase to name.
	 */
	private String mPendingSKU = null;

	public GoogleIAP( Activity activity, String[] consumables, String[] features, String base64PublicKey )
	{
		mActivity = activity;
		mPublicKey = base64PublicKey;
		mConsumables.addAll( Arrays.asList( consumables ) );
		// Only the features array is queried for product details, so only those SKUs get a price
		// and can be bought.
		onCreate( activity, features );
	}

	@Override
	public void onCreate( Context context, final String[] skus )
	{
		mBillingClient = BillingClient.newBuilder( context ).setListener( this ).enablePendingPurchases().build();
		mBillingClient.startConnection( new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished( BillingResult result )
			{
				Log.v( TAG, "onBillingSetupFinished: " + result.getResponseCode() );
				// On any other code no products or purchases are loaded, and
				// onBillingServiceDisconnected does nothing, so every purchase call then fails.
				if( result.getResponseCode()==OK )
				{
					// Both queries are asynchronous, so restored purchases may be reported before
					// prices are stored.
					updateIAPData( skus );
					queryPurchases( INIT_RESTORE );
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
			}
		});
	}

	@Override
	public void purchase( final String productSKU )
	{
		Log.v( TAG, "purchase:" + productSKU );
		final ProductDetails details = mProducts.get( productSKU );
		if( details==null )
		{
			EngineActivity.nativePurchaseFailed( productSKU, 0 );
			return;
		}
		// Remembered before the flow starts so that a failed or cancelled result can name this
		// SKU.
		mPendingSKU = productSKU;
		// The flow is started from the UI thread.
		mActivity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList( Collections.singletonList(
					BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails( details ).build() ) ).build();
				if( mBillingClient.launchBillingFlow( mActivity, params ).getResponseCode()!=OK )
				{
					EngineActivity.nativePurchaseFailed( productSKU, 0 );
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
	{
		Log.v( TAG, "onPurchasesUpdated: " + result.getResponseCode() );
		// A user cancel, any other non-OK code, or an OK result with no purchase list is reported
		// as a failure of mPendingSKU.
		if( result.getResponseCode()==OK && purchases!=null )
		{
			for( Purchase p : purchases )
			{
				handlePurchase( p, 0 );
			}
		}
		else
		{
			EngineActivity.nativePurchaseFailed( mPendingSKU, 0 );
		}
	}

	@Override
	public void init()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public boolean isPurchased( String SKU )
	{
		return mPurchased.contains( SKU );
	}

	@Override
	public float getIAPValue( String sku )
	{
		// Prices are stored in major units, so a product priced at 990000 micros reads back as
		// 0.99.
		return mActivity.getSharedPreferences( SHARED_IAP_DATA, Context.MODE_PRIVATE ).getFloat( sku, defaultValue );
	}

	@Override
	public void restorePurchases()
	{
		queryPurchases( QUERY_RESTORE );
	}

	@Override
	public String getCurrency()
	{
		return mCurrency;
	}

	/** Keeps the products and stores their prices in the shared preferences, and takes the currency. */
	private void updateIAPData( String[] skus )
	{
		List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
		for( String s : skus )
		{
			products.add( QueryProductDetailsParams.Product.newBuilder().setProductId( s ).setProductType( BillingClient.ProductType.INAPP ).build() );
		}
		mBillingClient.queryProductDetailsAsync( QueryProductDetailsParams.newBuilder().setProductList( products ).build(), new ProductDetailsResponseListener()
		{
			@Override
			public void onProductDetailsResponse( BillingResult result, List<ProductDetails> details )
			{
				SharedPreferences.Editor editor = mActivity.getSharedPreferences( SHARED_IAP_DATA, Context.MODE_PRIVATE ).edit();
				for( ProductDetails d : details )
				{
					ProductDetails.OneTimePurchaseOfferDetails offer = d.getOneTimePurchaseOfferDetails();
					mProducts.put( d.getProductId(), d );
					// Micros are millionths of the currency unit: 1990000 / 1000000 gives 1.99.
					editor.putFloat( d.getProductId(), offer.getPriceAmountMicros() / 1000000.f );
					mCurrency = offer.getPriceCurrencyCode();
				}
				editor.commit();
			}
		});
	}

	/** Reports every owned purchase with the flag, then the end of the restore. */
	private void queryPurchases( final int flag )
	{
		mBillingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder().setProductType( BillingClient.ProductType.INAPP ).build(), new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse( BillingResult result, List<Purchase> purchases )
			{
				// A failed query reports only the restore failure; no per-purchase callback is
				// sent.
				if( result.getResponseCode()!=OK )
				{
					Log.v( TAG, "Purchase Restore Failed!" );
					EngineActivity.nativeRestoreFailed( flag );
					return;
				}
				for( Purchase p : purchases )
				{
					handlePurchase( p, flag );
				}
				// Reported after each purchase has been passed on, but a consumable's own success
				// arrives later, when its consume call returns.
				EngineActivity.nativeRestoreSucceeded( flag );
			}
		});
	}

	/** Grants a paid purchase whose signature holds: a consumable once consumed, else acknowledged and remembered. */
	private void handlePurchase( Purchase purchase, final int flag )
	{
		// Only the first product of a purchase is granted.
		final String sku = purchase.getProducts().get( 0 );
		// A pending purchase, or one whose signature fails, is reported as failed and is neither
		// consumed nor acknowledged.
		if( purchase.getPurchaseState()!=Purchase.PurchaseState.PURCHASED || !verify( purchase.getOriginalJson(), purchase.getSignature() ) )
		{
			Log.w( TAG, "Purchase not paid or not verified: " + sku );
			EngineActivity.nativePurchaseFailed( sku, flag );
		}
		else if( mConsumables.contains( sku ) )
		{
			// Success is reported only after the consume succeeds, which also lets the product be
			// bought again.
			mBillingClient.consumeAsync( ConsumeParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(), new ConsumeResponseListener()
			{
				@Override
				public void onConsumeResponse( BillingResult result, String purchaseToken )
				{
					if( result.getResponseCode()==OK )
					{
						EngineActivity.nativePurchaseSucceeded( sku, flag );
					}
					else
					{
						EngineActivity.nativePurchaseFailed( sku, flag );
					}
				}
			});
		}
		else
		{
			// Granted before acknowledgement, and the acknowledge result is ignored. An already
			// acknowledged restore is only granted again.
			mPurchased.add( sku );
			EngineActivity.nativePurchaseSucceeded( sku, flag );
			if( !purchase.isAcknowledged() )
			{
				mBillingClient.acknowledgePurchase( AcknowledgePurchaseParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken() ).build(), new AcknowledgePurchaseResponseListener()
				{
					@Override
					public void onAcknowledgePurchaseResponse( BillingResult result )
					{
					}
				});
			}
		}
	}

	/** True when signature is the RSA (SHA1withRSA) signature of json by the app's key. */
	private boolean verify( String json, String signature )
	{
		try
		{
			Signature sig = Signature.getInstance( "SHA1withRSA" );
			// The key is the Base64 of an X.509-encoded RSA public key, and it is decoded again on
			// each call.
			sig.initVerify( KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( Base64.decode( mPublicKey, Base64.DEFAULT ) ) ) );
			sig.update( json.getBytes( StandardCharsets.UTF_8 ) );
			return sig.verify( Base64.decode( signature, Base64.DEFAULT ) );
		}
		catch( Exception e )
		{
			Log.w( TAG, "verify: " + e );
			return false;
		}
	}
}
