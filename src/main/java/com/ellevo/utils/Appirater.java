/*
 * Decides at each game launch whether to ask the player to rate the game, and shows that prompt.
 * It keeps its state in the "appirater" shared preferences. appLaunched counts launches and
 * records the first launch time, then calls showRateDialog once the configured launches and days
 * have passed. The dialog's three buttons write back to the same preferences: rating or cancelling
 * sets the never-ask flag that ends all later checks, and "later" stores a reminder time that
 * holds the prompt back for a set number of days. showReview opens the store page.
 */
package com.ellevo.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellevo.spaceslide.R;

public class Appirater {
	
	private static final String PREFS_NAME = "appirater";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCH = "date_first_launch";
	private static final String PREF_DATE_REMINDER = "date_reminder_pressed";
	private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	
	public static void appLaunched(Context context) {
		
		// An early return here means neither the launch count nor the first-launch time is written
		// any more.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		// Rated or declined: never ask again
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}
		
		long now = System.currentTimeMillis();
		// The count is raised and saved on every launch before the decision, so the launch that
		// first reaches the threshold is the one that prompts.
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		// On the first launch the key is absent, so the current time becomes the first-launch time
		// and is saved below; later launches read that same value back, and the day counts measure
		// from it.
		long firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, now);
		// Zero means "later" has never been pressed, and the reminder rule is then skipped.
		long reminder = prefs.getLong(PREF_DATE_REMINDER, 0);
		prefs.edit().putLong(PREF_LAUNCH_COUNT, launchCount).putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch).commit();
		
		Resources res = context.getResources();
		// Test mode shows the dialog on every launch. Otherwise all three rules must hold: with,
		// say, 10 launches and 5 days configured, the 10th launch on day 4 does not prompt, but
		// any launch from day 5 on does. The int resource times the long DAY_MILLIS is computed in
		// long, so large day counts do not overflow.
		if (res.getBoolean(R.bool.appirator_test_mode)
				|| (launchCount >= res.getInteger(R.integer.appirator_launches_until_prompt)
					&& now >= firstLaunch + res.getInteger(R.integer.appirator_days_until_prompt) * DAY_MILLIS
					&& (reminder == 0 || now >= reminder + res.getInteger(R.integer.appirator_days_before_reminding) * DAY_MILLIS))) {
			showRateDialog(context);
		}
	}
	
	public static void showRateDialog(final Context context) {
		
		// One editor is shared by all three button listeners, and each listener commits its own
		// change before dismissing.
		final SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		String appTitle = context.getString(R.string.appirator_app_title);
		
		final Dialog dialog = new Dialog(context);
		// The title, the message and the rate button's label are format strings that take the app
		// title.
		dialog.setTitle(context.getString(R.string.rate_title, appTitle));
		dialog.setContentView(R.layout.appirater);
		
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(context.getString(R.string.rate_message, appTitle));
		
		Button rate = (Button) dialog.findViewById(R.id.rate);
		rate.setText(context.getString(R.string.rate, appTitle));
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReview(context);
				// The review page is opened before the flag is set, and after that appLaunched
				// returns at once for good.
				editor.putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
				dialog.dismiss();
			}
		});
		
		Button rateLater = (Button) dialog.findViewById(R.id.rateLater);
		rateLater.setText(R.string.rate_later);
		rateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the press time, which appLaunched adds the reminding days to before it
				// prompts again.
				editor.putLong(PREF_DATE_REMINDER, System.currentTimeMillis()).commit();
				dialog.dismiss();
			}
		});
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(R.string.rate_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling is final, just as rating is: it sets the same never-ask flag.
				editor.putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public static void showReview(Context context) {
		
		String url = String.format(context.getString(R.string.appirator_market_url), context.getPackageName());
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
