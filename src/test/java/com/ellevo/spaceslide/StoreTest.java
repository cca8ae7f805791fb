/*
 * Checks in-app billing against the fake StoreService, which is stocked with two products before
 * the game starts. The tests cover product lookups, purchases through the store screen, restores
 * and consumption. Billing calls do their work on other threads, so each test runs awaitWorkers
 * before it reads nativeCalls.
 */
package com.ellevo.spaceslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreService;
import com.ellevo.utils.BillingHelper;

import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

public class StoreTest extends GameRun {

	@Before
	public void openStore() throws JSONException {
		// Added before start, so the products exist when the game binds the store.
		store.addProduct("coins", "Coins", "A bag of coins", "$0.99");
		store.addProduct("shield", "Shield", "Survive one crash", "$1.99");
		start(true);
	}

	private Intent buy(String productId) throws InterruptedException {
		PlatformWrapper.BuyItem(productId);
		awaitWorkers();
		// A purchase goes out as an IntentSender request with PURCHASE_CODE and opens the store's
		// purchase screen.
		assertEquals(BillingHelper.PURCHASE_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent purchaseScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(StoreService.ACTION_PURCHASE, purchaseScreen.getAction());
		return purchaseScreen;
	}

	@Test
	public void productsComeBackInOrder() throws InterruptedException {
		PlatformWrapper.getItemsFromStore(new String[] {"shield", "coins"});
		awaitWorkers();
		// Products come back in the requested order, not the store's: the array is sized to the
		// request, each product carries its index (shield 0, coins 1), and itemsStoreLoaded comes
		// last.
		assertEquals(List.of(List.of("createArray", 2),
				List.of("addProduct", "shield", "Shield", "Survive one crash", "$1.99", 0),
				List.of("addProduct", "coins", "Coins", "A bag of coins", "$0.99", 1),
				List.of("itemsStoreLoaded")), nativeCalls());
	}

	@Test
	public void aMalformedProductSkipsTheRestButTheStoreStillLoads() throws Exception {
		// A product with no price ends the list early: for coins, broken, shield the array is
		// still sized 3, but only coins at 0 is added, shield is never reached, and
		// itemsStoreLoaded is still sent.
		store.addProduct("broken", "Broken", "No price", null);
		PlatformWrapper.getItemsFromStore(new String[] {"coins", "broken", "shield"});
		awaitWorkers();
		assertEquals(List.of(List.of("createArray", 3),
				List.of("addProduct", "coins", "Coins", "A bag of coins", "$0.99", 0),
				List.of("itemsStoreLoaded")), nativeCalls());
	}

	@Test
	public void aPurchaseCompletesThroughTheStoreScreen() throws Exception {
		// purchaseResult builds the reply the store's purchase screen would return for that
		// intent.
		Intent result = store.purchaseResult(buy("coins"));
		activity.onActivityResult(BillingHelper.PURCHASE_CODE, Activity.RESULT_OK, result);
		awaitWorkers();
		assertEquals(List.of(List.of("onPurchaseCompleteNative", "coins", true)), nativeCalls());

		// Buying an owned product again neither calls native code nor opens a purchase screen.
		PlatformWrapper.BuyItem("coins"); // already owned
		awaitWorkers();
		assertEquals(2, nativeCalls().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCancelledPurchaseGivesNothing() throws Exception {
		buy("shield");
		// After a cancelled purchase, the product is not owned, so restoring it reports nothing.
		activity.onActivityResult(BillingHelper.PURCHASE_CODE, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1));
		PlatformWrapper.restoreProductWithId("shield");
		awaitWorkers();
		assertEquals(List.of(), nativeCalls());
	}

	@Test
	public void onlyOwnedProductsAreRestored() throws InterruptedException {
		store.setOwned("shield");
		PlatformWrapper.restoreProductWithId("coins");
		PlatformWrapper.restoreProductWithId("shield");
		awaitWorkers();
		assertEquals(List.of(List.of("onPurchaseCompleteNative", "shield", true)), nativeCalls());
	}

	@Test
	public void aConsumedProductIsNoLongerOwned() throws InterruptedException {
		// setOwned marks the product as bought and returns its purchase token, which
		// consumePurchase uses.
		String token = store.setOwned("coins");
		BillingHelper.getInstance().consumePurchase(activity, token);
		awaitWorkers();
		PlatformWrapper.restoreProductWithId("coins");
		awaitWorkers();
		assertEquals(List.of(), nativeCalls());
	}
}
