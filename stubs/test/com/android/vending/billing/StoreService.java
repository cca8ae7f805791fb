package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing service that the store app binds on a device (Google Play billing is
 * not rebuilt here). It holds the catalogue a run gives it and answers in the service's own terms.
 * It answers unpaid: an item is owned only after a test's own setOwned call, or after the run
 * delivers the purchase screen's OK result made by purchaseResult.
 */
public class StoreService extends IInAppBillingService.Stub {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> mOwnedTokens = new LinkedHashMap<String, String>();
	private int mPurchases = 0;

	public StoreService(Context context) {
		mContext = context;
	}

	public synchronized void addProduct(String productId, String title, String description, String price) throws JSONException {
		mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
				.put("title", title).put("description", description).put("price", price));
	}

	/** Makes the item owned, as a purchase on another device would; returns its purchase token. */
	public synchronized String setOwned(String productId) {
		String token = productId + ".token." + (++mPurchases);
		mOwnedTokens.put(productId, token);
		return token;
	}

	/** The purchase screen's OK result for the intent it was started with: the item becomes owned. */
	public Intent purchaseResult(Intent purchaseScreen) throws JSONException {
		String productId = purchaseScreen.getStringExtra("productId");
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchaseData(productId, setOwned(productId)))
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	private static String purchaseData(String productId, String token) throws JSONException {
		// Only productId and purchaseToken; the real purchase data also holds orderId,
		// purchaseTime, purchaseState and developerPayload.
		return new JSONObject().put("productId", productId).put("purchaseToken", token).toString();
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(productId)) {
				details.add(mCatalogue.get(productId).toString());
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (mOwnedTokens.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 7); // ITEM_ALREADY_OWNED
		} else if (!mCatalogue.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 4); // ITEM_UNAVAILABLE
		} else {
			Intent purchaseScreen = new Intent(ACTION_PURCHASE).putExtra("productId", sku);
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		for (Map.Entry<String, String> owned : mOwnedTokens.entrySet()) {
			items.add(owned.getKey());
			try {
				data.add(purchaseData(owned.getKey(), owned.getValue()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		// No INAPP_DATA_SIGNATURE_LIST or continuation token, unlike the real service; all owned
		// items come in one page.
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwnedTokens.values().remove(purchaseToken) ? 0 : 8; // 8: ITEM_NOT_OWNED
	}
}
