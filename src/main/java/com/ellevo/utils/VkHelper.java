/*
 * Holds one account for the app, restored from storage when the helper is first built, and reads
 * the app id from string resources. setAccount copies the token, user id and lifetime from a login
 * result Intent and saves them. clearAccount wipes the token and user id and saves again.
 * isTokenValid defers to the account's own check.
 */
package com.ellevo.utils;

import android.content.Context;
import android.content.Intent;

import com.ellevo.spaceslide.R;
import com.perm.kate.api.Api;

public class VkHelper {
	
	public String appId = "YOUR_VK_APP_ID";
	
	private Api api;
	private VkAccount account = null;
	private final int REQUEST_LOGIN = 10;
	
	public static int VK_LOGIN_ACTIVITY = 10555;
	
	private static VkHelper instance = null;
	
	private VkHelper(Context context) {
		
		// appId is overwritten here from resources, so the field's initial value is replaced as
		// soon as the helper is built.
		appId = context.getString(R.string.vk_app_id);
		
		account = new VkAccount();
        account.restore(context);
	}
	
	public static VkHelper getInstance(Context context){
        if (instance == null){
            instance = new VkHelper(context);
        }
        return instance;
    }
	
	public boolean isTokenValid() {
		
		return account.isValid();
	}
	
	public VkAccount getAccount() {
		return account;
	}

	public void setAccount(Intent data, Context context)
    {
		account.access_token = data.getStringExtra("token");
        // Missing extras fall back to 0, so an Intent without expires_in passes a lifetime of 0 to
        // setLifeTime.
        account.user_id = data.getLongExtra("user_id", 0);
        long expires_in = data.getLongExtra("expires_in", 0);
        account.setLifeTime(expires_in);
        
        account.save(context);
    }

    /**
     * Сбрасываем токен.
     */
    public void clearAccount(Context context)
    {
        // Only the token and user id are reset; the lifetime set earlier stays on the account when
        // it is saved.
        account.access_token = null;
        account.user_id = 0;
        
        account.save(context);
    }
	

}
