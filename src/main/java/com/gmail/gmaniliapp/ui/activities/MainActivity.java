/*
 * Hosts the navigation drawer and swaps top-level fragments in one container, keeping a back stack
 * whose entry names are the menu item titles. On first creation it shows the home item and, when
 * App has neither credentials nor a skipped login, opens LoginActivity for result. Results from
 * login (7000/7001) and from the subject details screen (6000/6001) refresh the fragment on
 * screen. Back closes the drawer, then pops fragments while at least two entries remain, then
 * needs a second press within two seconds to finish. It also serves fragments as their
 * FragmentListener for snackbars, progress and navigation.
 */
package com.gmail.gmaniliapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.settings.activities.SettingsActivity;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.AppRater;
import com.google.android.material.navigation.NavigationView;

import app.fragments.AcademicRecordsFragment;
import app.fragments.HomeFragment;
import app.fragments.SolnoniaFragment;
import app.fragments.SubjectsFragment;
import app.fragments.TimetableFragment;
import app.fragments.TwitterFragment;
import app.core.main.ui.interfaces.FragmentListener;
import app.core.main.ui.interfaces.Refreshable;

/**
 * Main Activity of the Application.
 * In this activity the user can start using the app.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentListener {
    /**
     * Static, so it keeps its value across MainActivity instances in one process; zero means no
     * earlier press.
     */
    private static long lastBackPressTime = 0;
    private View contentView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ProgressBar progressBar;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout set by BaseActivity.onCreate.
        setContentView(R.layout.activity_main);
        app = App.getInstance();
        contentView = findViewById(android.R.id.content);
        progressBar = findViewById(R.id.pb_loading);

        // Must run before selectNavigationItem, which does nothing while navigationView is null.
        setupDrawer();
        // Only on first creation; on recreation the fragment manager restores the fragments and
        // back stack, and the login prompt is not shown again.
        if (savedInstanceState == null) {
            selectNavigationItem(R.id.nav_home);
            if (!app.hasCredentials()) {
                if (!app.hasSkippedLogin()) {
                    startActivityForResult(
                            new Intent(this, LoginActivity.class),
                            7000);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Subject details screen, started by BaseActivity.onSubjectSelected; 6001 asks the
            // subjects list to observe its data again.
            case 6000:
                if (resultCode == 6001) {
                    SubjectsFragment subjectsFragment = (SubjectsFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout);
                    if (subjectsFragment != null) {
                        subjectsFragment.observeSubjects();
                    }
                }

                break;
            // Login screen; LoginActivity sets 7001 only after credentials are saved. A
            // Refreshable fragment in the container is told to retry, then a success snackbar
            // shows.
            case 7000:
                if (resultCode == 7001) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout);
                    if (fragment != null && Refreshable.class.isAssignableFrom(fragment.getClass())) {
                        ((Refreshable) fragment).onRetry();
                    }

                    showMessage(getString(R.string.successful_login));
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            handleBackNavigation();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Class fragmentClass;

        // Fragment menu items map to a class; any other id falls through to the action handling in
        // the else branch.
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragmentClass = HomeFragment.class;
                break;
            case R.id.nav_academic_records:
                fragmentClass = AcademicRecordsFragment.class;
                break;
            case R.id.nav_subjects:
                fragmentClass = SubjectsFragment.class;
                break;
            case R.id.nav_solnonia:
                fragmentClass = SolnoniaFragment.class;
                break;
            case R.id.nav_timetable:
                fragmentClass = TimetableFragment.class;
                break;
            case R.id.nav_twitter:
                fragmentClass = TwitterFragment.class;
                break;
            default:
                fragmentClass = null;
                break;
        }

        if (fragmentClass != null) {
            try {
                // The item title serves as both fragment tag and back-stack name, so two items
                // with the same title would share one back-stack entry.
                String fragmentName = item.getTitle().toString();
                FragmentManager fm = getSupportFragmentManager();
                // Pops every entry above the one named fragmentName, leaving it on top, and
                // returns true only if something was popped. Example: with stack Home, Subjects,
                // Timetable, choosing Subjects pops Timetable and no new transaction is made.
                boolean fragmentPopped = fm.popBackStackImmediate(fragmentName, 0);
                Fragment fragment = fm.findFragmentById(R.id.framelayout);
                Fragment newFragment = (Fragment) fragmentClass.newInstance();

                if (!fragmentPopped) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    // Reached when the named entry is already on top or absent; if the container
                    // already shows this class, only the drawer closes.
                    if (fragment != null && fragment.getClass() == fragmentClass) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    }

                    // replace plus addToBackStack means each new choice adds one entry, which
                    // handleBackNavigation counts.
                    transaction.replace(R.id.framelayout, newFragment, fragmentName);
                    transaction.addToBackStack(fragmentName);
                    transaction.commit();
                }

                item.setChecked(true);
                setTitle(item.getTitle());
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Non-fragment items; unknown ids are still reported as handled.
            switch (item.getItemId()) {
                case R.id.action_settings:
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.action_share:
                    app.shareApp(this);
                    return true;
                case R.id.action_rate:
                    new AppRater(this).showRateDialog();
                    return true;
            }

            return true;
        }
    }

    @Override
    public void showMessage(String message) {
        app.showSnackbar(contentView, message);
    }

    @Override
    public void showMessageAndHideProgress(String message) {
        showMessage(message);
        hideProgress();
    }

    @Override
    public void showActionMessage(String message, String actionText, View.OnClickListener listener) {
        app.showSnackbarWithAction(contentView, message, actionText, listener);
    }

    /**
     * Lets fragments switch screens through the same path as a drawer tap; ids not in the menu are
     * ignored.
     */
    @Override
    public void selectNavigationItem(int itemId) {
        if (navigationView != null) {
            MenuItem selectedItem = navigationView.getMenu().findItem(itemId);
            if (selectedItem != null) {
                onNavigationItemSelected(selectedItem);
            }
        }
    }

    @Override
    public void showProgress() {
        // Only switches between VISIBLE and INVISIBLE, here and in hideProgress; a bar set to GONE
        // stays hidden.
        if (progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onEvaluationsChanged() {
        // Called by BaseActivity after an evaluation edit or toggle; reloads the list in the
        // container's SubjectsFragment.
        SubjectsFragment fragment = (SubjectsFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (fragment != null) {
            fragment.reloadSubjects();
        }
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toggle's icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void handleBackExit() {
        // Example: presses at 10000 ms and 11500 ms finish the activity; a gap of 2000 ms or more
        // only shows the hint again. The time is recorded on every press, so each hint restarts
        // the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            finish();
        } else {
            showMessage(getString(R.string.to_exit));
        }

        lastBackPressTime = System.currentTimeMillis();
    }

    private void handleBackNavigation() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Home's own entry is on the back stack after the first navigation, so a count of 1 means
        // only the first screen remains and back moves on to exit handling.
        if (fm.getBackStackEntryCount() >= 2) {
            fm.popBackStackImmediate();
            transaction.setCustomAnimations(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
            transaction.commit();
            // Popping does not go through onNavigationItemSelected, so the checked item and title
            // are reset here from the fragment now shown.
            updateNavigationSelection();
        } else {
            handleBackExit();
        }
    }

    private void updateNavigationSelection() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (fragment == null) {
            return;
        }

        int selectedId;
        // Must mirror the class mapping in onNavigationItemSelected; exact class equality is used,
        // so subclasses are not matched.
        if (fragment.getClass() == HomeFragment.class) {
            selectedId = R.id.nav_home;
        } else if (fragment.getClass() == AcademicRecordsFragment.class) {
            selectedId = R.id.nav_academic_records;
        } else if (fragment.getClass() == SubjectsFragment.class) {
            selectedId = R.id.nav_subjects;
        } else if (fragment.getClass() == SolnoniaFragment.class) {
            selectedId = R.id.nav_solnonia;
        } else if (fragment.getClass() == TimetableFragment.class) {
            selectedId = R.id.nav_timetable;
        } else if (fragment.getClass() == TwitterFragment.class) {
            selectedId = R.id.nav_twitter;
        } else {
            selectedId = -1;
        }

        // A fragment outside the menu leaves the selection and title as they were.
        if (selectedId == -1) {
            return;
        }

        if (navigationView != null) {
            MenuItem selectedItem = navigationView.getMenu().findItem(selectedId);
            if (selectedItem != null) {
                selectedItem.setChecked(true);
                setTitle(selectedItem.getTitle());
            }
        }
    }
}
