/*
 * Drives VK sign-in under Robolectric. Asking PlatformWrapper whether VK is logged in starts
 * VkLoginActivity for result. The test then feeds that activity's WebView a redirect URL and hands
 * the activity's result back to the game activity. Each test begins signed out, and outcomes are
 * read back through a fresh VkAccount restored from storage and through nativeCalls.
 */
package com.ellevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ellevo.spaceslide.GameRun;
import com.ellevo.spaceslide.PlatformWrapper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemClock;

public class VkTest extends GameRun {

	/**
	 * Runs before each test so that a token saved by an earlier test cannot make isVkLoggedIn
	 * report true.
	 */
	@Before
	public void signedOut() {
		start(true);
		VkHelper.getInstance(activity).clearAccount(activity);
	}

	/** Starts the login from PlatformWrapper, plays VK's page reaching the redirect, hands the result back. */
	private VkLoginActivity logIn(String redirect) {
		assertFalse(PlatformWrapper.isVkLoggedIn(true));
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10555, login.requestCode);
		VkLoginActivity vk = Robolectric.buildActivity(VkLoginActivity.class, login.intent).setup().get();
		assertTrue(shadowOf(vk.webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?client_id=YOUR_VK_APP_ID&"));
		shadowOf(vk.webView).getWebViewClient().onPageStarted(vk.webView, redirect, null);
		assertTrue(vk.isFinishing());
		// Without receiveResult the game activity never sees the outcome, so nothing would be
		// saved or passed to native code.
		shadowOf(activity).receiveResult(login.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
		return vk;
	}

	@Test
	public void loginSavesTheAccountAndTellsTheGame() {
		logIn("https://oauth.vk.com/blank.html#access_token=vk-token&expires_in=86400&user_id=42");
		// expires_in=86400 gives a day's lifetime, so the token is still valid when
		// isVkLoggedIn(false) checks it straight after.
		assertEquals(List.of(List.of("vkontakteDidLogin", "vk-token", "42")), nativeCalls());
		assertTrue(PlatformWrapper.isVkLoggedIn(false));
		VkAccount saved = new VkAccount();
		saved.restore(activity);
		assertEquals("vk-token", saved.access_token);
	}

	@Test
	public void aCancelledLoginClearsTheAccount() {
		logIn("https://oauth.vk.com/blank.html#access_token=vk-token&expires_in=0&user_id=42");
		// expires_in=0 means the token never expires, so the test sets a 1 s lifetime and moves
		// the clock 2 s. The account is then invalid, which lets the second logIn's opening
		// assertFalse hold.
		VkHelper.getInstance(activity).getAccount().setLifeTime(1);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		VkLoginActivity vk = logIn("https://oauth.vk.com/blank.html#error=access_denied&error_reason=user_denied");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(vk).getResultCode());
		VkAccount saved = new VkAccount();
		saved.restore(activity);
		assertEquals(null, saved.access_token);
		assertEquals(0, saved.user_id);
	}

	@Test
	public void tokenValidityRules() {
		VkAccount account = new VkAccount();
		assertFalse(account.isValid());
		account.access_token = "vk-token";
		// A 60 s lifetime gives a token that is valid now and invalid 61 s later. Lifetime 0
		// counts as no expiry, so it is still valid a year on.
		account.setLifeTime(60);
		assertTrue(account.isValid());
		account.save(activity);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertFalse(account.isValid());
		account.setLifeTime(0);
		ShadowSystemClock.advanceBy(Duration.ofDays(365));
		assertTrue(account.isValid());

		VkAccount restored = new VkAccount();
		restored.restore(activity);
		// restore reads what was saved with the 60 s lifetime, which has run out. Saving again
		// with lifetime 0 makes it valid.
		assertFalse(restored.isValid());
		account.save(activity);
		restored.restore(activity);
		assertTrue(restored.isValid());
	}
}
