/*
 * Wraps the Facebook SDK's active session for the game. A single shared instance, made lazily,
 * checks whether the session is open with a token. It also opens a session with the login UI
 * allowed, and passes the token to PlatformWrapper.facebookDidLogin once the session is open.
 */
package com.ellevo.utils;

import android.app.Activity;

import com.ellevo.spaceslide.PlatformWrapper;
import com.facebook.Session;

public class FacebookHelper {
	
	private static FacebookHelper instance = null;
	
	public static FacebookHelper getInstance() {
		
		if (instance == null) {
			instance = new FacebookHelper();
		}
		return instance;
	}
	
	public boolean isTokenValid() {
		
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() && session.getAccessToken() != null;
	}
	
	public void login(Activity activity) {
		
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session) {
				// The callback passes nothing on for states other than opened, so a cancelled
				// login reaches no native code.
				if (session.isOpened()) {
					PlatformWrapper.facebookDidLogin(session.getAccessToken());
				}
			}
		});
	}
}
