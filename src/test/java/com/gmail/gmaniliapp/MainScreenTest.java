/*
 * Robolectric tests of the main screen: drawer navigation and back handling, a rebuilt activity,
 * lifecycle observers after screens close, home cards, login and logout, settings rows, share and
 * rate entries, and when the rate prompt appears. Tests seed shared preferences through prefs
 * before building an activity, then drive it with menu taps and view clicks. The main looper is
 * idled after each action, so posted fragment changes, dialogs and snackbars are in place before
 * anything is asserted. resetStatics runs before every test so library statics from an earlier
 * test cannot leak in.
 */
package com.gmail.gmaniliapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.settings.activities.SettingsActivity;
import com.gmail.gmaniliapp.ui.activities.LoginActivity;
import com.gmail.gmaniliapp.ui.activities.MainActivity;
import com.gmail.gmaniliapp.utils.App;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Writing here before an activity is built sets the state that activity starts from.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static MainActivity start(boolean skipped) {
        // commit() writes synchronously, so the flag is stored before MainActivity is created;
        // false leads to the login request checked in loginOnFirstStartThenLogout.
        prefs("dst_preferences").edit().putBoolean("skippedLogin", skipped).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void tap(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        // Without idling, the fragment change or snackbar that the action posts would not have
        // happened yet.
        ShadowLooper.idleMainLooper();
    }

    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    static String snackbar(Activity a) {
        // Idles first so a posted snackbar is on screen; with no snackbar shown, findViewById
        // returns null and the call throws.
        ShadowLooper.idleMainLooper();
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @org.junit.Before
    public void resetStatics() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void drawerOpensEachScreenAndBackReturns() {
        MainActivity a = start(true);
        int[] ids = {R.id.nav_academic_records, R.id.nav_subjects, R.id.nav_solnonia, R.id.nav_timetable, R.id.nav_twitter};
        Class<?>[] screens = {AcademicRecordsFragment.class, SubjectsFragment.class, SolnoniaFragment.class,
                TimetableFragment.class, TwitterFragment.class};
        String[] titles = {"Expediente académico", "Materias", "Solnonia", "Horario", "Tweets"};
        // The three arrays are parallel: the drawer item at index i must show the fragment class
        // and the title at that same index.
        for (int i = 0; i < ids.length; i++) {
            tap(drawer(a), ids[i]);
            assertEquals(screens[i], shown(a).getClass());
            assertEquals(titles[i], a.getTitle().toString());
            assertTrue(drawer(a).findItem(ids[i]).isChecked());
        }
        // Back after five screens returns to the fourth (Horario), so each drawer switch must go
        // on the back stack and the checked item must follow the shown screen.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(TimetableFragment.class, shown(a).getClass());
        assertEquals("Horario", a.getTitle().toString());
        assertTrue(drawer(a).findItem(R.id.nav_timetable).isChecked());

        tap(drawer(a), R.id.nav_home);
        assertEquals(HomeFragment.class, shown(a).getClass());
        assertEquals("Inicio", a.getTitle().toString());
        // On home, the first back only shows the exit snackbar; only the second finishes the
        // activity.
        a.onBackPressed();
        assertEquals("Presione atrás otra vez para salir", snackbar(a));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerWorksAfterTheScreenIsBuiltAgain() {
        prefs("dst_preferences").edit().putBoolean("skippedLogin", true).commit();
        // recreate() destroys and rebuilds the activity, as a configuration change would; the
        // drawer must still switch fragments afterwards.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        tap(drawer(a), R.id.nav_subjects);
        assertEquals(SubjectsFragment.class, shown(a).getClass());
    }

    @Test
    public void closedScreensLeaveNoObserverOnTheActivity() throws Exception {
        // Clears the database singleton through reflection so that a database kept from an earlier
        // test is not reused.
        java.lang.reflect.Field database = com.gmail.gmaniliapp.data.database.SolnoniaDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        prefs("dst_preferences").edit().putInt("career_code", 800).commit();
        MainActivity a = start(true);
        LifecycleRegistry lifecycle = (LifecycleRegistry) a.getLifecycle();
        for (int screen : new int[]{R.id.nav_academic_records, R.id.nav_subjects, R.id.nav_solnonia}) {
            // a stored career's solnonia shows only with credentials; empty records would log in with them
            if (screen == R.id.nav_solnonia) App.getInstance().saveCredentials("15-10001", "clave123");
            // Opening each screen and pressing back must leave the observer count as it was; a
            // screen that adds an observer to the activity and never removes it would raise the
            // count.
            int observers = lifecycle.getObserverCount();
            tap(drawer(a), screen);
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(observers, lifecycle.getObserverCount());
        }
    }

    @Test
    public void homeCardsOpenTheirScreens() {
        MainActivity a = start(true);
        String[] titles = {"Expediente académico", "Materias", "Solnonia", "Horario", "Tweets"};
        for (int i = 0; i < 5; i++) {
            // The list is looked up again on each pass because going home may replace the home
            // screen's views.
            RecyclerView cards = a.findViewById(R.id.rv_home);
            click(cards.getChildAt(i));
            assertEquals(titles[i], a.getTitle().toString());
            tap(drawer(a), R.id.nav_home);
        }
    }

    @Test
    public void loginOnFirstStartThenLogout() {
        MainActivity a = start(false);
        // With skippedLogin false, creating MainActivity starts LoginActivity for a result with
        // request code 7000.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(7000, login.requestCode);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());

        // what LoginActivity stores before it answers 7001
        App.getInstance().saveCredentials("12-34567", "secret");
        shadowOf(a).receiveResult(login.intent, 7001, null);
        assertEquals("Sesión iniciada correctamente", snackbar(a));
        // The toolbar menu is only evaluated again after invalidation, so item visibility is
        // checked after idling.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.findItem(R.id.action_login).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());

        // Without this, the logout snackbar would be queued behind the login one, and snackbar()
        // would still read the login text.
        TestSupport.settleSnackbar();
        tap(menu, R.id.action_logout);
        assertFalse(App.getInstance().hasCredentials());
        assertEquals("Sesión cerrada correctamente", snackbar(a));
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        // After logout, the login item starts LoginActivity again with the same request code.
        tap(menu, R.id.action_login);
        assertEquals(7000, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    /**
     * The h800dp qualifier gives a screen tall enough for all five preference rows, since
     * getChildCount only counts rows the list has laid out.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void settingsEntries() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertEquals("Versión 3.4.2", f.findPreference("pref_news").getSummary().toString());
        // Idles so the list lays out its rows before they are counted and clicked.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = f.getListView();
        assertEquals(5, rows.getChildCount());
        // Rows are addressed by position: 0 data security, 1 the email chooser, 2 news, 3 and 4
        // dialogs checked by their messages; reordering the preferences breaks these indices.
        click(rows.getChildAt(0));
        assertEquals("com.gmail.gmaniliapp.settings.data_security.activities.DataSecurityActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(rows.getChildAt(1));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("[DST App]", email.getStringExtra(Intent.EXTRA_SUBJECT));

        click(rows.getChildAt(2));
        AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(news).startsWith("**Versión 3.4.2**\n• Menú de inicio"));
        click(news.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(news.isShowing());

        click(rows.getChildAt(3));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("DST App no es una aplicación oficial"));

        click(rows.getChildAt(4));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("solo en este dispositivo"));
    }

    @Test
    public void shareAndRateFromTheDrawer() {
        MainActivity a = start(true);
        tap(drawer(a), R.id.action_share);
        // Share starts a chooser, so the actual share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/apps/details?id=com.gmail.gmaniliapp"));

        tap(drawer(a), R.id.action_rate);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        // The market: intent is the first one tried, and this assertion shows it was started
        // rather than the web fallback.
        assertEquals("market://details?id=com.gmail.gmaniliapp", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(prefs("app_rater").getBoolean("dont_show_again", false));
    }

    @Test
    public void rateDialogComesAfterSevenLaunchesAndThreeDays() {
        // Four days back clears the three-day wait; the stored count of 5 becomes 6 on the first
        // start, which is short of seven, and 7 on the second, which prompts.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        prefs("app_rater").edit().putInt("launch_count", 5).putLong("first_launch", fourDaysAgo).commit();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        start(true);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // later: counts again from now
        click(rate.getButton(DialogInterface.BUTTON_NEUTRAL));
        // The default of -1 makes this check fail if the key was removed instead of reset to 0.
        assertEquals(0, prefs("app_rater").getInt("launch_count", -1));
        assertTrue(prefs("app_rater").getLong("first_launch", 0) > fourDaysAgo);

        // enough launches, but not three days since "later"
        prefs("app_rater").edit().putInt("launch_count", 9).commit();
        // Clears the recorded dialog, so null below means that this start showed none.
        ShadowDialog.reset();
        // Count 9 becomes 10, but first_launch is only moments old, so no dialog appears.
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        // Moving first_launch back four days lets the next start prompt again.
        prefs("app_rater").edit().putLong("first_launch", fourDaysAgo).commit();
        start(true);
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // No thanks sets dont_show_again, after which onAppLaunched returns before counting, so
        // the start below shows nothing.
        click(rate.getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
