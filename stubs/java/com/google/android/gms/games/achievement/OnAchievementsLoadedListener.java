package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play services' OnAchievementsLoadedListener (not served here).
 */
public interface OnAchievementsLoadedListener {
	void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
