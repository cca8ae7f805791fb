/*
 * Checks Appirater inside the running game: the rate alert and the review page, the launch and day
 * thresholds, and the "later" and cancel buttons. ShadowSystemClock moves time forward by whole
 * days. launchShowsDialog counts one more launch and reports whether a new dialog was shown.
 */
package com.ellevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ellevo.spaceslide.GameRun;
import com.ellevo.spaceslide.PlatformWrapper;
import com.ellevo.spaceslide.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class AppiraterTest extends GameRun {

	private static final String STORE_PAGE = "market://details?id=com.ellevo.spaceslide";

	private void assertStorePageOpened() {
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(STORE_PAGE, view.getDataString());
	}

	/** Launches the game again; answers whether the rate dialog came up. */
	private boolean launchShowsDialog() {
		// Comparing counts before and after means dialogs from earlier launches are not counted
		// again.
		int shown = ShadowDialog.getShownDialogs().size();
		Appirater.appLaunched(activity);
		return ShadowDialog.getShownDialogs().size() > shown;
	}

	private void click(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Every button dismisses the dialog after its action.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateAlertOpensTheStoreAndNeverAsksAgain() {
		start(true);
		PlatformWrapper.showRateAlert();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The rate label is a format string with the app title.
		assertEquals("Rate SpaceSlide", ((TextView) dialog.findViewById(R.id.rate)).getText().toString());
		click(R.id.rate);
		assertStorePageOpened();
		PlatformWrapper.showReviewView();
		assertStorePageOpened();

		// After rating, even a year later and ten more launches, the flag keeps every prompt away.
		ShadowSystemClock.advanceBy(Duration.ofDays(365));
		for (int i = 0; i < 10; i++) {
			assertFalse(launchShowsDialog());
		}
	}

	@Test
	public void promptWaitsForLaunchesAndDaysThenLaterThenCancel() {
		start(true);
		int launches = app.getResources().getInteger(R.integer.appirator_launches_until_prompt);
		int days = app.getResources().getInteger(R.integer.appirator_days_until_prompt);
		int reminding = app.getResources().getInteger(R.integer.appirator_days_before_reminding);
		// The days go by first, so only the launch count holds the prompt back.
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
		// start was launch 1, so this loop covers the launches below the threshold; with, say, 10
		// configured, launches 2 to 9 show nothing and the 10th prompts.
		for (int launch = 2; launch < launches; launch++) {
			assertFalse(launchShowsDialog());
		}
		assertTrue(launchShowsDialog());
		click(R.id.rateLater);
		// Right after "later", the reminder time blocks the prompt until the reminding days have
		// passed.
		assertFalse(launchShowsDialog());
		ShadowSystemClock.advanceBy(Duration.ofDays(reminding));
		assertTrue(launchShowsDialog());
		click(R.id.cancel);
		ShadowSystemClock.advanceBy(Duration.ofDays(365));
		assertFalse(launchShowsDialog());
	}

	@Test
	public void promptWaitsForTheDaysAfterTheFirstLaunch() {
		start(true);
		int launches = app.getResources().getInteger(R.integer.appirator_launches_until_prompt);
		// Five launches past the threshold still show nothing until the days since the first
		// launch have passed.
		for (int launch = 2; launch <= launches + 5; launch++) {
			assertFalse(launchShowsDialog());
		}
		ShadowSystemClock.advanceBy(Duration.ofDays(app.getResources().getInteger(R.integer.appirator_days_until_prompt)));
		assertTrue(launchShowsDialog());
	}
}
