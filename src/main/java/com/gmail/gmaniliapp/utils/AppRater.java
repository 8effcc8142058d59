/*
 * Counts app launches in the "app_rater" preferences and offers a rating dialog once there have
 * been at least seven launches and at least three days have passed since the stored first launch.
 * onAppLaunched updates the count and first-launch date, then may call showRateDialog. The
 * dialog's buttons write back to the same preferences. Rating or declining sets the flag that
 * makes onAppLaunched return at once on every later call, while "remind later" restarts both the
 * count and the clock.
 */
package com.gmail.gmaniliapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gmail.gmaniliapp.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Date;

/**
 * Counts the launches of the app and, after enough launches and days since the first one, asks
 * the user to rate it in the store.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private final Context context;
    private final GuidePreferences prefs;

    public AppRater(Context context) {
        this.context = context;
        this.prefs = new GuidePreferences(context, "app_rater");
    }

    public void onAppLaunched() {
        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }

        // The count is saved before the check, so the launch that reaches seven counts toward the
        // prompt: a stored 6 becomes 7 and can prompt on this launch.
        int launchCount = prefs.getInt("launch_count", 0) + 1;
        prefs.putInt("launch_count", launchCount);

        Date firstLaunch = prefs.getDate("first_launch");
        if (firstLaunch == null) {
            firstLaunch = new Date();
            prefs.putDate("first_launch", firstLaunch);
        }

        // The 24L makes the product a long; three days come to 259,200,000 ms after the first
        // launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= firstLaunch.getTime() + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog();
        }
    }

    public void showRateDialog() {
        new MaterialAlertDialogBuilder(context, R.style.MaterialDialogTheme)
                .setTitle(context.getString(R.string.rate_app))
                .setMessage(context.getString(R.string.rate_message, context.getString(R.string.app_name)))
                .setPositiveButton(context.getString(R.string.rate), (dialog, which) -> {
                    prefs.putBoolean("dont_show_again", true);
                    String id = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                    }
                })
                .setNeutralButton(context.getString(R.string.remind_later), (dialog, which) -> {
                    prefs.putInt("launch_count", 0);
                    prefs.putDate("first_launch", new Date());
                })
                .setNegativeButton(context.getString(R.string.no_thanks),
                        (dialog, which) -> prefs.putBoolean("dont_show_again", true))
                .show();
    }
}
