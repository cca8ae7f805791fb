/*
 * Checks the game activity as a whole. These tests cover start and destroy online and offline,
 * which calls do nothing while offline, the analytics messages logged under the FlurryAgent tag,
 * the night and day-of-year helpers, and opening a URL and terminating. analytics returns those
 * log messages in order.
 */
package com.ellevo.spaceslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ellevo.utils.BillingHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SpaceSlideTest extends GameRun {

	private static List<String> analytics() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The README's start command: the game's whole life, online and then offline. */
	@Test
	public void startsAndStopsOnlineAndOffline() {
		start(true);
		assertTrue(PlatformWrapper.isOnline());
		// Starting the game counts as one launch for Appirater.
		assertEquals(1, app.getSharedPreferences("appirater", 0).getLong("launch_count", 0));
		assertNotNull(activity.getGameHelper());
		assertNotNull(BillingHelper.getInstance());
		// The one connection is the billing service bound to the fake store.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY"), analytics());
		controller.pause().stop(); // as when a login or purchase screen opens
		// Stopping alone does not kill the process; only after terminate does stop kill it, as the
		// last test shows.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("onEndSession", analytics().get(1));
		controller.destroy();
		// Destroying the activity clears BillingHelper's and SpaceSlide's instances and unbinds
		// the store.
		assertNull(BillingHelper.getInstance());
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		assertNull(SpaceSlide.getInstance());

		// Cleared so that the offline run's analytics are checked from an empty log.
		ShadowLog.clear();
		start(false);
		assertFalse(PlatformWrapper.isOnline());
		// Started offline, the game creates neither the games helper nor billing.
		assertNull(activity.getGameHelper());
		assertNull(BillingHelper.getInstance());
		setNetwork(true); // the network appears after onStart
		// The test passes only if a result arriving after the network comes back throws nothing
		// while those helpers are still null.
		activity.onActivityResult(10556, Activity.RESULT_OK, new Intent());
		controller.pause().stop().destroy();
		assertEquals(List.of(), analytics());
	}

	@Test
	public void offlineCallsDoNothing() {
		start(true);
		// After a change to offline, a login query returns false and posts the connection-problems
		// toast, which shows once the looper runs.
		PlatformWrapper.onNetworkStateChanged(false);
		assertFalse(PlatformWrapper.isOnline());
		assertFalse(PlatformWrapper.isGPlusLoggedIn(true));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.connection_probles_message), ShadowToast.getTextOfLatestToast());
		PlatformWrapper.logEvent("dropped");
		PlatformWrapper.shareOnGPlus("dropped");
		assertFalse(activity.getGameHelper().isSignedIn());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Only the session start is logged; the event sent while offline is dropped.
		assertEquals(1, analytics().size());

		PlatformWrapper.onNetworkStateChanged(true);
		assertTrue(PlatformWrapper.isOnline());
	}

	@Test
	public void analyticsReachFlurry() {
		start(true);
		PlatformWrapper.logEvent("level");
		PlatformWrapper.logEvent("level", "id", "3");
		PlatformWrapper.logEvent("boss", true);
		PlatformWrapper.logEvent("boss", "id", "4", true);
		PlatformWrapper.endTimedEvent("boss");
		PlatformWrapper.endTimedEvent("boss", "won", "yes");
		assertEquals(List.of("onStartSession YOUR_FLURRY_API_KEY", "logEvent level", "logEvent level {id=3}",
				"logEvent boss timed=true", "logEvent boss {id=4} timed=true", "endTimedEvent boss",
				"endTimedEvent boss {won=yes}"), analytics());
	}

	@Test
	public void nightIsFromTwoToSevenAndDaysCountFromZero() {
		// Night runs from 02:00 to 06:59: 01:59 and 07:00 are day. Days count from 0, so 1 January
		// is day 0 and 1 February is 31.
		Calendar time = Calendar.getInstance();
		time.set(2027, Calendar.JANUARY, 1, 1, 59, 0);
		android.os.SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		assertFalse(PlatformWrapper.isNight());
		assertEquals(0, PlatformWrapper.getCurrentDay());
		time.set(Calendar.HOUR_OF_DAY, 2);
		time.set(Calendar.MINUTE, 0);
		android.os.SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		assertTrue(PlatformWrapper.isNight());
		time.set(Calendar.HOUR_OF_DAY, 6);
		time.set(Calendar.MINUTE, 59);
		android.os.SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		assertTrue(PlatformWrapper.isNight());
		time.set(Calendar.HOUR_OF_DAY, 7);
		time.set(Calendar.MINUTE, 0);
		android.os.SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		assertFalse(PlatformWrapper.isNight());
		time.set(Calendar.MONTH, Calendar.FEBRUARY);
		android.os.SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
		assertEquals(31, PlatformWrapper.getCurrentDay());
	}

	@Test
	public void openUrlViewsItAndTerminateFinishes() {
		start(true);
		// openURL starts an ACTION_VIEW for the given address.
		PlatformWrapper.openURL("https://example.org/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());
		PlatformWrapper.terminate();
		assertTrue(activity.isFinishing());
		controller.pause().stop();
		// The process is killed at stop only because terminate was called before it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
