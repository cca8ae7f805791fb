/*
 * Keeps one Twitter client for the app, set up with consumer credentials from string resources
 * and, when one is saved, a user access token from the default shared preferences. getInstance
 * builds it on first use. requestAccessToken turns a login PIN and request token into an access
 * token, installs it and stores it, so later launches start signed in. The two updateTwitterStatus
 * overloads post text, or text with a file attached, on a background thread; only the text-only
 * post notifies PlatformWrapper on success.
 */
package com.ellevo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellevo.spaceslide.PlatformWrapper;
import com.ellevo.spaceslide.R;
import com.ellevo.spaceslide.SpaceSlide;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterHelper {

	/**
	 * Created lazily by getInstance; the Context given on the first call decides which resources
	 * and preferences are read.
	 */
	private static TwitterHelper instance = null;
	
	String twitterConsumerKey;
	String twitterConsumerSecret;
	
	
	public static int TWITTER_LOGIN_ACTIVITY = 10133;
	
	/**
	 * Null until a token is found in preferences or obtained by requestAccessToken;
	 * isAccessTokenValid only checks it for null.
	 */
	AccessToken accessToken = null;
	Twitter twitter = null;
			
	private TwitterHelper() {
		
	}

	private TwitterHelper(Context context) {
		
		twitterConsumerKey = context.getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = context.getString(R.string.twitter_consumer_secret);
		
		initTwitter(context);
	}
	
	public static TwitterHelper getInstance(Context context) {
		
		if (instance == null) {
			
			instance = new TwitterHelper(context);
		}
		
		return instance;
	}
	
	private void initTwitter(Context context) {
		
		// The library's shared singleton is used, so these credentials apply to every user of
		// TwitterFactory.getSingleton in the process.
		twitter = TwitterFactory.getSingleton();
		twitter.setOAuthConsumer(twitterConsumerKey, twitterConsumerSecret);
		
		accessToken = getTwitterAccessToken(context);

		// Without a saved token only the consumer is set, which is enough to start the PIN login.
		if (accessToken != null) {
			twitter.setOAuthAccessToken(accessToken);
		}
	}
	
	public Twitter getTwitter() {
		return twitter;
	}
	
	public void storeTwitterAccessToken(Context context, String accessKey, String accessSecret) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Key and secret are written in two separate commits under twitterKey and twitterSecret,
		// the names getTwitterAccessToken reads back.
		sp.edit().putString("twitterKey", accessKey).commit();
		sp.edit().putString("twitterSecret", accessSecret).commit();
	}
	
	public boolean isAccessTokenValid() {
		
		return accessToken != null;
	}
	
	public AccessToken getTwitterAccessToken(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		String token = sp.getString("twitterKey", null);
		String secret = sp.getString("twitterSecret", null);

		AccessToken accessToken = null;
		// Both values must be present; if only one was saved the result is null, as if the user
		// never logged in.
		if (token != null && secret != null) {
			accessToken = new AccessToken(token, secret);
		}
		
		return accessToken;
	}
	
	/**
	 * Posts text on a new thread. On success PlatformWrapper is told from that thread; on failure
	 * the error is only printed.
	 */
	public void updateTwitterStatus(final String status) {
	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
			
				try
				{
					twitter.updateStatus(status);
					PlatformWrapper.twitterDidPostNative();
				}
				catch (TwitterException e)
				{
					e.printStackTrace();
				}
				
			}
		}).start();
			
	}
	
	/**
	 * Works like the text post but attaches the file as media, and sends no success callback.
	 */
	public void updateTwitterStatus(final File file, final String statusString) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
					try {
						
						StatusUpdate status = new StatusUpdate(statusString);
			
						status.setMedia(file);
						
						twitter.updateStatus(status);
						
					} catch (TwitterException e) {
						e.printStackTrace();
					} 
					
			}
		}).start();
				
	}
	
	/**
	 * Blocking network call that returns true only after the token is obtained, set on the client
	 * and saved; it runs on the thread that calls it.
	 */
	public boolean requestAccessToken(String pin, RequestToken requestToken) {
		
		boolean success = false;
		
		try {
			accessToken =  twitter.getOAuthAccessToken(requestToken, pin);
			twitter.setOAuthAccessToken(accessToken);
			
			// Saved through the game's Activity instance rather than through a passed Context.
			storeTwitterAccessToken(SpaceSlide.getInstance(), accessToken.getToken(), accessToken.getTokenSecret());
			success = true;
			
        } catch (TwitterException e) {
        	e.printStackTrace();
        }
		
		return success;
	}
	
	
}
