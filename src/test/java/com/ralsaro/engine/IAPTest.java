/*
 * Tests EngineActivity's in-app purchase calls against BillingClient, whose products, purchases
 * and failures the tests configure through its static methods. A purchase that is cancelled or
 * whose signature fails verification is reported as failed. Restores report success or failure
 * with the code of what triggered them, and prices and currency are read from the store's product
 * details.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
	private static final String NOADS = "com.ralsaro.monsterfeeder.noads";

	@After
	public void emptyStore()
	{
		// BillingClient state is static and outlives a test, so it is cleared after each one to
		// keep products and purchases from leaking into the next.
		BillingClient.reset();
	}

	@Test
	public void purchaseFailsWhenCancelledOrNotVerified() throws Exception
	{
		BillingClient.addProduct( NOADS, 990000, "EUR" );
		Robolectric.buildActivity( EngineActivity.class ).setup();
		int m = GameCalls.mark();
		// With no purchase queued in the store, this first attempt fails, giving the first of the
		// two nativePurchaseFailed calls.
		EngineActivity.purchase( NOADS );
		// The store reports this purchase as made, but its signature is not the app key's.
		BillingClient.addPurchase( "{\"productId\":\"" + NOADS + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "bm90IHNpZ25lZA==" );
		EngineActivity.purchase( NOADS );
		assertEquals( Arrays.asList( "nativePurchaseFailed(" + NOADS + ", 0)", "nativePurchaseFailed(" + NOADS + ", 0)" ), GameCalls.since( m ) );
		assertFalse( EngineActivity.isPurchased( NOADS ) );
	}

	@Test
	public void restoreReportsItsEnd()
	{
		int m = GameCalls.mark();
		Robolectric.buildActivity( EngineActivity.class ).setup();
		// Setup alone runs a restore, reported with INIT_RESTORE; later explicit restores report
		// QUERY_RESTORE.
		assertTrue( GameCalls.since( m ).contains( "nativeRestoreSucceeded(" + IAPHandler.INIT_RESTORE + ")" ) );
		m = GameCalls.mark();
		EngineActivity.restorePurchases();
		// Makes only the next query fail, so the second restore reports nativeRestoreFailed while
		// the first succeeded.
		BillingClient.failNextQuery();
		EngineActivity.restorePurchases();
		assertEquals( Arrays.asList( "nativeRestoreSucceeded(" + IAPHandler.QUERY_RESTORE + ")", "nativeRestoreFailed(" + IAPHandler.QUERY_RESTORE + ")" ), GameCalls.since( m ) );
	}

	@Test
	public void pricesAndCurrencyComeFromTheStore()
	{
		BillingClient.addProduct( NOADS, 990000, "EUR" );
		BillingClient.addProduct( "com.ralsaro.monsterfeeder.unlockheroes", 1990000, "EUR" );
		Robolectric.buildActivity( EngineActivity.class ).setup();
		EngineActivity.initIAP();
		// Store prices are in micro units, so 990000 becomes 0.99; a product the store does not
		// list gives -1.
		assertEquals( 0.99f, EngineActivity.getIAPValue( NOADS ), 0 );
		assertEquals( 1.99f, EngineActivity.getIAPValue( "com.ralsaro.monsterfeeder.unlockheroes" ), 0 );
		assertEquals( -1.f, EngineActivity.getIAPValue( "com.ralsaro.monsterfeeder.donate2" ), 0 );
		assertEquals( "EUR", EngineActivity.getCurrency() );
	}

	@Test
	public void iapPopupAsksToUpdateThePlayStore()
	{
		Robolectric.buildActivity( EngineActivity.class ).setup();
		EngineActivity.iapPopup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( "Please update PlayStore app", shadowOf( dialog ).getMessage().toString() );
	}
}
