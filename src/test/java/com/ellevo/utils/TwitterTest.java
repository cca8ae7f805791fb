/*
 * Checks Twitter login and posting against the local TwitterApiServer. A login query starts
 * TwitterLoginActivity, and authorize plays its authorize page and returns the login activity. A
 * page with the pin finishes the login and stores an access token, and a page without it leaves
 * the screen open. The post test then uses that stored token, sending a status with the store link
 * or with a file attached.
 */
package com.ellevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ellevo.spaceslide.GameRun;
import com.ellevo.spaceslide.PlatformWrapper;
import com.twitter.api.TwitterApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

/** TwitterHelper keeps its token for the whole run: the logins run first (by name), the posts after them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = TwitterTest.UiThreadWebView.class)
public class TwitterTest extends GameRun {

	/** Notes the thread that loads a page: Android lets a WebView be used on the UI thread only. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * Static, so it holds the thread of the last loadUrl call on any WebView.
		 */
		static Thread loader;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loader = Thread.currentThread();
			super.loadUrl(url);
		}
	}

	@Before
	public void startTwitter() throws Exception {
		// Started before the game, which reaches the server through TwitterHelper.
		TwitterApiServer.start();
		start(true);
	}

	/** Opens the login screen and plays the authorize page up to handing its HTML to the bridge. */
	private TwitterLoginActivity authorize(Intent intent, boolean withPin) throws Exception {
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, intent).setup().get();
		awaitWorkers();
		// The page load has to have happened on the main thread, even though the login work ran on
		// others.
		assertSame(Looper.getMainLooper().getThread(), UiThreadWebView.loader);
		String page;
		// Fetches the real page from the local server at the address the WebView was given.
		try (InputStream in = new URL(shadowOf(login.webView).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes());
		}
		// Fires the finished-page callback for the authorize address, then hands the HTML to the
		// JavaScript bridge. Without the pin, a "does not exist" page is handed over instead.
		shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, "https://api.twitter.com/oauth/authorize");
		((TwitterLoginActivity.MyJavaScriptInterface) shadowOf(login.webView).getJavascriptInterface("HtmlViewer"))
				.showHTML("<head>" + (withPin ? page : "<p>Sorry, that page does not exist</p>") + "</head>");
		return login;
	}

	@Test
	public void aLoginStoresTheAccessToken() throws Exception {
		assertFalse(PlatformWrapper.isTwitterLoggedIn(true));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A login query starts the login screen with request code 10133.
		assertEquals(10133, started.requestCode);
		TwitterLoginActivity login = authorize(started.intent, true);
		assertTrue(login.isFinishing());
		// Relays the login screen's result code back to the game, as Android would.
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
		assertEquals(List.of(List.of("twitterDidLogin", "", "")), nativeCalls());
		assertTrue(PlatformWrapper.isTwitterLoggedIn(false));
		// The stored token is the one the local server issued.
		assertTrue(TwitterHelper.getInstance(activity).getTwitterAccessToken(activity).getToken().startsWith("access-"));
	}

	@Test
	public void aLoginPageWithoutPinStaysOpen() throws Exception {
		TwitterLoginActivity login = authorize(new Intent(activity, TwitterLoginActivity.class), false);
		assertFalse(login.isFinishing());
		// Without a pin, the screen neither finishes nor sets an OK result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}

	@Test
	public void postsCarryTheStoreLinkAndTheGivenFile() throws Exception {
		PlatformWrapper.postToTwitter("I flew 300 m");
		awaitWorkers();
		// The status is the message, a space and the game's Play store link.
		assertEquals("I flew 300 m https://play.google.com/store/apps/details?id=com.ellevo.spaceslide",
				TwitterApiServer.STATUSES.get(TwitterApiServer.STATUSES.size() - 1));
		assertEquals(List.of(List.of("twitterDidPostNative")), nativeCalls());

		File photo = new File(activity.getCacheDir(), "flight.png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		TwitterHelper.getInstance(activity).updateTwitterStatus(photo, "My flight");
		awaitWorkers();
		// A status with a file is recorded with that file's name in place of the link.
		assertEquals("My flight [media flight.png]", TwitterApiServer.STATUSES.get(TwitterApiServer.STATUSES.size() - 1));
	}
}
