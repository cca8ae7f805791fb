package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' AchievementBuffer (not served here): the loaded achievements,
 * released by close().
 */
public class AchievementBuffer implements Iterable<Achievement> {

	private final List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements) {
		mAchievements = new ArrayList<Achievement>(achievements);
	}

	@Override
	public Iterator<Achievement> iterator() {
		return mAchievements.iterator();
	}

	public void close() {
		mAchievements.clear();
	}
}
