/*
 * Connects the Amazon in-app purchasing library to the engine's IAPHandler contract. onCreate
 * registers an observer and requests item data for the given SKUs. The observer's callbacks arrive
 * later: they either store parsed prices in the "iap_data" preferences or pass purchase and
 * restore results to EngineActivity's native callbacks. getIAPValue and getCurrency read back what
 * onItemDataResponse wrote, so they return -1 and an empty string until that response has been
 * handled. Currency and the pending-purchase fields are static, so every instance shares them.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonIAP implements IAPHandler {
	private static final String TAG = "IAP";
	
	/**
	 * Set from the last price in an item data response that matched one of the symbol checks. It
	 * stays empty if no price ever matched.
	 */
	private static String Currency = "";
	private static final String UNDEFINED = "undefined";
	
	private static final String DOLLAR = "$";
	private static final String EURO = "EUR";
	private static final String YEN = "JPY";
	private static final String POUND = "GBP";
	
	/**
	 * Request id and SKU of a pending purchase, used only when a purchase response carries no
	 * receipt. Both go back to UNDEFINED after every purchase response.
	 */
	private static String LastPurchaseId = UNDEFINED;
	private static String LastPurchaseSKU = UNDEFINED;
	private static final String SHARED_IAP_DATA = "iap_data";
	/**
	 * Value that getIAPValue returns when no price was stored for a SKU.
	 */
	private static final float defaultValue = -1.f;
	
	/**
	 * SKUs passed to onCreate; as a set it drops duplicates before they go into the item data
	 * request.
	 */
	private Set<String> skus = new HashSet<String>();
	
	private Context context = null;
	private boolean isInited = false;

	
	
	
    /**
     * Receives every asynchronous purchasing callback. onCreate registers it once, with the
     * context given there.
     */
    private class AmazonIAPObserver extends BasePurchasingObserver {
        public AmazonIAPObserver(Context aContext) {
            super(aContext);
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
            // Each time the SDK reports itself available, the user id is requested again, and
            // onGetUserIdResponse only logs the reply.
            PurchasingManager.initiateGetUserIdRequest();
        }

        /** 
         * Callback for {@link com.amazon.inapp.purchasing.PurchasingManager#initiateGetUserIdRequest}; only logs the response.
         */
        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
            Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
            Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
            Log.v(TAG, "IdRequestStatus:" +getUserIdResponse.getUserIdRequestStatus());
        }

        /** 
         * Callback for {@link com.amazon.inapp.purchasing.PurchasingManager#initiateItemDataRequest}.
         * Stores the parsed price of every item in the shared preferences and picks the currency.
         */
        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
            Log.v(TAG, "onItemDataResponse recieved");
            
            Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
            Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
            
            switch(itemDataResponse.getItemDataRequestStatus()) {
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                // Skus that you can not purchase will be here.
                for(String s : itemDataResponse.getUnavailableSkus()) {
                    Log.v(TAG, "Unavailable SKU:" + s);
                }
                // falls through to store the available items
            case SUCCESSFUL:
                // Opens the same private preferences file that getIAPValue later reads through the
                // stored context.
                SharedPreferences iapData = EngineActivity.getInstance().getSharedPreferences(SHARED_IAP_DATA, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = iapData.edit();
                
                final Map<String, Item> items = itemDataResponse.getItemData();
                for(String key : items.keySet()) {
                    Item i = items.get(key);
                    Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", 
                            i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
                    
                    // A failure for one item, such as a price that does not parse, is logged and
                    // skips only that item's price, and the loop goes on with the next item.
                    try {
	                    // The price string decides both the currency and the stored value. The
	                    // currency checks run for every item, so the last item that matches sets
	                    // Currency. A price that matches none leaves the earlier value.
	                    final String price = i.getPrice();
	                    // get currency from 1 price
	                    if (price.contains(DOLLAR)) { // Standard dollar
	                        Currency = DOLLAR; 
	                    }
	                    else if (price.contains("\u00e2\u201a\u00ac")) { // Euro issue 
	                        Currency = EURO;
	                    }
	                    else if (price.contains("\u00c2\u0104")) { // Yen issue
	                        Currency = YEN;
	                    }
	                    else if (price.contains("\u00c2\u0141")) { // Pound issue
	                        Currency = POUND;
	                    }
                    
	                    String processed_price = price.replaceAll("[^\\d.,]", "") // Get rid all from original symbols (currency)
	                    		.replaceAll(",", ".");// replace for float parsing
	                    Log.i(TAG, String.format("original price:%s \nprocessed price:%s", price, processed_price));
	                    // Example: "$0.99" becomes "0.99" and is stored as 0.99f under the item's
	                    // SKU, and "0,99" also becomes "0.99". A string that still is not a valid
	                    // float throws and is caught below.
	                    float p = Float.parseFloat(processed_price);
                    	editor.putFloat(i.getSku(), p);
                    }
                    catch (Exception e) {
                    	Log.w(TAG, e.toString());
                    	// prob parsing error (price no a number),ignore
                    }
                    
                }
                // All prices are written in one commit after the loop. A FAILED status writes
                // nothing, so prices stored earlier remain.
                editor.commit();
                return;
            case FAILED:
				Log.v(TAG, "onItemDataResponse FAILED !");
				break;
			default:
				break;
            }
        }

        /** 
         * Callback for {@link com.amazon.inapp.purchasing.PurchasingManager#initiatePurchaseRequest}. 
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        	
        	if(purchaseResponse == null){
        		Log.v(TAG, "Purchase response is null!");
        		return;
        	}
        	
        	// Falls back to the literal "unknown" when neither the receipt nor a matching pending
        	// request gives a SKU. The engine callbacks then receive that literal.
        	String sku = "unknown";
        	final Receipt receipt = purchaseResponse.getReceipt();
        	if(receipt != null)
        	{
        		sku = receipt.getSku();
        	}
        	else
        	{
        		if(LastPurchaseId.equals(purchaseResponse.getRequestId())) sku = LastPurchaseSKU; 
        	}
        	
            // ALREADY_ENTITLED is reported as a success so the engine grants the item, while
            // INVALID_SKU and FAILED report a failure. Any other status sends nothing but still
            // clears the pending fields below.
            switch(purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    Log.v(TAG, "Purchase Succesful! feature:" + sku);
                    EngineActivity.nativePurchaseSucceeded(sku, 0);
                    break;
                case INVALID_SKU:
                	Log.v(TAG, "Purchase INVALID_SKU! feature:" + sku);
                	EngineActivity.nativePurchaseFailed(sku, 0);
                	break;
                case ALREADY_ENTITLED:
                	Log.v(TAG, "Purchase ALREADY_ENTITLED: " + sku);
                	EngineActivity.nativePurchaseSucceeded(sku, 0);
                	break;
                case FAILED:
                	Log.v(TAG, "Purchase FAILED! feature:" + sku);
                	EngineActivity.nativePurchaseFailed(sku, 0);
                	break;
                default:
                	break;
            }
            
            // reset the pending purchase info
            LastPurchaseId = UNDEFINED;
            LastPurchaseSKU = UNDEFINED;
        }

        /** 
         * Callback for {@link com.amazon.inapp.purchasing.PurchasingManager#initiatePurchaseUpdatesRequest}. 
         * Every returned {@link com.amazon.inapp.purchasing.Receipt} is reported to the engine as a purchase.
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            // Each receipt in a successful response is reported as a purchase before
            // nativeRestoreSucceeded, so the engine sees the restored items first. Receipts
            // without a SKU are only logged.
            if(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus().equals(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)) {
                for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    String       itemKey = receipt.getSku();
                    if (itemKey != null) {
                        Log.v(TAG, "Purchase restore succesful! feature:" + itemKey);
                        EngineActivity.nativePurchaseSucceeded(itemKey, 0);
                    }
                    else {
                        Log.v(TAG, "Purchase restore null feature");
                        // Error processing receipt.
                    }
                }
                EngineActivity.nativeRestoreSucceeded(0);
            }
            else {
                Log.v(TAG, "Purchase Restore Failed!");
                EngineActivity.nativeRestoreFailed(0);
            }
        }

    }

	/**
	 * Must run before getIAPValue, which needs the context stored here. The observer is registered
	 * before the item data request, so the response has a receiver.
	 */
	@Override
	public void onCreate(Context context, String[] skus) {
		this.context = context;
        PurchasingManager.registerObserver(new AmazonIAPObserver(context));
        
        isInited = true;
        
		for(String s : skus) {
			this.skus.add(s);
		}
		
        updateIAPData();
		Log.v(TAG, "Inited!!!");
	}

	@Override
    public void onResume() {
		// Requests the user id again on each resume, but only once onCreate has run.
		if(isInited)
			PurchasingManager.initiateGetUserIdRequest();
	}
	
	@Override
	public void purchase(String productSKU)
	{
		// The result comes back through onPurchaseResponse, not from this call.
		PurchasingManager.initiatePurchaseRequest(productSKU);
		Log.v(TAG, "purchase:" + productSKU);
	}

	@Override
	public void init() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean isPurchased(String SKU) {
		// Always returns false. Purchases reach the engine through nativePurchaseSucceeded
		// instead.
		return false;
	}

	@Override
	public float getIAPValue(String sku) {
        // A stored price of exactly -1 cannot be told apart from a missing one, so it is logged
        // and returned as missing.
        SharedPreferences iapData = context.getSharedPreferences(SHARED_IAP_DATA, Context.MODE_PRIVATE);
        float value = iapData.getFloat(sku, defaultValue);
        if (value == defaultValue) {
        	Log.v(TAG, "getIAPValue:" + sku + " can't find value! (returns default value)");
        }
        
		return value;
	}
	
	@Override
	public void restorePurchases()
	{
    	// Asks for every receipt from the beginning, and they arrive in onPurchaseUpdatesResponse.
    	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public String getCurrency() {
		return Currency;
	}
	
	private void updateIAPData() {
		PurchasingManager.initiateItemDataRequest(skus);
	}


}
