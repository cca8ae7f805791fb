/*
 * Checks the Google Play Games and Google+ calls that PlatformWrapper offers the native game:
 * sign-in, the achievements and leaderboard screens, achievement progress, scores and sharing.
 * Calls made before sign-in have no effect. A query passed true begins the sign-in, and a later
 * call sees its result. The fake GamesClient is read back with static getters.
 */
package com.ellevo.spaceslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.plus.PlusShare;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GamesTest extends GameRun {

	@Test
	public void signInIsBegunAndSucceedsOnALaterCall() {
		start(true);
		// Passing false only asks, so right after start nothing is connected or signed in.
		assertFalse(PlatformWrapper.isGameHelperConnected(false));
		assertFalse(activity.getGameHelper().isSignedIn());
		// Passing true still returns false, but it begins a login that reports
		// googlePlusDidLoginNative to native code, so the following queries return true.
		assertFalse(PlatformWrapper.isGPlusLoggedIn(true));
		assertEquals(List.of(List.of("googlePlusDidLoginNative")), nativeCalls());
		assertTrue(PlatformWrapper.isGPlusLoggedIn(false));
		assertTrue(PlatformWrapper.isGameHelperConnected(true));
	}

	@Test
	public void achievementsAndLeaderboardOpenOnceSignedIn() {
		start(true);
		// Before sign-in the first call opens no screen; it signs the player in, as the next two
		// checks show.
		PlatformWrapper.showAchievements();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(activity.getGameHelper().isSignedIn());
		PlatformWrapper.showAchievements();
		// Signed in, the achievements screen starts with request code 10557, and the leaderboard
		// starts with 10556 and carries its id as an extra.
		assertEquals(10557, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		PlatformWrapper.showLeaderboard("best_distance");
		IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10556, leaderboard.requestCode);
		assertEquals("best_distance", leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
	}

	@Test
	public void achievementsAreRaisedToTheProgressOrUnlocked() {
		// True declares an incremental achievement and false a standard one, matching the types
		// used in loadedAchievementsBranches.
		GamesClient.declareAchievement("distance", true);
		GamesClient.declareAchievement("first_flight", false);
		start(true);
		// Before sign-in, progress is dropped quietly: no steps, no activity started and no toast.
		PlatformWrapper.submitAchievement(60, "distance");
		assertEquals(0, GamesClient.getCurrentSteps("distance"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		PlatformWrapper.isGameHelperConnected(true);
		// Progress is raised to the highest value submitted: 45 gives 45, 60 gives 60, and 50 is
		// below 60 so the steps stay at 60.
		PlatformWrapper.submitAchievement(45, "distance");
		PlatformWrapper.submitAchievement(60, "distance");
		PlatformWrapper.submitAchievement(50, "distance");
		assertEquals(60, GamesClient.getCurrentSteps("distance"));
		PlatformWrapper.submitAchievement(100, "first_flight");
		assertTrue(GamesClient.isUnlocked("first_flight"));
	}

	@Test
	public void loadedAchievementsBranches() {
		GamesClient.declareAchievement("level_10", true);
		GamesClient.declareAchievement("no_crash", false);
		start(true);
		PlatformWrapper.isGameHelperConnected(true);
		GamesClient games = activity.getGameHelper().getGamesClient();
		games.incrementAchievement("level_10", 45);
		// An array, because the local class can change an element but cannot reassign a captured
		// local.
		int[] closed = {0};
		class Loaded extends AchievementBuffer {
			Loaded(Achievement... achievements) {
				super(List.of(achievements));
			}

			@Override
			public void close() {
				closed[0]++;
			}
		}
		// Loaded at 45 with 60 requested, the steps are raised to 60.
		new PlatformWrapper.CustomOnAchievementsLoadedListener(60, "level_10").onAchievementsLoaded(
				GamesClient.STATUS_OK, new Loaded(new Achievement("level_10", Achievement.TYPE_INCREMENTAL, 45)));
		assertEquals(60, GamesClient.getCurrentSteps("level_10"));
		// Already at 60, a request for 60 leaves the steps unchanged.
		new PlatformWrapper.CustomOnAchievementsLoadedListener(60, "level_10").onAchievementsLoaded(
				GamesClient.STATUS_OK, new Loaded(new Achievement("level_10", Achievement.TYPE_INCREMENTAL, 60)));
		assertEquals(60, GamesClient.getCurrentSteps("level_10"));
		new PlatformWrapper.CustomOnAchievementsLoadedListener(0, "no_crash").onAchievementsLoaded(
				GamesClient.STATUS_OK, new Loaded(new Achievement("no_crash", Achievement.TYPE_STANDARD, 0)));
		assertTrue(GamesClient.isUnlocked("no_crash"));
		// Any status other than STATUS_OK changes nothing and logs the message checked next under
		// the "Achievements" tag.
		new PlatformWrapper.CustomOnAchievementsLoadedListener(90, "level_10").onAchievementsLoaded(
				7, new Loaded(new Achievement("level_10", Achievement.TYPE_INCREMENTAL, 60)));
		assertEquals(60, GamesClient.getCurrentSteps("level_10"));
		assertEquals("onAchievementsLoaded. Status is not OK", ShadowLog.getLogsForTag("Achievements").get(0).msg);
		// The buffer is closed on all four paths, including the one with a failed status.
		assertEquals(4, closed[0]);
	}

	@Test
	public void scoresReachTheLeaderboardWhenSignedIn() {
		start(true);
		PlatformWrapper.submitScore(120, "best_score");
		// Before sign-in, no score is recorded.
		assertNull(GamesClient.getBestScore("best_score"));
		PlatformWrapper.isGameHelperConnected(true);
		PlatformWrapper.submitScore(120, "best_score");
		// The best score is kept: 80 after 120 leaves 120.
		PlatformWrapper.submitScore(80, "best_score");
		assertEquals(Long.valueOf(120), GamesClient.getBestScore("best_score"));
	}

	@Test
	public void shareOnGooglePlusCarriesTheStoreLink() {
		start(true);
		// Sharing starts an ACTION_SEND for plain text with request code 10558, carrying the
		// message and a link to the game's Play store page.
		PlatformWrapper.shareOnGPlus("I flew 300 m");
		IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10558, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("text/plain", share.intent.getType());
		assertEquals("I flew 300 m", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://play.google.com/store/apps/details?id=com.ellevo.spaceslide",
				share.intent.getStringExtra(PlusShare.EXTRA_CONTENT_URL));
		// Only an OK result for that share tells native code that the post went through.
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertEquals(List.of(List.of("googlePlusDidPostNative")), nativeCalls());
	}
}
