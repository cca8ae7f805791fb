package com.google.android.gms.plus;

/**
 * Stand-in for Google Play services' PlusClient (not served here): only its connection state.
 */
public class PlusClient {

	private boolean mConnected = false;

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		// Connected at once, not asynchronously as in Play services.
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}
}
