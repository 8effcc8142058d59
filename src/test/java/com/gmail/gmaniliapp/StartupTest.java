/*
 * Checks one full start as a user who skipped login. Onboarding is paged to its end and its action
 * is pressed, and each following screen is built from the intent its predecessor started. The main
 * activity must then show the home screen with five cards and start nothing further.
 */
package com.gmail.gmaniliapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.ui.activities.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Starts the activity the previous one started, as the system would. */
    static Activity next(Activity from) {
        // Consumes the next recorded start; when there is none, intent is null and the lookup
        // below throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need no checked exception; an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherReachesHomeWithFiveCards() {
        // skippedLogin true keeps MainActivity from starting the login screen, which the
        // assertNull below relies on.
        RuntimeEnvironment.getApplication().getSharedPreferences("dst_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("skippedLogin", true).commit();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager2 pager = onBoarding.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        onBoarding.findViewById(R.id.btn_action).performClick();

        // Two hops: onboarding starts the lock screen, which then starts main.
        Activity main = next(next(onBoarding));
        ShadowLooper.idleMainLooper();
        assertTrue(main instanceof MainActivity);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Inicio", main.getTitle().toString());
        RecyclerView cards = main.findViewById(R.id.rv_home);
        assertEquals(5, cards.getChildCount());
        assertEquals("Expediente académico", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
