/*
 * Base class for the Robolectric tests of the game. Before each test it clears the log of native
 * calls and binds a fresh StoreService where the billing service would be. start then launches
 * SpaceSlide with the chosen network state, and the activity is torn down after the test if still
 * alive. awaitWorkers lets tests wait for work the game runs on other threads before they check
 * nativeCalls.
 */
package com.ellevo.spaceslide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.vending.billing.StoreService;

import java.util.List;

import org.cocos2dx.cpp.ShadowPlatformWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the host of a run: the store app's billing service bound as a device would, SpaceSlide
 * started by Android, and the native side read from ShadowPlatformWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected StoreService store;
	protected ActivityController<SpaceSlide> controller;
	protected SpaceSlide activity;

	@Before
	public void bindStore() {
		// CALLS is static and would otherwise carry entries from earlier tests into this one's
		// assertions.
		ShadowPlatformWrapper.CALLS.clear();
		store = new StoreService(app);
		// Routes the billing bind intent, which is that action plus that package, to the fake
		// StoreService, so the game's bindService connects to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StoreService"), store);
	}

	@After
	public void finishGame() {
		// Skips activities a test has already destroyed itself, which would otherwise be destroyed
		// a second time.
		if (activity != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	protected SpaceSlide start(boolean online) {
		// Set before setup so that the activity's start-up code already sees this network state.
		setNetwork(online);
		controller = Robolectric.buildActivity(SpaceSlide.class).setup();
		activity = controller.get();
		// Runs the tasks start-up posted to the main looper before the test looks at their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected void setNetwork(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online is a connected Wi-Fi network; offline is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Waits until no other thread runs the game's code, then runs what they posted. */
	protected static void awaitWorkers() throws InterruptedException {
		// Polls every 10 ms for at most 1000 rounds, about 10 seconds. After that it stops waiting
		// without failing and still runs the posted tasks.
		for (int i = 0; i < 1000 && workerBusy(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean workerBusy() {
		// The current thread is skipped below, because test code in com.ellevo. is always on its
		// own stack.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A thread just started has no frames yet
			if (thread.getKey().getName().startsWith("Thread-") && thread.getValue().length == 0) {
				return true;
			}
			if (thread.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("com.ellevo.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected static List<List<Object>> nativeCalls() {
		// Returns the shared list itself. Each entry is the native method's name followed by its
		// arguments.
		return ShadowPlatformWrapper.CALLS;
	}
}
