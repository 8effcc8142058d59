/*
 * Shows the home screen: a two-column staggered grid of navigation cards and an options menu with
 * login or logout. onCreateView runs the base setup (app, loginUrl), reports a launch to AppRater
 * and inflates the layout. onViewCreated then enables the menu and builds the grid from parallel
 * arrays. The menu follows the stored credentials and is invalidated on resume and after logout,
 * so onPrepareOptionsMenu recomputes which item shows. This fragment never calls
 * checkAuthentication; the login item just opens LoginActivity.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.HomeItem;
import com.gmail.gmaniliapp.ui.activities.LoginActivity;
import com.gmail.gmaniliapp.utils.AppRater;

import app.ui.adapters.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends AuthenticatedFragment {

  private void setupRecyclerView(View v) {
    RecyclerView recyclerView = v.findViewById(R.id.rv_home);
    // Two columns, stacked vertically; each card may have its own height.
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    recyclerView.setAdapter(new HomeAdapter(activity, buildHomeItems()));
  }

  /**
   * Items come from five parallel arrays read by one index: i = 0 pairs the grade icon, the
   * academic records title and subtext, and R.id.nav_academic_records. The loop bound comes only
   * from drawableArray, so every array must keep the same length and order.
   */
  private List<HomeItem> buildHomeItems() {
    Resources res = getResources();
    Drawable icAcadRec = res.getDrawable(R.drawable.ic_grade_black_24dp);
    Drawable icSubjects = res.getDrawable(R.drawable.ic_subject_black_24dp);
    Drawable icSolnonia = res.getDrawable(R.drawable.ic_book_black_24dp);
    Drawable icSchedule = res.getDrawable(R.drawable.ic_schedule_black_24dp);
    Drawable icTwitter = res.getDrawable(R.drawable.ic_twitter_black_24dp);

    Drawable[] drawableArray = new Drawable[] {
        icAcadRec, icSubjects, icSolnonia, icSchedule, icTwitter
    };

    String[] titleArray = new String[] {
        getString(R.string.academic_records), getString(R.string.subjects), getString(R.string.solnonia),
        getString(R.string.schedule), getString(R.string.tweets)
    };
    String[] subtextArray = new String[] {
        getString(R.string.main_text_academic_records), getString(R.string.main_text_subjects),
        getString(R.string.main_text_solnonia), getString(R.string.main_text_schedule),
        getString(R.string.main_text_tweets)
    };

    int[] idArray = new int[] {
        R.id.nav_academic_records, R.id.nav_subjects, R.id.nav_solnonia,
        R.id.nav_timetable, R.id.nav_twitter
    };

    List<HomeItem> list = new ArrayList<>();
    for (int i = 0; i < drawableArray.length; i++) {
      list.add(new HomeItem(titleArray[i], subtextArray[i], drawableArray[i], idArray[i]));
    }
    return list;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Runs on every view creation, so each recreation counts as a launch for AppRater.
    new AppRater(requireContext()).onAppLaunched();
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
    setupRecyclerView(view);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_home, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  // Only one of login/logout is shown, depending on stored credentials
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    boolean hasCredentials = app.hasCredentials();
    menu.findItem(R.id.action_login).setVisible(!hasCredentials);
    menu.findItem(R.id.action_logout).setVisible(hasCredentials);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_logout:
        // The success message appears only when logout returns true. The menu is invalidated
        // either way, so visibility re-reads the credentials.
        if (app.logout()) {
          listener.showMessage(getString(R.string.successful_logout));
        }
        activity.invalidateOptionsMenu();
        return true;
      case R.id.action_login:
        Intent intent = new Intent(activity, LoginActivity.class);
        // Uses request code 7000, the same one used by the login prompt in AuthenticatedFragment.
        ActivityCompat.startActivityForResult(activity, intent, 7000, null);
        return true;
    }
    // Unhandled items fall through to the default handling.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Login and logout visibility is refreshed each time onResume runs, not only after a menu action.
    activity.invalidateOptionsMenu();
  }
}
