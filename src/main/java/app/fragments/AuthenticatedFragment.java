/*
 * Gates a fragment's content behind stored credentials: checkAuthentication either asks the user
 * to log in, loads content at once, or first logs in over the network. authenticate builds a
 * request from the stored credentials and loginUrl, shows progress, and on a fully successful
 * reply calls onAuthenticated, which calls the overridable loadContent. Each failure reports
 * through the host's FragmentListener and hides progress. onAttach sets listener and activity, and
 * onCreateView sets app and loginUrl, so both must run before any check. onDestroy hides progress
 * and cancels a pending login call.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.dst.models.AuthRequest;
import com.gmail.gmaniliapp.dst.models.AuthResponse;
import com.gmail.gmaniliapp.dst.models.DstCredentials;
import com.gmail.gmaniliapp.dst.selector.DstAuthResponseSelector;
import com.gmail.gmaniliapp.ui.activities.LoginActivity;
import com.gmail.gmaniliapp.utils.App;

import app.core.main.ui.interfaces.FragmentListener;
import app.core.main.ui.interfaces.Refreshable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticatedFragment extends Fragment implements Refreshable {

  /**
   * listener and activity hold the same host context; onAttach sets both and onDetach clears both.
   */
  FragmentListener listener;
  String loginUrl;
  FragmentActivity activity;
  App app;

  private Call<DstAuthResponseSelector> loginCall;

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    activity = null;
  }

  /**
   * Called by checkAuthentication only after hasCredentials has passed, so stored credentials are
   * expected here.
   */
  public void authenticate() {
    DstCredentials credentials = app.getCredentials();
    AuthRequest request = new AuthRequest(credentials.getUsbId(), credentials.getPassword(),
        loginUrl);
    Callback<DstAuthResponseSelector> callback = new Callback<DstAuthResponseSelector>() {
      @Override
      public void onResponse(final Call<DstAuthResponseSelector> call,
          final Response<DstAuthResponseSelector> response) {
        // Checks run in order: HTTP status, then a missing body, then the parsed AuthResponse's
        // own flag; only that last case shows the server's message instead of the generic error.
        if (!response.isSuccessful()) {
          listener.showMessageAndHideProgress(getString(R.string.generic_error));
          return;
        }
        if (response.body() == null) {
          listener.showMessageAndHideProgress(getString(R.string.generic_error));
          return;
        }
        AuthResponse authResponse = response.body().toAuthResponse();
        if (!authResponse.isSuccessful()) {
          listener.showMessageAndHideProgress(authResponse.getMessage());
          return;
        }

        onAuthenticated();
      }

      @Override
      public void onFailure(final Call<DstAuthResponseSelector> call, final Throwable t) {
        // Cancelling the call in onDestroy also lands here, and no error is shown for that case.
        if (loginCall.isCanceled()) {
          return;
        }
        listener.showMessageAndHideProgress(getString(R.string.generic_error));
      }
    };

    listener.showProgress();
    // The call is kept so onDestroy can cancel it and onFailure can tell a cancel from a real error.
    loginCall = app.requestAuth(request, callback);
  }

  /**
   * Subclasses can override this to run work after login; by default it just loads content.
   */
  public void onAuthenticated() {
    loadContent();
  }

  // Without stored credentials the user is asked to log in; otherwise the
  // content is either loaded directly or after a fresh authentication.
  public void checkAuthentication(boolean refresh) {
    if (!app.hasCredentials()) {
      listener.showActionMessage(getString(R.string.must_placeholder, getString(R.string.login).toLowerCase()),
          getString(R.string.login),
          v -> {
            Intent intent = new Intent(activity, LoginActivity.class);
            // 7000 is the request code; HomeFragment's login menu action passes the same value.
            activity.startActivityForResult(intent, 7000);
          });
      listener.hideProgress();
      return;
    }

    // true skips the network login and loads directly, as onRetry does; false logs in again first.
    if (refresh) {
      loadContent();
    } else {
      authenticate();
    }
  }

  /**
   * The default only hides progress; subclasses override it to fetch their content and manage
   * progress themselves.
   */
  public void loadContent() {
    listener.hideProgress();
  }

  @Override
  public void onRetry() {
    checkAuthentication(true);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement FragmentListener, and the cast below also requires it to be a
    // FragmentActivity.
    if (!(context instanceof FragmentListener)) {
      throw new ClassCastException("Context should be instance of FragmentListener");
    }
    listener = (FragmentListener) context;
    activity = (FragmentActivity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Subclasses must call super.onCreateView before setting their own loginUrl, or this line
    // overwrites it.
    app = App.getInstance();

    loginUrl = "https://expediente.dii.usb.ve/expediente/login.do";

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // Guarded because onDetach clears listener.
    if (listener != null) {
      listener.hideProgress();
    }

    // isExecuted is true once the call has been enqueued; a call that never started has nothing to
    // cancel.
    if (loginCall != null && loginCall.isExecuted()) {
      loginCall.cancel();
    }

    super.onDestroy();
  }
}
