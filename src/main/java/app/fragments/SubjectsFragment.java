/*
 * Lists subjects with their evaluations from SubjectsViewModel, adds subjects through a dialog,
 * removes them with a right swipe, and downloads an enrollment proof PDF from the menu. The proof
 * action calls checkAuthentication(false), so it logs in against the loginUrl set in onCreateView;
 * the overridden loadContent then fetches the file and passes it to PdfOpener. The field subjects
 * and the adapter share one list; the dialog and swipe change it, then updateEmptyView re-checks
 * it. The host must implement both FragmentListener and EvaluationListener. onDestroy cancels the
 * login call through super and the download call itself.
 */
package app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.data.models.SubjectWithEvaluations;
import com.gmail.gmaniliapp.utils.PdfOpener;
import com.gmail.gmaniliapp.utils.SwipeCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.adapters.SubjectWithEvaluationsAdapter;
import app.solnonia.ui.SubjectHolder;
import app.core.main.ui.interfaces.EvaluationListener;
import app.solnonia.viewmodel.SubjectsViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubjectsFragment extends AuthenticatedFragment {

  /**
   * The host seen as an EvaluationListener; it is used here only to validate names in the add
   * dialog.
   */
  private EvaluationListener subjectsListener;
  /**
   * The same list instance the adapter holds, set by showSubjects; the add dialog appends to it
   * directly.
   */
  private List<SubjectWithEvaluations> subjects;
  private SubjectWithEvaluationsAdapter adapter;
  private TextView emptyText;
  private RecyclerView recyclerView;
  private SubjectsViewModel viewModel;

  private Call<ResponseBody> enrollmentProofCall;

  /**
   * After a successful add the dialog stays open with the input cleared, so several subjects can
   * be added in a row.
   */
  private void showAddSubjectDialog() {
    View dialogView = View.inflate(this.activity, R.layout.dialog_subject, null);
    final TextInputLayout nameTil = dialogView.findViewById(R.id.til_name);
    final EditText nameEt = dialogView.findViewById(R.id.et_name);

    final AlertDialog dialog =
        new MaterialAlertDialogBuilder(this.activity,
            R.style.MaterialDialogTheme).setView(dialogView)
            .setTitle(getString(R.string.add_placeholder,
                getString(R.string.subject).toLowerCase()))
            .setPositiveButton(this.getResources().getString(R.string.add), null)
            .setNegativeButton(getResources().getString(R.string.cancel), null)
            .create();
    // The positive button is rebound so that the dialog stays open on invalid input
    dialog.setOnShowListener(dialogInterface -> {

      Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      button.setOnClickListener(view -> {
        String name = nameEt.getText().toString().trim();
        // There are two checks: the host validates the raw name, then app validates the Subject.
        // If either fails, the dialog stays open with the text the user entered.
        if (!this.subjectsListener.validateName(name, dialogView)) {
          return;
        }
        Subject subject = new Subject(name);

        if (!app.validateSubjectName(subject, "", dialogView)) {
          return;
        }

        // A positive return counts as a stored row; only then is the success message shown and the
        // row added.
        if (app.insertSubject(subject) > 0) {
          listener.showMessage(getString(R.string.subject_added));
        } else {
          return;
        }

        // The list and adapter are updated in memory, with no reload from the view model.
        subjects.add(new SubjectWithEvaluations(subject, new ArrayList<>()));
        adapter.notifyDataSetChanged();

        // Clear the input and reset the error state
        nameEt.getText().clear();
        nameTil.setErrorEnabled(false);
        updateEmptyView();

      });
    });
    dialog.show();
  }

  /**
   * Called on each LiveData emission and by reloadSubjects. Each call builds a new adapter and
   * attaches a new swipe callback to the same recycler view.
   */
  private void showSubjects(List<SubjectWithEvaluations> subjects) {
    this.subjects = subjects;
    SwipeCallback swipeCallback = new SwipeCallback(activity, ItemTouchHelper.RIGHT) {
      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Only SubjectHolder rows are removed on a swipe.
        if (viewHolder instanceof SubjectHolder) {
          adapter.removeSubject(viewHolder.getAdapterPosition());
          updateEmptyView();
        }
      }
    };

    adapter = new SubjectWithEvaluationsAdapter(this.activity, subjects);
    // The adapter's own changes, such as an undo, update the empty view too.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        updateEmptyView();
      }
    });
    recyclerView.setAdapter(this.adapter);
    adapter.notifyDataSetChanged();
    swipeCallback.attachTo(recyclerView);
    updateEmptyView();
  }

  /**
   * The empty text shows only when both the in-memory list and the stored subject table are empty.
   * A non-empty list hides it. If the list is empty but the table is not, visibility is left
   * unchanged.
   */
  private void updateEmptyView() {
    if (subjects.isEmpty()) {
      if (app.isSubjectTableEmpty()) {
        emptyText.setVisibility(View.VISIBLE);
      }
    } else {
      emptyText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    subjectsListener = null;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The proof download always logs in again first (refresh false); loadContent then runs through
    // onAuthenticated.
    if (item.getItemId() == R.id.action_enrollment_proof) {
      checkAuthentication(false);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Overrides the base so progress stays shown until the PDF reply has been handled.
   */
  @Override
  public void loadContent() {
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
      @Override
      public void onResponse(final Call<ResponseBody> call,
          final Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
          listener.showMessageAndHideProgress(getString(R.string.generic_error));
          return;
        }
        // A reply is accepted only with a body whose content type string is exactly
        // "application/pdf". Objects.requireNonNull throws if the body has no content type.
        if (response.body() == null || !Objects.requireNonNull(
            response.body().contentType())
            .toString().equals("application/pdf")) {
          listener.showMessageAndHideProgress(getString(R.string.generic_error));
          return;
        }

        // The body goes to PdfOpener before progress is hidden.
        new PdfOpener(activity).execute(response.body());
        listener.hideProgress();
      }

      @Override
      public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        // A cancel from onDestroy also arrives here and stays silent.
        if (enrollmentProofCall.isCanceled()) {
          return;
        }
        listener.showMessageAndHideProgress(getString(R.string.generic_error));
      }
    };

    listener.showProgress();
    enrollmentProofCall = app.fetchEnrollmentProof(callback);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = view.findViewById(R.id.rv_subjects);
    emptyText = view.findViewById(R.id.tv_nothing_enrolled);

    final FloatingActionButton fab = view.findViewById(R.id.fab_add);
    fab.setOnClickListener(v -> showAddSubjectDialog());

    // Scoped to this fragment, so the same ViewModel instance is returned while the fragment
    // lives.
    viewModel = new ViewModelProvider(this)
        .get(SubjectsViewModel.class);

    observeSubjects();
  }

  /**
   * Rebuilds the adapter around the current list without fetching from the view model.
   */
  public void reloadSubjects() {
    showSubjects(subjects);
  }

  public void observeSubjects() {
    // The fragment's view is the lifecycle owner, so the observer goes with the view it updates.
    viewModel.getSubjects().observe(getViewLifecycleOwner(), this::showSubjects);
  }

  /**
   * Unlike the base onRetry (refresh true), retrying here logs in again and downloads the proof
   * anew.
   */
  @Override
  public void onRetry() {
    checkAuthentication(false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof EvaluationListener)) {
      throw new ClassCastException("Context should be instance of EvaluationListener");
    }
    subjectsListener = (EvaluationListener) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set in onCreate so the menu is registered before any view exists.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_subjects, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Replaces the base loginUrl; it must come after super.onCreateView, which sets its own value.
    loginUrl = "https://comprobante.dii.usb.ve/nuevoComprobante/CAS/login.do";

    return inflater.inflate(R.layout.fragment_subjects, container, false);
  }

  @Override
  public void onDestroy() {
    // super hides progress and cancels the login call. Then the proof download is cancelled, and
    // its onFailure sees isCanceled and shows nothing.
    super.onDestroy();
    if (enrollmentProofCall != null && enrollmentProofCall.isExecuted()) {
      enrollmentProofCall.cancel();
    }
  }

}
