package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's Session: Facebook sign-in is not rebuilt here. Its login
 * screen is started for result with request code 64206; an OK result that carries an
 * "access_token" extra opens the session, anything else leaves it closed.
 */
public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;

	public interface StatusCallback {
		void call(Session session);
	}

	private static Session sActiveSession;

	private final StatusCallback mCallback;
	private String mAccessToken;

	private Session(StatusCallback callback) {
		mCallback = callback;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		sActiveSession = new Session(callback);
		if (allowLoginUI) {
			activity.startActivityForResult(new Intent("com.facebook.LOGIN"), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		}
		return sActiveSession;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			return false;
		}
		// Callback runs only on success; the SDK's Session also calls it on failure.
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			mAccessToken = data.getStringExtra("access_token");
			mCallback.call(this);
		}
		return true;
	}

	public boolean isOpened() {
		return mAccessToken != null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
