/*
 * Checks the Facebook login that PlatformWrapper starts. Asking whether the player is logged in,
 * with true, returns false and starts the SDK's login screen with request code 64206. An OK result
 * carrying an access token passes that token to native code as facebookDidLogin, while a cancelled
 * one passes nothing and leaves the player logged out.
 */
package com.ellevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellevo.spaceslide.GameRun;
import com.ellevo.spaceslide.PlatformWrapper;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The SDK's session outlives a test: the cancelled login runs first, before any session opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FacebookTest extends GameRun {

	private IntentForResult beginLogin() {
		start(true);
		assertFalse(PlatformWrapper.isFacebookLoggedIn(true));
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(64206, login.requestCode);
		return login;
	}

	@Test
	public void loginGivesTheTokenToTheGame() {
		IntentForResult login = beginLogin();
		// The token in the login result's access_token extra is the one handed to native code.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
		assertEquals(List.of(List.of("facebookDidLogin", "fb-token")), nativeCalls());
		assertTrue(PlatformWrapper.isFacebookLoggedIn(false));
	}

	@Test
	public void aCancelledLoginGivesNothing() {
		IntentForResult login = beginLogin();
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(), nativeCalls());
		assertFalse(PlatformWrapper.isFacebookLoggedIn(false));
	}
}
