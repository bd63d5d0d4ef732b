/*
 * Declares the in-app purchase operations the engine calls: passing lifecycle events on (onCreate
 * with the product SKUs, resume, pause, destroy, activity results), purchasing, restoring, and
 * reading stored prices and the currency.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;

interface IAPHandler {
	final public static int INIT_RESTORE = 1;
	final public static int QUERY_RESTORE = 2;
	
	public void onCreate(Context context, String[] skus);
	public void init();
    public void onResume();
	public void purchase(String productSKU);
	public void onPause();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onDestroy();
	public boolean isPurchased(String SKU);
	public float getIAPValue(String sku);
	void restorePurchases();
	public String getCurrency();

}
