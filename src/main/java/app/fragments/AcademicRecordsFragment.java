/*
 * Shows the user's academic record as a list of quarters with their subjects, and lets the user
 * add quarters and subjects, remove quarters by swiping, reset everything, and pull the record
 * from the server. The shown record lives in the `records` field. The view model fills it first;
 * dialogs, merges and resets then edit it in place. Each such edit writes through `AppDatabase`,
 * which is opened and closed around every action. `refreshGrades` then recomputes grades and stats
 * from the database and pushes the record to `QuarterAdapter`. When the local record is empty, or
 * on refresh, the fragment fetches from the server and merges by quarter name. Same-name quarters
 * not yet marked to keep go through a conflict dialog before anything is saved.
 */
package app.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.AppDatabase;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecordsStats;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.dst.selector.DstAcademicRecordsSelector;
import com.gmail.gmaniliapp.utils.AppLocale;
import com.gmail.gmaniliapp.utils.FormEditorActionListener;
import com.gmail.gmaniliapp.utils.SwipeCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import app.solnonia.ui.QuarterViewHolder;
import app.listeners.RecordsListener;
import app.ui.adapters.QuarterAdapter;
import app.solnonia.viewmodel.AcademicRecordsViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcademicRecordsFragment extends AuthenticatedFragment implements RecordsListener {

    /**
     * Built once in setupRecyclerView. Every later change reaches the list through updateRecords.
     */
    private QuarterAdapter adapter;
    /**
     * The record being shown. It is created empty in onCreateView, replaced by the view model's
     * object in loadContent, and edited in place by every other method.
     */
    private DstAcademicRecords records;
    private RecyclerView quartersRecyclerView;
    private AcademicRecordsViewModel viewModel;
    /**
     * The latest server request. onDestroy cancels it, and onFailure reads it to stay silent after
     * that cancel.
     */
    private Call<DstAcademicRecordsSelector> pendingCall;

    /**
     * The quarter's dates come from the chosen period and year. It is saved, then slotted into the
     * shown list by start date. The dialog stays open so several quarters can be added in a row.
     */
    private void showAddQuarterDialog() {

        View dialogView = View.inflate(activity, R.layout.dialog_quarter, null);

        final AppCompatAutoCompleteTextView
                actPeriod = dialogView.findViewById(R.id.act_period),
                actYear = dialogView.findViewById(R.id.act_year);

        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(activity, R.layout.act_dropdown_item,
                AppLocale.trimesterPeriods);
        actPeriod.setThreshold(1);
        // TYPE_NULL keeps the soft keyboard away, so the field works only as a dropdown picker. A
        // threshold of 1 lets the list open after a single character.
        actPeriod.setInputType(InputType.TYPE_NULL);
        actPeriod.setAdapter(periodAdapter);

        List<String> yearOptions = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The range is inclusive: for current year Y it offers Y-10 through Y+5, which is sixteen
        // entries.
        for (int i = currentYear - 10; i <= currentYear + 5; i++) {
            yearOptions.add(Integer.toString(i));
        }

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_dropdown_item_1line, yearOptions);

        actYear.setThreshold(1);
        actYear.setInputType(InputType.TYPE_NULL);
        actYear.setAdapter(yearAdapter);

        // The positive button gets a null listener here; its real handler is attached in the show
        // listener. A handler set that way does not auto-dismiss the dialog, so a failed
        // validation leaves the form open.
        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
                .setView(dialogView)
                .setTitle(getString(R.string.add_placeholder, getString(R.string.quarter).toLowerCase()))
                .setPositiveButton(getResources().getString(R.string.add), null)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            Button addButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            addButton.setOnClickListener(view -> {

                String periodString = actPeriod.getText().toString();
                String yearString = actYear.getText().toString();

                if (!validateQuarterPeriod(periodString, yearString, dialogView)) return;

                Date startDate, endDate;

                try {
                    // Text before the first hyphen is the start month and text after "- " is the
                    // end month. Each gets the year appended and is parsed with "MMMM yyyy" in the
                    // app's locale.
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM yyyy", AppLocale.venezuelaLocale);
                    startDate = dateFormatter.parse(periodString.split("-")[0] + " " + yearString);
                    endDate = dateFormatter.parse(periodString.split("- ")[1] + " " + yearString);

                    // A parse that yields null, or a ParseException, ends the click with no
                    // message. The dialog stays open.
                    if (startDate == null || endDate == null) return;

                } catch (ParseException e) {
                    return;
                }

                AppDatabase instance = AppDatabase.getInstance(requireContext());
                instance.open();

                // The name is the period plus the year. mergeQuarters, validateQuarterFields and
                // the subject dialog's quarter list all match on this name.
                DstQuarter quarter = new DstQuarter(periodString + " " + yearString, startDate, endDate,
                        0, 0, 1, false, new ArrayList<>());

                // An empty original name forces the existence check, as every new quarter needs.
                // The database is closed on this early return too.
                if (!validateQuarterFields(quarter, "", dialogView)) {
                    instance.close();
                    return;
                }

                // Save changes to database.
                long insertedId = instance.insertQuarter(quarter);

                // The confirmation message appears only when the insert reports a positive row id.
                if (insertedId > 0) {
                    listener.showMessage(getString(R.string.quarter_added));
                }

                instance.close();

                // Slotting the quarter in also runs refreshGrades(0), which already calls
                // adapter.updateRecords.
                addQuartersToRecords(new ArrayList<>(Collections.singletonList(quarter)));
                this.adapter.updateRecords(records);

                // Clearing both pickers and refocusing the period gets the form ready for the next
                // quarter.
                actPeriod.getText().clear();
                actYear.getText().clear();

                actPeriod.requestFocus();
            });
        });

        dialog.show();

    }

    /**
     * The subject form can target any quarter already in the record. The subject is saved, added
     * to that quarter in memory, and grades are recomputed from that quarter onward.
     */
    private void showAddSubjectDialog() {

        View dialogView = View.inflate(activity, R.layout.dialog_subject_quarter, null);

        final EditText
                etName = dialogView.findViewById(R.id.et_name),
                etCode = dialogView.findViewById(R.id.et_code),
                etGrade = dialogView.findViewById(R.id.et_grade),
                etCredits = dialogView.findViewById(R.id.et_credits);

        final AppCompatAutoCompleteTextView
                actStatus = dialogView.findViewById(R.id.act_status),
                actQuarter = dialogView.findViewById(R.id.act_quarter);

        FormEditorActionListener editorActionListener = new FormEditorActionListener(dialogView);
        etName.setOnEditorActionListener(editorActionListener);
        etCode.setOnEditorActionListener(editorActionListener);
        etGrade.setOnEditorActionListener(editorActionListener);
        etCredits.setOnEditorActionListener(editorActionListener);
        actStatus.setOnEditorActionListener(editorActionListener);
        actQuarter.setOnEditorActionListener(editorActionListener);

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(activity, R.layout.act_dropdown_item,
                AppLocale.validityStatuses);

        // The form starts on the first status. Picking the status at index 1 instead locks the
        // grade at "0".
        actStatus.setText(AppLocale.validityStatuses[0]);
        actStatus.setThreshold(1);
        actStatus.setInputType(InputType.TYPE_NULL);
        actStatus.setAdapter(statusAdapter);

        actStatus.setOnItemClickListener((adapterView, view, position, id) -> {
            // Choosing position 1 fills in "0", disables the grade field and dims it to 0.2 alpha.
            // Any other position empties the field and restores it.
            etGrade.setText(position == 1 ? "0" : "");
            etGrade.setEnabled(!(position == 1));
            etGrade.setAlpha((float) (position != 1 ? 1 : 0.2));
        });

        // The index of a name in this list is used later to pick the quarter from
        // records.getQuarters(). That relies on both lists keeping the same order.
        List<String> quarterOptions = records.getQuartersName();
        ArrayAdapter<String> quarterAdapter = new ArrayAdapter<>(activity, R.layout.act_dropdown_item, quarterOptions);

        actQuarter.setThreshold(1);
        actQuarter.setInputType(InputType.TYPE_NULL);
        actQuarter.setAdapter(quarterAdapter);

        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
                .setView(dialogView)
                .setTitle(getString(R.string.add_placeholder, getString(R.string.subject).toLowerCase()))
                .setPositiveButton(getResources().getString(R.string.add), null)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            Button addButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            addButton.setOnClickListener(view -> {

                // Name and code are trimmed and uppercased before validation. Uniqueness is
                // therefore checked against the uppercase code.
                String name = etName.getText().toString().trim().toUpperCase();
                String code = etCode.getText().toString().trim().toUpperCase();
                String status = actStatus.getText().toString();
                String grade = etGrade.getText().toString().trim();
                String credits = etCredits.getText().toString().trim();
                String quarterName = actQuarter.getText().toString();

                if (!validateSubjectFields(name, code, status, grade, credits, quarterName, dialogView))
                    return;

                // parseInt expects digits in both fields. validateSubjectFields only checks that
                // they are non-empty, and a status-1 subject carries grade "0".
                DstSubject subject = new DstSubject(-1, code, name, Integer.parseInt(credits),
                        Integer.parseInt(grade), status, new ArrayList<>());

                // Both originals are empty here, so the existence check always runs for a new
                // subject.
                if (!validateSubjectUnique(subject, "", quarterName, "", dialogView))
                    return;

                AppDatabase instance = AppDatabase.getInstance(requireContext());
                instance.open();

                // Save changes to database.
                long insertedId = instance.insertSubject(subject, quarterName);

                if (insertedId > 0) {
                    this.listener.showMessage(getString(R.string.subject_added));
                }

                instance.close();

                // The quarter's position is looked up by name. refreshGrades starts there: adding
                // to quarter 2 of 5 recomputes quarters 2, 3 and 4, then the stats.
                int selectedItemPosition = quarterOptions.indexOf(quarterName);

                records.getQuarters().get(selectedItemPosition).getSubjects().add(subject);

                refreshGrades(selectedItemPosition);

                etName.getText().clear();
                etCode.getText().clear();
                etGrade.getText().clear();
                etCredits.getText().clear();

                actStatus.setText(AppLocale.validityStatuses[0]);
                // The status is back to the first one, so the grade field is unlocked again.
                etGrade.setEnabled(true);
                etGrade.setAlpha(1);
                actQuarter.getText().clear();

                actQuarter.requestFocus();
            });
        });

        dialog.show();

    }

    /**
     * Lists the fetched quarters whose names clash with local quarters not yet kept. Accepting
     * hands the user's ticks to resolveConflicts.
     */
    private void showConflictDialog(List<DstQuarter> quarters, Map<DstQuarter, Integer> conflictIndexes) {

        final String[] conflicts = new String[conflictIndexes.size()];

        int counter = 0;
        // Titles follow the map's keySet order. resolveConflicts walks entrySet of the same
        // unchanged map, so selectedConflicts[i] lines up with the i-th title.
        for (DstQuarter quarter : conflictIndexes.keySet()) {
            conflicts[counter] = quarter.getName();
            counter++;
        }

        // AlertDialog writes each tick into this array in place, which is why the item listener
        // can be empty.
        final boolean[] selectedConflicts = new boolean[conflictIndexes.size()];

        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
                .setTitle(getString(R.string.select_changes))
                .setPositiveButton(getString(R.string.accept), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .setMultiChoiceItems(conflicts, selectedConflicts, (dialogInterface, which, isChecked) -> { })
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                resolveConflicts(quarters, conflictIndexes, selectedConflicts);
                dialog.dismiss();
            });
        });

        dialog.show();

    }

    /**
     * Each new quarter goes before the first existing quarter whose start date is the same or
     * later. For starts Jan, Apr, Sep, a new Apr quarter lands at index 1. With no later quarter,
     * or an empty list, it is appended.
     */
    private void addQuartersToRecords(List<DstQuarter> quarters) {

        // The record is null before onCreateView, so nothing is inserted then.
        if (records == null) return;

        for (DstQuarter newQuarter : quarters) {

            int index = 0;

            for (DstQuarter currentQuarter : records.getQuarters()) {

                if (currentQuarter.getStartDate().compareTo(newQuarter.getStartDate()) >= 0) {
                    // The break right after the insert is required. Going on with the for-each
                    // over the list just changed would throw ConcurrentModificationException.
                    records.getQuarters().add(index, newQuarter);
                    break;
                }

                index++;

            }

            // index reaches the size only when the loop ran to the end without inserting. After an
            // insert, index is always smaller than the grown size, so no quarter is added twice.
            if (index == records.getQuarters().size()) {
                records.getQuarters().add(newQuarter);
            }

        }

        // Each quarter grade is refreshed.
        refreshGrades(0);

    }

    /**
     * fetchedRecords is the fetched set, and this.records is the one shown.
     */
    private void mergeQuarters(DstAcademicRecords fetchedRecords) {

        // Maps each clashing fetched quarter to the position of its same-name local quarter in
        // this.records. resolveConflicts later uses that position.
        Map<DstQuarter, Integer> conflicts = new HashMap<>();
        List<DstQuarter> quartersToAdd = new ArrayList<>();

        boolean conflictFound;

        // Each fetched quarter is handled in one of three ways. A name not held locally means it
        // gets queued and marked to keep. A name held by a local quarter already marked to keep
        // means it is dropped. Any other name match makes it a conflict.
        for (DstQuarter newQuarter : fetchedRecords.getQuarters()) {

            conflictFound = false;
            int searchIndex = 0;

            for (DstQuarter currentQuarter : this.records.getQuarters()) {

                if (!currentQuarter.getName().equals(newQuarter.getName())) {
                    searchIndex++;
                    continue;
                }

                if (!currentQuarter.getToKeep()) {
                    conflicts.put(newQuarter, searchIndex);
                }

                conflictFound = true;
                break;

            }

            if (!conflictFound) {
                newQuarter.setToKeep(true);
                quartersToAdd.add(newQuarter);
            }

        }

        // Only a merge with no conflicts saves right away. Otherwise neither the new quarters nor
        // the conflicts are written until the user resolves them.
        if (conflicts.isEmpty()) {

            AppDatabase instance = AppDatabase.getInstance(requireContext());
            instance.open();

            // Save quarters to database.
            instance.insertQuarters(quartersToAdd);

            instance.close();

            addQuartersToRecords(quartersToAdd);

        } else {
            // The action message holds on to quartersToAdd and conflicts for the dialog. The new
            // non-conflicting quarters wait with them.
            listener.showActionMessage(getString(R.string.conflict_warning),
                    getString(R.string.solve), view -> showConflictDialog(quartersToAdd, conflicts));
        }

        // The progress indicator is hidden on both paths. The success branch of
        // fetchAcademicRecords relies on this.
        listener.hideProgress();

    }

    private void setupRecyclerView() {

        // Only rightward swipes are handled, and only on quarter rows. A swipe on any other row
        // type does nothing here.
        SwipeCallback swipeCallback = new SwipeCallback(activity, ItemTouchHelper.RIGHT) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof QuarterViewHolder) {
                    // Convert the adapter position to a quarter index.
                    int index = viewHolder.getAdapterPosition() - 1;
                    adapter.removeQuarter(index);
                }
            }
        };

        // The fragment is passed in as the adapter's RecordsListener, along with the current
        // records object.
        adapter = new QuarterAdapter(activity, this, records);
        quartersRecyclerView.setAdapter(adapter);

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(quartersRecyclerView);

    }

    /**
     * After confirmation, clears stored and in-memory quarters. Grades and stats are then
     * recomputed from the now empty database, and the authentication check runs so a new fetch can
     * follow.
     */
    private void showResetDialog() {

        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
                .setTitle(getString(R.string.reset_academic_records))
                .setMessage(getString(R.string.confirmation_reset_academic_records))
                .setPositiveButton(getString(R.string.yes), null)
                .setNegativeButton(getString(R.string.no), null)
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {

                AppDatabase instance = AppDatabase.getInstance(requireContext());
                instance.open();

                // Reset the stored academic records.
                instance.resetAcademicRecords();

                instance.close();

                // Remove quarters from the records.
                records.getQuarters().clear();

                // Recomputing from an emptied list skips the quarter loop and only reloads stats
                // before updating the adapter.
                refreshGrades(0);
                checkAuthentication(false);

                dialog.dismiss();

            });
        });

        dialog.show();

    }

    /**
     * For each conflict, a ticked entry keeps the local quarter at its stored index and marks it
     * to keep. An unticked entry swaps the local quarter for the fetched copy. All the changes are
     * then saved and the fetched quarters are slotted into the list.
     */
    private void resolveConflicts(List<DstQuarter> quarters, Map<DstQuarter, Integer> conflictIndexes,
                                  boolean[] selectedConflicts) {

        List<DstQuarter> conflictsKept = new ArrayList<>();
        List<DstQuarter> conflictsDeleted = new ArrayList<>();

        // i follows entrySet order, which matches the keySet order the dialog used for its titles.
        int i = 0;

        for (Map.Entry<DstQuarter, Integer> entry : conflictIndexes.entrySet()) {

            DstQuarter overridden = entry.getKey();

            if (!selectedConflicts[i]) {
                // If the current conflict was not selected to be overridden, then this quarter
                // needs to be added to the list of quarters to be added to the adapter.
                overridden.setToKeep(true);
                quarters.add(overridden);
                // The conflicting local quarter leaves the adapter after this walk, so the stored
                // indexes stay valid during it.

                conflictsDeleted.add(overridden);
            } else {
                // If the current conflict was selected to be overridden, then the current quarter
                // is flagged as to be kept.
                conflictsKept.add(overridden);
                // Uses the index recorded in mergeQuarters. No removal has happened yet at this
                // point.
                records.getQuarters().get(entry.getValue()).setToKeep(true);
            }

            i++;

        }

        // Removal is by name and happens after the walk, so the indexes used above point into the
        // unchanged list. Every local quarter with that name is removed.
        for (DstQuarter deleted : conflictsDeleted) {
            records.getQuarters().removeIf(quarter -> quarter.getName().equals(deleted.getName()));
        }

        // Old stored copies are deleted before the merged quarters are inserted, so a fetched copy
        // is saved after the same-name quarter it replaces is gone.
        AppDatabase instance = AppDatabase.getInstance(requireContext());
        instance.open();

        // Conflicting quarters that were not overridden will be deleted.
        instance.deleteQuarters(conflictsDeleted);

        // Save merged quarters to the database.
        instance.insertQuarters(quarters);

        // If the conflicting quarters that were overridden have the to keep flag set to false,
        // set it to true to storage them.
        instance.setToKeep(conflictsKept, true);

        instance.close();

        // Both the non-conflicting fetched quarters and the unticked replacements are slotted in
        // by start date, and grades are recomputed from index 0.
        addQuartersToRecords(quarters);

        listener.showMessage(getString(R.string.conflict_solved));

    }

    /**
     * Shows progress and starts the server request. A successful response with a body is merged,
     * and mergeQuarters hides the progress. Any other outcome shows a generic error and hides it.
     */
    private void fetchAcademicRecords() {

        Callback<DstAcademicRecordsSelector> callback = new Callback<DstAcademicRecordsSelector>() {
            @Override
            public void onResponse(Call<DstAcademicRecordsSelector> call, Response<DstAcademicRecordsSelector> response) {

                if (response.isSuccessful()) {

                    if (response.body() == null) {

                        listener.showMessageAndHideProgress(getString(R.string.generic_error));

                    } else {

                        mergeQuarters(response.body().dstAcademicRecords);

                    }

                } else {
                    listener.showMessageAndHideProgress(getString(R.string.generic_error));
                }

            }

            @Override
            public void onFailure(Call<DstAcademicRecordsSelector> call, Throwable t) {

                // After onDestroy cancels the call, the failure callback is a cancellation, not an
                // error, so no message is shown.
                if (pendingCall.isCanceled()) return;

                listener.showMessageAndHideProgress(getString(R.string.generic_error));

            }
        };

        listener.showProgress();

        // The call is kept so onDestroy can cancel it and onFailure can tell a cancellation apart.
        pendingCall = app.requestAcademicRecords(callback);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reset:
                showResetDialog();
                break;
            case R.id.action_refresh:
                // Refresh goes through the authentication check rather than fetching directly.
                // onAuthenticated is where this class starts the fetch.
                checkAuthentication(false);
                break;
        }

        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAuthenticated() {
        fetchAcademicRecords();
    }

    @Override
    public void loadContent() {
        // Progress stays visible until the view model's first delivery.
        listener.showProgress();

        // The fragment's view owns the observer, so it goes with the view it updates.
        viewModel.getAcademicRecords().observe(getViewLifecycleOwner(), records -> {
            listener.hideProgress();

            // The record is replaced by the delivered object, so later in-place edits act on the
            // view model's data.
            this.records = records;

            // An empty local record starts the authentication path that leads to a server fetch.
            // Otherwise the stored record is shown as is.
            if (records.getQuarters().isEmpty()) {
                checkAuthentication(false);
            } else {
                adapter.updateRecords(records);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        quartersRecyclerView = view.findViewById(R.id.rv_quarters);

        SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(() -> {
            // The swipe spinner is turned off at once. Progress for the fetch is shown through the
            // listener instead.
            swipeLayout.setRefreshing(false);
            checkAuthentication(false);
        });

        FloatingActionMenu fabMenu = view.findViewById(R.id.fab_menu);

        FloatingActionButton fabSubject = view.findViewById(R.id.fab_subject);
        fabSubject.setOnClickListener(v -> {
            // Each action button opens its dialog and collapses the menu with animation.
            showAddSubjectDialog();
            fabMenu.close(true);
        });

        FloatingActionButton fabQuarter = view.findViewById(R.id.fab_quarter);
        fabQuarter.setOnClickListener(v -> {
            showAddQuarterDialog();
            fabMenu.close(true);
        });

        // The adapter is built here from the empty records made in onCreateView. It must exist
        // before loadContent, whose observer calls adapter.updateRecords.
        setupRecyclerView();

        // Init academic records view model.
        viewModel = new ViewModelProvider(this).get(AcademicRecordsViewModel.class);

        loadContent();
    }

    /**
     * Every field is checked even after one fails, so all errors show together. A passing field
     * has its old error cleared. Grade is required unless the status equals validityStatuses[1].
     */
    @Override
    public boolean validateSubjectFields(String name, String code, String status,
                                         String grade, String credits, String quarterName, View dialogView) {

        TextInputLayout
                tilName = dialogView.findViewById(R.id.til_name),
                tilCode = dialogView.findViewById(R.id.til_code),
                tilGrade = dialogView.findViewById(R.id.til_grade),
                tilCredits = dialogView.findViewById(R.id.til_credits),
                tilQuarter = dialogView.findViewById(R.id.til_quarter);

        boolean isValid = true;

        // An empty string is the only text that matches the empty pattern, so this is an emptiness
        // test.
        if (name.matches("")) {
            tilName.setError(getString(R.string.insert_value));
            isValid = false;
        } else {
            tilName.setErrorEnabled(false);
        }

        if (code.matches("")) {
            tilCode.setError(getString(R.string.insert_value));
            isValid = false;
        } else {
            tilCode.setErrorEnabled(false);
        }

        if (!status.matches(AppLocale.validityStatuses[1]) && grade.matches("")) {
            tilGrade.setError(getString(R.string.insert_value));
            isValid = false;
        } else {
            tilGrade.setErrorEnabled(false);
        }

        if (credits.matches("")) {
            tilCredits.setError(getString(R.string.insert_value));
            isValid = false;
        } else {
            tilCredits.setErrorEnabled(false);
        }

        if (quarterName.matches("")) {
            tilQuarter.setError(getString(R.string.select_value));
            isValid = false;
        } else {
            tilQuarter.setErrorEnabled(false);
        }

        return isValid;

    }

    @Override
    public boolean validateSubjectUnique(DstSubject subject, String originalCode, String quarterName,
                                         String originalQuarterName, View dialogView) {

        // Used by the add dialog here with empty originals. Non-empty originals let an edit keep
        // its own code and quarter without tripping the duplicate check.
        TextInputLayout
                tilQuarter = dialogView.findViewById(R.id.til_quarter),
                tilCode = dialogView.findViewById(R.id.til_code);

        // originalCode is compared against the subject's code. With both originals empty, as from
        // the add dialog, the existence check always runs. It is skipped only when code and
        // quarter are both unchanged.
        boolean unchangedCode = !originalCode.isEmpty() &&
                subject.getCode().matches(originalCode);

        boolean unchangedQuarterName = unchangedCode && !originalQuarterName.isEmpty() &&
                quarterName.matches(originalQuarterName);

        if (unchangedCode && unchangedQuarterName) {
            return true;
        } else if (app.subjectExists(subject, quarterName)) {
            tilQuarter.setError(getString(R.string.subject_already_exists));
            tilCode.setError(getString(R.string.subject_already_exists));
            return false;
        } else {
            tilQuarter.setErrorEnabled(false);
            tilCode.setErrorEnabled(false);
            return true;
        }

    }

    @Override
    public void sortQuarters() {

        // Sorts in place by DstQuarter's natural order. It does nothing before the record exists.
        if (records == null) return;

        Collections.sort(records.getQuarters());

    }

    @Override
    public boolean validateQuarterFields(DstQuarter quarter, String originalName, View dialogView) {

        TextInputLayout
                tilPeriod = dialogView.findViewById(R.id.til_period),
                tilYear = dialogView.findViewById(R.id.til_year);

        // Only a non-empty original name equal to the new name skips the existence check. This is
        // how an edit that keeps its name passes.
        boolean unchangedName = !originalName.isEmpty() &&
                quarter.getName().matches(originalName);

        if (unchangedName) {
            return true;
        } else if (app.quarterExists(quarter, null)) {
            tilPeriod.setError(getString(R.string.quarter_already_exists));
            tilYear.setError(getString(R.string.quarter_already_exists));
            return false;
        } else {
            tilPeriod.setErrorEnabled(false);
            tilYear.setErrorEnabled(false);
            return true;
        }

    }

    @Override
    public void onRetry() {
        // Retries the fetch directly, without going through the authentication check again.
        fetchAcademicRecords();
    }

    @Override
    public void refreshGrades(int fromQuarter) {

        // A negative start is clamped, so -1 recomputes every quarter from index 0.
        if (fromQuarter < 0) fromQuarter = 0;

        AppDatabase instance = AppDatabase.getInstance(requireContext());
        instance.open();

        for (int i = fromQuarter; i < records.getQuarters().size(); i++) {

            DstQuarter quarter = records.getQuarters().get(i);

            // Update current quarter grade.
            quarter.setGrade(instance.updateQuarterGrade(quarter));
            quarter.setGradeSum(instance.updateQuarterGradeSum(quarter));

        }

        // Update academic record stats.
        records.setStats(instance.getAcademicRecordsStats());

        // The database is closed before the adapter update, which works only on the in-memory
        // record.
        instance.close();

        adapter.updateRecords(records);

    }

    @Override
    public boolean validateQuarterPeriod(String period, String year, View dialogView) {

        TextInputLayout
                tilPeriod = dialogView.findViewById(R.id.til_period),
                tilYear = dialogView.findViewById(R.id.til_year);

        boolean isValid = true;

        if (period.matches("")) {
            tilPeriod.setError(getString(R.string.select_period));
            isValid = false;
        } else {
            tilPeriod.setErrorEnabled(false);
        }

        if (year.matches("")) {
            tilYear.setError(getString(R.string.select_year));
            isValid = false;
        } else {
            tilYear.setErrorEnabled(false);
        }

        return isValid;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called and the reset and refresh actions
        // do not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_academic_records, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // An empty record with zeroed stats lets setupRecyclerView build the adapter before the
        // view model delivers anything.
        DstAcademicRecordsStats stats = new DstAcademicRecordsStats(0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);

        this.records = new DstAcademicRecords(stats, new ArrayList<>());

        return inflater.inflate(R.layout.fragment_academic_records, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a call that was started is cancelled. Its onFailure then sees isCanceled and
        // returns quietly.
        if (pendingCall != null && pendingCall.isExecuted()) {
            pendingCall.cancel();
        }
    }

}
