/*
 * Robolectric tests of OnBoardingActivity's two paths. On a first launch the activity shows a
 * six-page pager that advances by itself, moves on dot clicks and steps back on back presses. Its
 * last page swaps the dots for a button that starts InputPasswordActivity and finishes. When
 * "first_launch" is stored as false in "guide_preferences", the activity starts
 * InputPasswordActivity and finishes at once. Each test builds its own activity, and after every
 * action it idles the main looper so that posted work runs before the assertions.
 */
package com.gmail.gmaniliapp.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.data_security.activities.InputPasswordActivity;
import com.gmail.gmaniliapp.ui.activities.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Test
    public void firstLaunchPagesThroughSixPagesToTheLockScreen() throws Exception {
        // setup() runs the activity through create, start and resume, so the pager, button and
        // indicator views exist when they are looked up.
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        View button = activity.findViewById(R.id.btn_action);
        View indicator = activity.findViewById(R.id.dots_indicator);
        assertEquals(6, pager.getAdapter().getItemCount());
        // The pager's first child is its inner RecyclerView, and that list's first child is the
        // page at position 0, which holds tv_title.
        TextView title = ((RecyclerView) pager.getChildAt(0)).getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("Bienvenido", title.getText().toString());
        // The action button starts hidden and, as checked below, only shows on the last page.
        assertEquals(View.GONE, button.getVisibility());

        // the pages advance by themselves every five seconds
        Thread.sleep(5300);
        // Idling runs the main-looper tasks that are due, so the automatic page change is applied
        // before the assertion; the 5300 ms sleep leaves a 300 ms margin past the five-second
        // step.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        // and with the dots
        ViewGroup dots = (ViewGroup) ((ViewGroup) indicator).getChildAt(0);
        // The indicator's first child holds one dot per page, so index 4 is the fifth page.
        dots.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, pager.getCurrentItem());

        // back steps back a page
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        // Back from page 4 goes to page 3 and does not close the activity, which is why
        // isFinishing stays false.
        assertFalse(activity.isFinishing());

        // the last page shows the button instead of the dots; it opens the lock screen
        dots.getChildAt(5).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, indicator.getVisibility());
        button.performClick();
        // The shadow records each intent passed to startActivity, so this is the intent the button
        // fired.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToTheLockScreen() {
        // commit() writes synchronously, so the flag is stored before the activity's onCreate runs
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("guide_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("first_launch", false).commit();
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
