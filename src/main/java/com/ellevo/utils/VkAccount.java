/*
 * Holds a VK access token, its user id and an absolute expiry time, and stores all three in the
 * default shared preferences under fixed keys. setLifeTime turns a lifetime in seconds into that
 * expiry: 86400 gives now plus 86,400,000 ms.
 */
package com.ellevo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VkAccount {
	
	public String access_token;
	public long user_id;
	
	/**
	 * When the token runs out, in milliseconds since the epoch; 0 never runs out.
	 */
	private long expires = 0;
	
	public void setLifeTime(long expiresIn) {
		
		// VK gives 0 for an offline token
		expires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
	}
	
	public boolean isValid() {
		
		// A missing token is never valid. After restore with nothing saved, the token is null and
		// this returns false.
		return access_token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}
	
	public void save(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString("vkAccessToken", access_token)
			.putLong("vkUserId", user_id)
			.putLong("vkExpires", expires)
			.commit();
	}
	
	public void restore(Context context) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		access_token = sp.getString("vkAccessToken", null);
		user_id = sp.getLong("vkUserId", 0);
		// An absent expiry restores as 0, which isValid treats as a token that never runs out.
		expires = sp.getLong("vkExpires", 0);
	}
}
