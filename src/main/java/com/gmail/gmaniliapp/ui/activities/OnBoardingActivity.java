/*
 * Shows a six-page onboarding pager on the first launch only, and otherwise forwards straight to
 * InputPasswordActivity. onCreate reads a first-launch flag, stores it as false, and calls
 * setupViews. setupViews wires the adapter, a page callback and a five-second auto-advance timer.
 * The callback blends the background and dot colours between neighbouring pages and shows the
 * action button only on the last page. Tapping that button on the last page, or any later launch,
 * starts the password screen and finishes this activity, so back navigation never returns here.
 */
package com.gmail.gmaniliapp.ui.activities;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.OnBoardingItem;
import com.gmail.gmaniliapp.settings.data_security.activities.InputPasswordActivity;
import com.gmail.gmaniliapp.utils.GuidePreferences;
import com.gmail.gmaniliapp.utils.ScaleFadePageTransformer;
import com.google.android.material.button.MaterialButton;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import app.ui.adapters.OnBoardingAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnBoardingActivity extends AppCompatActivity {

    /**
     * Assigned only in setupViews, so both fields stay null on the later-launch path, where
     * onCreate finishes the activity at once.
     */
    private ViewPager2 viewPager;
    private OnBoardingAdapter adapter;

    // setup view pager and some elements
    private void setupViews() {

        // load color arrays
        int[] backgroundColors = getResources().getIntArray(R.array.onboarding_background_colors);
        int[] iconColors = getResources().getIntArray(R.array.onboarding_icons_colors);

        // find views
        View layout = findViewById(R.id.layout);
        viewPager = findViewById(R.id.view_pager);
        MaterialButton button = findViewById(R.id.btn_action);
        WormDotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);

        // set description texts
        adapter = new OnBoardingAdapter(createItems());
        viewPager.setAdapter(adapter);

        // set some page transformations
        viewPager.setPageTransformer(new ScaleFadePageTransformer());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // With six items, only position 5 hides the dots and fades the button in; moving
                // back to any earlier page reverses that.
                if (position == adapter.getItemCount() - 1) {
                    button.startAnimation(AnimationUtils.loadAnimation(OnBoardingActivity.this
                            .getApplicationContext(), android.R.anim.fade_in));
                    button.setVisibility(View.VISIBLE);
                    dotsIndicator.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.GONE);
                    dotsIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                // Blends the colour of this page with the next one by positionOffset. For example,
                // position 2 at offset 0.5 gives the colour halfway between entries 2 and 3. On
                // the last page, or when the array has fewer entries than there are pages, the
                // last entry is used, so position + 1 never indexes past the array.
                int backgroundColor = position < adapter.getItemCount() - 1 && position < backgroundColors.length - 1 ?
                        (int) new ArgbEvaluator().evaluate(positionOffset, backgroundColors[position], backgroundColors[position + 1])
                        : backgroundColors[backgroundColors.length - 1];
                int dotColor = position < adapter.getItemCount() - 1 && position < iconColors.length - 1 ?
                        (int) new ArgbEvaluator().evaluate(positionOffset, iconColors[position], iconColors[position + 1])
                        : iconColors[iconColors.length - 1];

                layout.setBackgroundColor(backgroundColor);
                dotsIndicator.setDotIndicatorColor(dotColor);
            }
        });

        dotsIndicator.setDotsClickable(true);
        dotsIndicator.setViewPager2(viewPager);

        // The button is visible only on the last page, so a tap normally takes the else branch.
        // Finishing after starting the password screen removes onboarding from the back stack.
        button.setOnClickListener(view -> {
            if (viewPager.getCurrentItem() + 1 < adapter.getItemCount())
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            else {
                startActivity(new Intent(this, InputPasswordActivity.class));
                finish();
            }
        });

        // automatically page through onboarding items
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread, so the page change is posted to
                // the UI thread. The first tick comes after 5000 ms and repeats every 5000 ms.
                // Once the last page is reached the check stops advancing, but the task keeps
                // firing.
                runOnUiThread(() -> {
                    if (viewPager.getCurrentItem() + 1 < adapter.getItemCount())
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                });
            }
        };
        // repeat task each 5 secs
        new Timer().scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    // builds the onboarding pages from the resources
    private List<OnBoardingItem> createItems() {

        // Index i pairs this illustration with titles[i] and subtitles[i], so this order must
        // match the order of both string arrays.
        int[] illustrations = new int[] {
                R.drawable.onboarding_home,
                R.drawable.onboarding_academic_records,
                R.drawable.onboarding_subjects,
                R.drawable.onboarding_solnonia,
                R.drawable.onboarding_timetable,
                R.drawable.onboarding_twitter
        };

        String[] titles = getResources().getStringArray(R.array.onboarding_titles);
        String[] subtitles = getResources().getStringArray(R.array.onboarding_subtitles);

        List<OnBoardingItem> items = new ArrayList<>();

        // The count is fixed at 6. Each string array needs at least six entries or indexing throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        for (int i = 0; i < 6; i++) {
            items.add(i, new OnBoardingItem(titles[i], subtitles[i], illustrations[i]));
        }

        return items;
    }

    @Override
    public void onBackPressed() {
        // Back moves one page at a time; only the first page lets the activity close.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        GuidePreferences preferences = new GuidePreferences(getApplicationContext(), "guide_preferences");

        // The flag defaults to true when it was never stored, so a fresh install shows onboarding.
        // It is written false before the views are set up, so leaving part-way still skips
        // onboarding next time.
        if (preferences.getBoolean("first_launch", true)) {
            setContentView(R.layout.activity_onboarding);

            preferences.putBoolean("first_launch", false);

            setupViews();
        } else {
            startActivity(new Intent(this, InputPasswordActivity.class));
            finish();
        }
    }

}
