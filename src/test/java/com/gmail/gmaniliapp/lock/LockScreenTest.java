/*
 * Tests the unlock screen, which reads the stored password type and opens MainActivity right away,
 * after a matching pattern, or after a fingerprint succeeds. It also checks that a pattern stored
 * under the older key is moved to the current keys before it is used. The static helpers are
 * shared with DataSecurityTest: prefs for the store, draw for touch input on the pattern view,
 * sensor for a usable fake fingerprint manager, and opened for the next started screen.
 */
package com.gmail.gmaniliapp.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.data_security.activities.InputPasswordActivity;
import com.gmail.gmaniliapp.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The preferences file that holds password_type and password.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    // draws a pattern through the dots numbered row * 3 + column
    static void draw(Activity activity, int... dots) {
        PatternLockView view = activity.findViewById(R.id.plv_password);
        // Every event shares one down time, as one gesture does.
        long t = SystemClock.uptimeMillis();
        // The loop runs once more than there are dots: DOWN on the first, MOVE on each later one,
        // then UP on the last again; 0, 1, 2, 5 gives DOWN 0, MOVE 1, 2, 5, UP 5.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // Dot centres on a 3 by 3 grid: dot 5 is column 2 and row 1, so x is 2.5/3 of the
            // width and y is 1.5/3 of the height; this needs the view already laid out.
            float x = view.getWidth() * (dot % 3 + 0.5f) / 3, y = view.getHeight() * (dot / 3 + 0.5f) / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Runs the pattern handling the activity posts to the main looper.
        ShadowLooper.idleMainLooper();
    }

    static ShadowFingerprintManager sensor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    static String opened(Activity activity) {
        // Each call consumes the recorded intent, and it returns null when no activity was
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void noPasswordOpensTheMainScreen() {
        // With nothing stored, the screen opens MainActivity without asking.
        Activity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void onlyTheStoredPatternOpensTheMainScreen() {
        prefs().edit().putString("password_type", "security_pattern").putString("password", "0148").commit();
        Activity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        // Stored 0148, drawn 0147: only the last dot differs, which is enough to be refused.
        draw(activity, 0, 1, 4, 7);
        assertEquals(PatternLockView.PatternViewMode.WRONG, ((PatternLockView) activity.findViewById(R.id.plv_password)).getViewMode());
        assertNull(opened(activity));
        draw(activity, 0, 1, 4, 8);
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void patternUnderTheOldKeyMovesToTheNewKeys() {
        // Only the old key is stored; building the screen moves the pattern to the new keys and
        // leaves 0 under the old one.
        prefs().edit().putString("security_pattern", "246").commit();
        Activity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        assertEquals("security_pattern", prefs().getString("password_type", null));
        assertEquals("246", prefs().getString("password", null));
        assertEquals("0", prefs().getString("security_pattern", null));
        draw(activity, 2, 4, 6);
        assertEquals(MainActivity.class.getName(), opened(activity));
    }

    @Test
    public void fingerprintFailureShowsItAndSuccessOpensTheMainScreen() {
        ShadowFingerprintManager sensor = sensor();
        prefs().edit().putString("password_type", "fingerprint").commit();
        Activity activity = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        // A failed touch shows a message but opens nothing; the later success opens MainActivity
        // and finishes the lock screen.
        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        TextView status = activity.findViewById(R.id.tv_fingerprint);
        assertEquals(activity.getString(R.string.authentication_failed), status.getText().toString());
        assertNull(opened(activity));
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), opened(activity));
        assertTrue(activity.isFinishing());
    }
}
