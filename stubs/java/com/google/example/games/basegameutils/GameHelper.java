/*
 * Sign-in connects both client stubs; onStop drops them, and onStart reconnects only once signed
 * in.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Stand-in for BaseGameUtils' GameHelper: Google Play games sign-in is not rebuilt here. There is
 * no account picker, so beginUserInitiatedSignIn signs the player in at once, connects both
 * clients and tells the listener.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GamesClient mGamesClient = new GamesClient();
	private final PlusClient mPlusClient = new PlusClient();
	private GameHelperListener mListener;
	private boolean mSignedIn = false;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity) {
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes) {
		mListener = listener;
	}

	public void onStart(Activity activity) {
		if (mSignedIn) {
			connect();
		}
	}

	public void onStop() {
		mGamesClient.disconnect();
		mPlusClient.disconnect();
	}

	/**
	 * Empty here, whereas BaseGameUtils' helper resumes sign-in from these results.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void beginUserInitiatedSignIn() {
		mSignedIn = true;
		connect();
		if (mDebugLog) {
			Log.d(mDebugTag, "signed in");
		}
		mListener.onSignInSucceeded();
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	private void connect() {
		mGamesClient.connect();
		mPlusClient.connect();
	}
}
