/*
 * Connects the game's native code to Android services: Google Play game services sign-in,
 * achievements and leaderboards, VK, Facebook and Twitter logins, in-app billing, photo picking,
 * Flurry analytics and rating prompts. Every method reaches the activity through
 * SpaceSlide.getInstance(), so that instance must exist before any call. Most methods first check
 * the static isOnline flag, which only onNetworkStateChanged changes; when it is false they do
 * nothing or show a connection toast. Results go back to native code through the native methods
 * declared here, and billing callbacks are posted to the GL thread with runOnGLThread before those
 * native calls run.
 */
package com.ellevo.spaceslide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.plus.PlusShare;
import com.google.example.games.basegameutils.GameHelper;
import com.ellevo.utils.Appirater;
import com.ellevo.utils.BillingHelper;
import com.ellevo.utils.FacebookHelper;
import com.ellevo.utils.GameServicesHelper;
import com.ellevo.utils.TwitterHelper;
import com.ellevo.utils.TwitterLoginActivity;
import com.ellevo.utils.VkAccount;
import com.ellevo.utils.VkHelper;
import com.ellevo.utils.VkLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformWrapper
{
	protected static List<String> nextIdsForSkuDetails;
	public static Activity getActivity()
	{
		return SpaceSlide.getInstance();
	}
	public static GameHelper getGameHelper()
	{
		return SpaceSlide.getInstance().getGameHelper();
	}
	
	/**
	 * Starts false, so until onNetworkStateChanged(true) is called, every online-gated method does
	 * nothing or shows the internet toast.
	 */
	public static boolean isOnline = false;
	public static boolean isOnline()
	{
		return isOnline;
	}
	
	public static void onNetworkStateChanged(boolean isOnline)
	{
		PlatformWrapper.isOnline = isOnline;
	}
	
	/**
	 * Returns true only when online, signed in, and the Plus client is connected. With connect
	 * set, each missing step is started, but the result is computed first, so a call that starts
	 * sign-in still returns false. Because &= keeps loggedIn false, an unsigned user gets both
	 * beginUserInitiatedSignIn and a Plus connect() in the same call.
	 */
	public static boolean isGPlusLoggedIn(boolean connect)
	{
		boolean loggedIn = true;
		if (!isOnline())
		{
			if (connect)
			{
				showInternetAlert();
			}
			loggedIn = false;
			return loggedIn;
		}
		
		loggedIn &= getGameHelper().isSignedIn();
		if (!loggedIn && connect)
		{
			getGameHelper().beginUserInitiatedSignIn();
		}
		
		loggedIn &= getGameHelper().getPlusClient().isConnected();
		if (!loggedIn && connect)
		{
			getGameHelper().getPlusClient().connect();
		}
		
		return loggedIn;
	}
	
	public static final native void googlePlusDidLoginNative();
	public static final native void googlePlusDidPostNative();
	
	/**
	 * Same pattern as isGPlusLoggedIn, but it checks and connects the games client instead of the
	 * Plus client.
	 */
	public static boolean isGameHelperConnected(boolean connect)
	{
		boolean loggedIn = true;
		if (!isOnline())
		{
			if (connect)
			{
				showInternetAlert();
			}
			loggedIn = false;
			return loggedIn;
		}
		
		loggedIn &= getGameHelper().isSignedIn();
		if (!loggedIn && connect)
		{
			getGameHelper().beginUserInitiatedSignIn();
		}
		
		loggedIn &= getGameHelper().getGamesClient().isConnected();
		if (!loggedIn && connect)
		{
			getGameHelper().getGamesClient().connect();
		}
		
		return loggedIn;
	}
	
	/**
	 * Shares the text together with the app's Play Store page, built from the package name. The
	 * result comes back under GP_SHARE_ACTIVITY. Offline, nothing happens and no toast is shown.
	 */
	public static void shareOnGPlus(String text)
	{
		if (isOnline())
		{
			String url = String.format("https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName());
			Intent shareIntent = new PlusShare.Builder(getActivity()).setType("text/plain")
					.setText(text)
					.setContentUrl(Uri.parse(url))
					.getIntent();
			
			getActivity().startActivityForResult(shareIntent, GameServicesHelper.GP_SHARE_ACTIVITY);
		}
	}
	
	/**
	 * When offline, isGameHelperConnected(true) shows the toast. When not connected, it starts
	 * sign-in, and the achievements screen is not opened during that call.
	 */
	public static void showAchievements()
	{
		if (isOnline() && isGameHelperConnected(true))
		{
			getActivity().startActivityForResult(getGameHelper().getGamesClient().getAchievementsIntent(), 
				GameServicesHelper.GS_ACHIEVEMENTS_ACTIVITY);
		}
	}
	
	public static void showLeaderboard(String leaderboardId)
	{
		if (!isOnline())
		{
			showInternetAlert();
			return;
		}
		
		// Offline was already handled above, so this call can only start sign-in or report that it
		// is connected.
		if (isGameHelperConnected(true))
		{
			getActivity().startActivityForResult(getGameHelper().getGamesClient().getLeaderboardIntent(leaderboardId), 
				GameServicesHelper.GS_LEADERBOARD_ACTIVITY);
		}
	}
	
	/**
	 * Holds a target step count and an achievement id, and applies them once the player's
	 * achievements have loaded. The buffer is closed on every path, including the early return.
	 */
	public static class CustomOnAchievementsLoadedListener implements OnAchievementsLoadedListener
	{
		private String achievementId;
		private int percent;
		
		public CustomOnAchievementsLoadedListener(int percent, String achievementId) {
			this.achievementId = achievementId;
			this.percent = percent;
		}
		
		@Override
		public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer)
		{
			if (statusCode == GamesClient.STATUS_OK)
			{
				for (Achievement achievement : buffer)
				{
					if (achievement.getAchievementId().equals(achievementId))
					{
						// Incremental achievements only move forward. For example, with 30 current
						// steps and percent 75, it increments by 45. With percent 20, newSteps is
						// -10, so nothing is sent.
						if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
						{
							int prevSteps = achievement.getCurrentSteps();
							int newSteps = percent - prevSteps;
							if (newSteps > 0)
							{
								getGameHelper().getGamesClient().incrementAchievement(achievementId, newSteps);
							}
							else
							{
								buffer.close();
								return;
							}
						}
						else
						{
							getGameHelper().getGamesClient().unlockAchievement(achievementId);
						}						
					}
				}			
			}
			else
			{
				Log.e("Achievements", "onAchievementsLoaded. Status is not OK");
			}
			buffer.close();
		}
	}
	
	/**
	 * Passing false means it never prompts for sign-in. Loading with forceReload true makes the
	 * listener compare against a fresh step count.
	 */
	public static void submitAchievement(int progress, String achievementId)
	{
		if (isOnline() && isGameHelperConnected(false))
		{		
			getGameHelper().getGamesClient().loadAchievements(new CustomOnAchievementsLoadedListener(progress, achievementId), true);
		}
	}
	
	/**
	 * Silently skipped when offline or not connected; no sign-in is started.
	 */
	public static void submitScore(int value, String leaderboardId)
	{
		if (isOnline() && isGameHelperConnected(false))
		{
			getGameHelper().getGamesClient().submitScore(leaderboardId, value);
		}
	}
	
	/**
	 * Returns true only when online and VkHelper holds a valid token. With autologin set, it
	 * starts VkLoginActivity under VK_LOGIN_ACTIVITY and still returns false for this call.
	 */
	public static boolean isVkLoggedIn(boolean autologin)
	{
		boolean loggedIn = false;
		if (!isOnline())
		{
			if (autologin)
			{
				showInternetAlert();
			}
			return loggedIn;
		}
		
		Activity act = SpaceSlide.getInstance();
		if (VkHelper.getInstance(act).isTokenValid()) {
			loggedIn = true;
		} else {
			if (autologin)
			{
				Intent loginIntent = new Intent();
        		loginIntent.setClass(act, VkLoginActivity.class);
        		act.startActivityForResult(loginIntent, VkHelper.VK_LOGIN_ACTIVITY);
			}
		}
		
		return loggedIn;
	}
	
	/**
	 * Offline, the login result is ignored: the account is neither saved nor cleared.
	 */
	public static void onVkLoginActitivyResult(int resultCode, Intent intent)
	{
		if (isOnline())
		{
	        // On success, the stored account's token and numeric user id, turned into a string, go
	        // to native code. Any other result code clears the stored account.
	        if (Activity.RESULT_OK == resultCode) {
	            // Save account info
	            VkHelper.getInstance(getActivity()).setAccount(intent, getActivity());

	            VkAccount account = VkHelper.getInstance(getActivity()).getAccount();
	            vkontakteDidLogin(account.access_token, String.valueOf(account.user_id));
	        }         
	        else {
	            // Clear account info
	            VkHelper.getInstance(getActivity()).clearAccount(getActivity());
	        }
		}
	}
	
	public static final native void vkontakteDidLogin(String token, String userId);
	
	/**
	 * Same shape as isVkLoggedIn. Here the missing token leads to FacebookHelper.login, and the
	 * method returns false meanwhile.
	 */
	public static boolean isFacebookLoggedIn(boolean autologin)
	{
		boolean loggedIn = false;
		if (!isOnline())
		{
			if (autologin)
			{
				showInternetAlert();
			}
			return loggedIn;
		}
		
		if (FacebookHelper.getInstance().isTokenValid())
		{
			loggedIn = true;
		}
		else
		{
			if (autologin)
			{
				FacebookHelper.getInstance().login(SpaceSlide.getInstance());
			}
		}
		
		return loggedIn;
	}
	public static final native void facebookDidLogin(String token);
	
	/**
	 * Same shape again. An invalid access token starts TwitterLoginActivity under
	 * TWITTER_LOGIN_ACTIVITY.
	 */
	public static boolean isTwitterLoggedIn(boolean autologin)
	{
		boolean loggedIn = false;
		if (!isOnline())
		{
			if (autologin)
			{
				showInternetAlert();
			}
			return loggedIn;
		}
		
		if (TwitterHelper.getInstance(SpaceSlide.getInstance()).isAccessTokenValid())
		{
			loggedIn = true;
		}
		else
		{
			if (autologin)
			{
				Intent loginIntent = new Intent();
				loginIntent.setClass(SpaceSlide.getInstance(), TwitterLoginActivity.class);
				SpaceSlide.getInstance().startActivityForResult(loginIntent, TwitterHelper.TWITTER_LOGIN_ACTIVITY);
			}
		}
		
		return loggedIn;
	}
	
	/**
	 * Appends a space and the app's Play Store URL to the message before posting, so the tweet
	 * always ends with the store link.
	 */
	public static void postToTwitter(String message)
	{
		if (isOnline())
		{
			String url = String.format("https://play.google.com/store/apps/details?id=%s", getActivity().getPackageName());
			message = message.concat(" " + url);
			TwitterHelper.getInstance(SpaceSlide.getInstance()).updateTwitterStatus(message);
		}
	}
	public static final native void twitterDidLogin(String token, String tokenSecret);
	public static final native void twitterDidPostNative();
	
	public static final native void photoChoosen(Bitmap avatar);
	
	public static final native void onPurchaseCompleteNative(String productId, boolean isPurchased);
	
	/**
	 * Called from the billing side. The native callback is queued onto the GL thread, which is why
	 * the arguments are final.
	 */
	public static void onPurchaseComplete(final String productId, final boolean isPurchased)
	{
		SpaceSlide act = SpaceSlide.getInstance();
		act.runOnGLThread(new Runnable()
		{
			public void run()
			{
				onPurchaseCompleteNative(productId, isPurchased);
			}
		});
	}
	
	public static void getItemsFromStore(String[] itemsToLoad)
	{
		if (isOnline())
		{
			BillingHelper.getInstance().getItemsFromStore(getActivity(), itemsToLoad);
		}
	}
	
	/**
	 * On the GL thread, createArray is sized to the full response list, then each JSON entry's
	 * productId, price, description and title are passed to addProduct with its position. A
	 * JSONException ends the loop at that entry, and storeItemsLoaded still runs afterwards.
	 */
	public static void addProducts(final ArrayList<String> responseList)
	{
		SpaceSlide.getInstance().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				createArray(responseList.size());
				int j = 0;
				try {
					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
					    final String sku = object.getString("productId");
					    final String price = object.getString("price");
					    final String description = object.getString("description");
					    final String title = object.getString("title");
					    
						addProduct(sku, title, description, price, j);
						j++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				storeItemsLoaded(true);
			}
		});
	}
	
	/**
	 * Queues itemsStoreLoaded as a separate GL-thread task, so it runs after the current runnable.
	 * The res argument is not used.
	 */
	public static void storeItemsLoaded(boolean res)
	{
		SpaceSlide.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				itemsStoreLoaded();
			}					
		});
	}
	
	public static final native void itemsStoreLoaded();
	public static final native void createArray(int size);
	public static final native void addProduct(String productId, String title, String description, String price, int index);
	
	/**
	 * Offline, the purchase is not started and nothing is reported back.
	 */
	public static void BuyItem(String productId)
	{
		if (isOnline())
		{
			BillingHelper.getInstance().purchase(getActivity(), productId);
		}
	}
	
	public static void restoreProductWithId(String productId)
	{
		if (isOnline())
		{
			BillingHelper.getInstance().restorePurchases(getActivity(), productId);
		}
	}
	
	/**
	 * Builds the source chooser on the calling thread but creates and shows it on the UI thread.
	 * The camera returns under request code 1 and the gallery under code 2.
	 */
	public static void choosePhoto()
	{
		
		final SpaceSlide activity = SpaceSlide.getInstance();
		final CharSequence [] items = {"camera", "gallery"};
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The items array holds the same string literals compared here, and literals are
                // interned, so these reference comparisons match the chosen entry.
                if(items[item] == "camera")
                {
                    Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(Intent.createChooser(camIntent,"Select Picture"),1);
                    dialog.dismiss();
                }
                else if(items[item] == "gallery")
                {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    activity.startActivityForResult(Intent.createChooser(intent,"Select Picture"),2);
                    dialog.dismiss();
                }
            }
        });
        
        activity.runOnUiThread(new Runnable(){
			public void run(){
		        AlertDialog alert = builder.create();
		        alert.show();
			}
		}); 
	}
	
	/**
	 * Each logging overload drops the event entirely when offline; nothing is queued for later.
	 */
	public static void logEvent(String eventId)
	{
		if (isOnline())
		{
			FlurryAgent.logEvent(eventId);
		}
	}
	
	/**
	 * Wraps the single key/value pair in a one-entry map for Flurry.
	 */
	public static void logEvent(String eventId, String key, String value)
	{
		if (isOnline())
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put(key, value);
			FlurryAgent.logEvent(eventId, params);
		}
	}
	
	public static void logEvent(String eventId, boolean isTimed)
	{
		if (isOnline())
		{
			FlurryAgent.logEvent(eventId, isTimed);
		}
	}
	
	public static void logEvent(String eventId, String key, String value, boolean isTimed)
	{
		if (isOnline())
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put(key, value);
			FlurryAgent.logEvent(eventId, params, isTimed);
		}
	}
	
	/**
	 * Ends an event that was started with isTimed true, and is likewise skipped offline.
	 */
	public static void endTimedEvent(String eventId)
	{
		if (isOnline())
		{
			FlurryAgent.endTimedEvent(eventId);
		}
	}
	
	public static void endTimedEvent(String eventId, String key, String value)
	{
		if (isOnline())
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put(key, value);
			FlurryAgent.endTimedEvent(eventId, params);
		}
	}
	
	public static void showRateAlert()
	{
		if (isOnline())
		{
			Appirater.showRateDialog(getActivity());
		}
	}
	
	public static void showReviewView()
	{
		if (isOnline())
		{
			Appirater.showReview(PlatformWrapper.getActivity());
		}
	}
	
	/**
	 * Uses local time, so hours 2 through 6 inclusive count as night, meaning 02:00 to 06:59. For
	 * example, 06:45 gives hour 6 and returns true, while 07:00 returns false.
	 */
	public static boolean isNight()
	{
		Time now = new Time();
		now.setToNow();
		
		int hour = now.hour;
		return (hour >= 2) && (hour <= 6);
	}
	
	/**
	 * Time.yearDay is zero-based, so January 1 returns 0.
	 */
	public static int getCurrentDay()
	{
		Time now = new Time();
		now.setToNow();
		
		return now.yearDay;
	}
	
	/**
	 * Not gated on isOnline; the view intent is started whatever the network flag says.
	 */
	public static void openURL(String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getActivity().startActivity(browserIntent);
	}
	
	/**
	 * Callers may be on the GL thread, so the toast is created and shown from a runnable on the UI
	 * thread.
	 */
	public static void showInternetAlert()
	{
		getActivity().runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), R.string.connection_probles_message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/**
	 * Finishing the activity is the only shutdown step taken here.
	 */
	public static void terminate()
	{
		getActivity().finish();
	}
}
