/*
 * Tests the password settings chain: the settings screen starts the type chooser, which starts the
 * create screen. Each screen is built with Robolectric from the intent the previous one started,
 * and each result is handed back by hand with receiveResult. Stored choices are read from the
 * preferences file given by LockScreenTest.prefs, and patterns are drawn with LockScreenTest.draw.
 * A last test checks that confirming delete-data clears preferences, the database table and cached
 * files. Every test resets shared statics first.
 */
package com.gmail.gmaniliapp.lock;

import static com.gmail.gmaniliapp.lock.LockScreenTest.draw;
import static com.gmail.gmaniliapp.lock.LockScreenTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.andrognito.patternlockview.PatternLockView;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.settings.data_security.activities.CreatePasswordActivity;
import com.gmail.gmaniliapp.settings.data_security.activities.DataSecurityActivity;
import com.gmail.gmaniliapp.settings.data_security.activities.PasswordTypeActivity;
import com.gmail.gmaniliapp.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataSecurityTest {

    // taps the preference row with this key; returns the activity it started
    static Intent tap(PreferenceActivity activity, String key) {
        // Clicks every row whose preference key matches; with no match nothing is clicked, and the
        // result is whatever activity was started earlier, or null.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String snackbar(Activity activity) {
        // Idling first lets a snackbar posted by the previous step appear before its text is read.
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static CharSequence summary(PreferenceActivity activity) {
        return activity.findPreference("pref_password_type").getSummary();
    }

    // the settings screen answered by the type screen, as when it comes back to the front
    static void answer(ActivityController<DataSecurityActivity> settings, Intent intent, Activity from) {
        settings.pause().stop();
        // The result code is taken from the screen that finished.
        shadowOf(settings.get()).receiveResult(intent, shadowOf(from).getResultCode(), null);
        // Resuming after the result matters because the settings screen shows its snackbar and new
        // summary once it is in front again.
        settings.restart().start().resume();
    }

    @org.junit.Before
    public void resetStatics() throws Exception {
        com.gmail.gmaniliapp.TestSupport.reset();
    }

    @Test
    public void securityPatternIsAskedTwiceAndStored() {
        // A preset type shows that the summary reflects what is stored before anything is changed.
        prefs().edit().putString("password_type", "fingerprint").commit();
        ActivityController<DataSecurityActivity> settings = Robolectric.buildActivity(DataSecurityActivity.class).setup();
        assertEquals("Huella digital", summary(settings.get()).toString());

        Intent typeIntent = tap(settings.get(), "pref_password_type");
        PasswordTypeActivity types = Robolectric.buildActivity(PasswordTypeActivity.class, typeIntent).setup().get();
        Intent createIntent = tap(types, "pref_security_pattern");
        assertEquals("security_pattern", createIntent.getStringExtra("password_type"));
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class, createIntent).setup().get();

        // The first draw is stored as a candidate and the screen asks for it again; a second draw
        // ending on dot 4 instead of 5 is rejected.
        draw(create, 0, 1, 2, 5);
        assertEquals(create.getString(R.string.repeat_your_security_pattern),
                ((TextView) create.findViewById(R.id.tv_password)).getText().toString());
        draw(create, 0, 1, 2, 4);
        assertEquals(PatternLockView.PatternViewMode.WRONG, ((PatternLockView) create.findViewById(R.id.plv_password)).getViewMode());
        assertEquals(create.getString(R.string.security_patterns_must_match), snackbar(create));
        com.gmail.gmaniliapp.TestSupport.settleSnackbar();
        assertFalse(create.isFinishing());
        // The matching repeat finishes the screen and stores the dot numbers as a digit string, 0,
        // 1, 2, 5 giving 0125.
        draw(create, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        assertEquals("security_pattern", prefs().getString("password_type", null));
        assertEquals("0125", prefs().getString("password", null));

        shadowOf(types).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        // The type chooser finishes as soon as the create screen reports back.
        assertTrue(types.isFinishing());
        answer(settings, typeIntent, types);
        assertEquals(settings.get().getString(R.string.password_set), snackbar(settings.get()));
        assertEquals("Patrón de seguridad", summary(settings.get()).toString());
    }

    @Test
    public void fingerprintNeedsAUsableSensor() {
        PasswordTypeActivity types = Robolectric.buildActivity(PasswordTypeActivity.class).setup().get();
        Intent createIntent = tap(types, "pref_fingerprint");
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class, createIntent).setup().get();
        // With no fingerprint hardware set up, the create screen finishes at once and nothing is
        // stored.
        assertTrue(create.isFinishing());
        shadowOf(types).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        assertEquals(types.getString(R.string.fingerprint_not_available), snackbar(types));
        assertNull(prefs().getString("password_type", null));

        // Grants the permission and fakes a sensor with one enrolled print, so the next create
        // screen waits for a touch instead of closing.
        LockScreenTest.sensor();
        create = Robolectric.buildActivity(CreatePasswordActivity.class, createIntent).setup().get();
        assertFalse(create.isFinishing());
        LockScreenTest.sensor().authenticationSucceeds();
        assertTrue(create.isFinishing());
        assertEquals("fingerprint", prefs().getString("password_type", null));
    }

    @Test
    public void noPasswordStoresNone() {
        prefs().edit().putString("password_type", "security_pattern").putString("password", "012").commit();
        ActivityController<DataSecurityActivity> settings = Robolectric.buildActivity(DataSecurityActivity.class).setup();
        Intent typeIntent = tap(settings.get(), "pref_password_type");
        PasswordTypeActivity types = Robolectric.buildActivity(PasswordTypeActivity.class, typeIntent).setup().get();
        // Choosing no password needs no create screen: the chooser stores none with an empty
        // password and finishes directly.
        tap(types, "pref_no_password");
        assertTrue(types.isFinishing());
        assertEquals("none", prefs().getString("password_type", null));
        assertEquals("", prefs().getString("password", null));
        answer(settings, typeIntent, types);
        assertEquals(settings.get().getString(R.string.no_password_set), snackbar(settings.get()));
        assertEquals("Ninguna", summary(settings.get()).toString());
    }

    @Test
    public void deleteDataAfterConfirmationClearsTheAppsData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putString("password_type", "security_pattern").commit();
        // Data is seeded in a second preferences file, the subject table and the cache directory,
        // so the test can show that each of them is cleared.
        app.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit().putLong("launch_count", 3).commit();
        App.getInstance().insertSubject(new Subject("Física"));
        File cached = new File(app.getCacheDir(), "comprobante.pdf");
        assertTrue(cached.createNewFile());
        DataSecurityActivity settings = Robolectric.buildActivity(DataSecurityActivity.class).setup().get();
        tap(settings, "pref_delete_data");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog alone changes nothing; the one stored key is still there until the
        // positive button is pressed.
        assertEquals(1, prefs().getAll().size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(app.getSharedPreferences("app_rater", Context.MODE_PRIVATE).getAll().isEmpty());
        // The app_rater file must be gone from disk, not just emptied.
        assertFalse(new File(app.getApplicationInfo().dataDir, "shared_prefs/app_rater.xml").exists());
        assertTrue(App.getInstance().isSubjectTableEmpty());
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.data_deleted), snackbar(settings));
    }
}
