/*
 * Wraps the store's in-app billing service for one-time ("inapp") products. setup binds the
 * service from an Activity, the connection callbacks fill or clear mService, and the query, buy,
 * restore and consume methods each call that service on a new background thread. Results reach the
 * game through PlatformWrapper: product detail JSON goes to addProducts, and every completed,
 * already-owned or restored purchase goes through purchaseCompleted. Buying takes two steps:
 * purchase launches the store's screen with PURCHASE_CODE, and the hosting Activity must pass its
 * onActivityResult arguments to onPurchaseResult. Service calls only work after onServiceConnected
 * has run, since mService starts out null.
 */
package com.ellevo.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ellevo.spaceslide.PlatformWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
	
	/**
	 * Request code for the store's buy screen; onPurchaseResult ignores results that carry any
	 * other code.
	 */
	public final static int PURCHASE_CODE = 3033;
	
	private static String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY"; // YOUR KEY HERE
	
	/**
	 * Set and cleared only by the connection callbacks below, so it is null from binding until the
	 * system reports the connection, and again after a disconnect.
	 */
	IInAppBillingService mService;
	
	/**
	 * Single shared helper, set by setup and cleared by disposeHelper.
	 */
	private static BillingHelper instance;
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, IBinder service) {
	       // Converts the raw binder into the typed billing interface that every service call in
	       // this class goes through.
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	private BillingHelper(Activity activity) {
		
		// The store app's package makes the intent explicit, as bindService requires from target SDK 21 on
		activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Returns null until setup has run, and again after disposeHelper.
	 */
	public static  BillingHelper getInstance() {
		return instance;
	}
	
	public static void setup(Activity context) {
		
		// Repeated setup calls keep the first helper and its binding, so an Activity passed later
		// is not used.
		if (instance == null) {
			instance = new BillingHelper(context);
		}
	}
	
	public void disposeHelper(Activity context) {
		
		// Clearing the instance first lets a later setup create and bind a fresh helper.
		instance = null;
		
		// Unbinds only while mService is non-null, that is after onServiceConnected and before any
		// disconnect.
		if (mService != null) {
		    context.unbindService(mServiceConnection);
		}
	}
	
	// Passes the store's product details (JSON strings) to PlatformWrapper
	public void getItemsFromStore(final Context context, String[] productIds ) {
		
		// The service expects the ids under ITEM_ID_LIST as an ArrayList; Arrays.asList alone
		// gives a fixed-size list that is not an ArrayList.
		ArrayList<String> skuList = new ArrayList<String> (Arrays.asList(productIds));
		final Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		// The result is not returned; the worker thread passes it to PlatformWrapper itself.
		new Thread(new Runnable() {
			@Override 
			public void run() {
				

				Bundle skuDetails;
				try {
					// Billing API version 3, asking for one-time products only.
					skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");
					// 0 is the service's success code; on any other code nothing is reported back.
					if (response == 0) {
					   ArrayList<String> responseList
					      = skuDetails.getStringArrayList("DETAILS_LIST");
					   
					   // Each entry is one product's details as a JSON string, passed on unparsed.
					   PlatformWrapper.addProducts(responseList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	

		
	}
	
	public void purchase(final Activity context, final String productId) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
		 		Bundle buyIntentBundle;
				
				try {
					// The null last argument is the developer payload, so none is attached to the
					// purchase.
					buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
						   productId, "inapp", null);
					
					int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
					if (responseCode == 0) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				        // The outcome comes back to the Activity's onActivityResult under
				        // PURCHASE_CODE, which must forward it to onPurchaseResult.
				        context.startIntentSenderForResult(pendingIntent.getIntentSender(),
				        		PURCHASE_CODE, new Intent(),
				                0, 0, 0);
					} else if (responseCode == 7) { // 7 is response for ITEM_ALREADY_OWNED error
						// Owning the product already counts as success, so the game unlocks it
						// without showing the buy screen.
						purchaseCompleted(productId);
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

		
		
	}
	
	
	
	/**
	 * Must receive every onActivityResult call of the hosting Activity; other request codes pass
	 * through untouched.
	 */
	public void onPurchaseResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == PURCHASE_CODE) {
			
			String purchaseData = null;
			String dataSignature= null;
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	        dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
	        // On RESULT_OK the product id is read from the purchase JSON; for example data with
	        // productId "coins_100" reports "coins_100" as completed. A cancelled purchase reports
	        // nothing.
	        if (resultCode == Activity.RESULT_OK) {
	            try {
	            	JSONObject jo = new JSONObject(purchaseData);
					String productId = jo.getString("productId");
					purchaseCompleted(productId);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
		}
	}
	
	/**
	 * Reports productId as completed if the user owns it; the null continuation token asks the
	 * service for the first batch of owned items.
	 */
	public void restorePurchases(final Context context, String productId) {
		
		new Thread(new Runnable() {
			@Override 
			public void run() {
				
				Bundle ownedItems;	
				try {
					ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
					   ArrayList<String> ownedSkus =
					      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					   ArrayList<String> purchaseDataList =
					      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					   
					   // The item list and the purchase data list run in parallel, so the SKU's
					   // index also locates its purchase JSON; -1 means not owned, and nothing is
					   // reported.
					   int index = ownedSkus.indexOf(productId);
					   
					   if (index != -1) {
						   
						   String purchaseData = purchaseDataList.get(index);
						   
						   try {
							   	JSONObject jo = new JSONObject(purchaseData);
								// These reads serve as a check: if the JSON lacks productId or
								// purchaseToken, getString throws and the purchase is not
								// reported.
								jo.getString("productId");
								jo.getString("purchaseToken");
								purchaseCompleted(productId);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
					   }
					   
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		
	}
	
	/**
	 * Consumes the purchase named by token so a one-time product can be bought again; the outcome
	 * is neither checked nor reported.
	 */
	public void consumePurchase(final Context context, String token) {
		
		new Thread(new Runnable() {
			@Override 
			public void run() {
				try {
					mService.consumePurchase(3, context.getPackageName(), token);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Every successful path ends here, and the game always hears of the product with a success
	 * flag of true.
	 */
	public static void purchaseCompleted(String product_id) {
		
		PlatformWrapper.onPurchaseComplete(product_id, true);
	}


	
	
}
