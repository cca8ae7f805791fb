/*
 * Holds three integer codes, named for the leaderboard, achievements and share screens.
 */
package com.ellevo.utils;

public class GameServicesHelper {

	public static int GS_LEADERBOARD_ACTIVITY = 10556;
	public static int GS_ACHIEVEMENTS_ACTIVITY = 10557;
	
	public static int GP_SHARE_ACTIVITY = 10558;
}
