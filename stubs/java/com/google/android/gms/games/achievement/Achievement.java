package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play services' Achievement (not served here): one achievement as the games
 * server reports it.
 */
public class Achievement {

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mAchievementId;
	private final int mType;
	private final int mCurrentSteps;

	public Achievement(String achievementId, int type, int currentSteps) {
		mAchievementId = achievementId;
		mType = type;
		mCurrentSteps = currentSteps;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public int getType() {
		return mType;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}
}
