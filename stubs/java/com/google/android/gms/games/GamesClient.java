/*
 * Keeps the server's state in static fields, so every GamesClient instance in the process shares
 * achievements, steps and best scores.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GamesClient and the games server behind it (neither is
 * served here). The static part is the server: the achievements a run declares for the game, their
 * steps and unlocks, and each leaderboard's best score.
 */
public class GamesClient {

	public static final int STATUS_OK = 0;

	private static final Map<String, Integer> sTypes = new LinkedHashMap<String, Integer>();
	private static final Map<String, Integer> sSteps = new HashMap<String, Integer>();
	private static final Set<String> sUnlocked = new HashSet<String>();
	private static final Map<String, Long> sBestScores = new HashMap<String, Long>();

	private boolean mConnected = false;

	/** Sets an achievement up on the server, as the game's console would. */
	public static void declareAchievement(String achievementId, boolean incremental) {
		sTypes.put(achievementId, incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD);
		sSteps.put(achievementId, 0);
	}

	public static int getCurrentSteps(String achievementId) {
		return sSteps.get(achievementId);
	}

	public static boolean isUnlocked(String achievementId) {
		return sUnlocked.contains(achievementId);
	}

	public static Long getBestScore(String leaderboardId) {
		return sBestScores.get(leaderboardId);
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Connects at once, where the library connects asynchronously and reports through a callback.
	 */
	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
				.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
	}

	/**
	 * Calls the listener before returning and ignores forceReload.
	 */
	public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (Map.Entry<String, Integer> entry : sTypes.entrySet()) {
			achievements.add(new Achievement(entry.getKey(), entry.getValue(), sSteps.get(entry.getKey())));
		}
		listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(achievements));
	}

	public void incrementAchievement(String achievementId, int numSteps) {
		sSteps.put(achievementId, sSteps.get(achievementId) + numSteps);
	}

	public void unlockAchievement(String achievementId) {
		sUnlocked.add(achievementId);
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = sBestScores.get(leaderboardId);
		if (best == null || score > best) {
			sBestScores.put(leaderboardId, score);
		}
	}
}
