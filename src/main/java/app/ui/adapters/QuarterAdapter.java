/*
 * Renders academic records as a list with two view types: position 0 is a collapsible stats
 * header, and every later position is one DstQuarter with a nested list of its subjects driven by
 * its own SubjectAdapter. Because of the header, adapter positions are one ahead of quarter
 * indexes, and getItemCount, getItemViewType and onBindViewHolder all account for this. Tapping a
 * quarter opens a dialog that changes its period and year; the change is validated through
 * RecordsListener, written with AppDatabase and then copied onto the quarter in place.
 * removeQuarter deletes a quarter and offers an undo that reinserts it and marks its row to slide
 * in on its next bind.
 */
package app.ui.adapters;

import android.app.Activity;
import android.text.InputType;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.AppDatabase;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecordsStats;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.utils.App;
import com.gmail.gmaniliapp.utils.AppLocale;
import com.gmail.gmaniliapp.utils.SwipeCallback;

import app.listeners.RecordsListener;
import app.solnonia.ui.StatsViewHolder;
import app.solnonia.ui.QuarterViewHolder;
import app.solnonia.ui.SubjectViewHolder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuarterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;

    private final RecordsListener listener;
    
    /**
     * Not final because updateRecords replaces it together with the quarter list.
     */
    private DstAcademicRecordsStats stats;
    
    private List<DstQuarter> quarters;
    
    /**
     * One pool shared by every nested subject list, so subject rows leaving one quarter can be
     * reused by another without inflating again.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Adapter position of a restored quarter, header included, that should animate on its next
     * bind; it is reset after use so the animation plays once.
     */
    private int pendingAnimationPosition = RecyclerView.NO_POSITION;

    public QuarterAdapter(Activity activity, RecordsListener listener, DstAcademicRecords records) {
        this.activity = activity;
        this.listener = listener;
        this.stats = records.getStats();
        this.quarters = records.getQuarters();
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public int getItemCount() {
        return this.quarters.size() + 1; /* +1 for the stats header */
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatsViewHolder) {
            bindStatsHeader((StatsViewHolder) holder);
        } else if (holder instanceof QuarterViewHolder) {
            // Subtracting one maps adapter position to quarter index: position 1 shows
            // quarters.get(0).
            final DstQuarter quarter = quarters.get(position - 1);

            bindQuarterItem((QuarterViewHolder) holder, quarter);

            if (position == pendingAnimationPosition) {
                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
                holder.itemView.startAnimation(animation);
                pendingAnimationPosition = RecyclerView.NO_POSITION;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is produced only for position 0 by getItemViewType; every other type gets a
        // quarter row.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_quarters_header, parent, false);
            return new StatsViewHolder(view);
        }

        final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.rv_quarters_item, parent, false);
        return new QuarterViewHolder(view);
    }

    /**
     * Swaps both references and redraws every row, header included, with no per-item change
     * tracking.
     */
    public void updateRecords(DstAcademicRecords records) {
        this.stats = records.getStats();
        this.quarters = records.getQuarters();
        notifyDataSetChanged();
    }

    /**
     * Rebinds the whole header on each call: the expand/collapse handler, the overall grade with
     * four decimals against a fixed maximum of 5, and six count and bar pairs.
     */
    private void bindStatsHeader(StatsViewHolder holder) {
        // GONE marks the collapsed state. The transition starts only when expanding, so collapsing
        // happens without animation.
        holder.header.setOnClickListener(v -> {
            if (holder.details.getVisibility() == View.GONE) {
                TransitionManager.beginDelayedTransition(holder.container, new AutoTransition());
                holder.details.setVisibility(View.VISIBLE);
                holder.arrow.setImageResource(R.drawable.ic_round_keyboard_arrow_up_24);
            } else {
                holder.details.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.ic_round_keyboard_arrow_down_24);
            }
        });

        // Stats

        holder.gradeText.setText(activity.getString(R.string.grade_placeholder,
            String.format(AppLocale.venezuelaLocale, "%.4f", this.stats.getGrade()),
            "5")
        );

        // Each bar gets width 0 and a layout weight equal to its count, so bars that share a
        // horizontal LinearLayout split its free space in proportion. For example, 6 approved, 1
        // retired and 3 failed subjects give shares of 6/10, 1/10 and 3/10.
        final int approvedSubjects = this.stats.getApprovedSubjects();
        final LinearLayout.LayoutParams approvedSubjectsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            approvedSubjects
        );
        holder.approvedSubjectsBar.setLayoutParams(approvedSubjectsParams);
        holder.approvedSubjectsText.setText(String.valueOf(approvedSubjects));

        final int retiredSubjects = this.stats.getRetiredSubjects();
        final LinearLayout.LayoutParams retiredSubjectsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            retiredSubjects
        );
        holder.retiredSubjectsBar.setLayoutParams(retiredSubjectsParams);
        holder.retiredSubjectsText.setText(String.valueOf(retiredSubjects));

        final int failedSubjects = this.stats.getFailedSubjects();
        final LinearLayout.LayoutParams failedSubjectsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            failedSubjects
        );
        holder.failedSubjectsBar.setLayoutParams(failedSubjectsParams);
        holder.failedSubjectsText.setText(String.valueOf(failedSubjects));

        // Credits use the same weight scheme as subjects, with their own set of bars and labels.
        final int approvedCredits = this.stats.getApprovedCredits();
        final LinearLayout.LayoutParams approvedCreditsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            approvedCredits
        );
        holder.approvedCreditsBar.setLayoutParams(approvedCreditsParams);
        holder.approvedCreditsText.setText(String.valueOf(approvedCredits));

        final int retiredCredits = this.stats.getRetiredCredits();
        final LinearLayout.LayoutParams retiredCreditsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            retiredCredits
        );
        holder.retiredCreditsBar.setLayoutParams(retiredCreditsParams);
        holder.retiredCreditsText.setText(String.valueOf(retiredCredits));

        final int failedCredits = this.stats.getFailedCredits();
        final LinearLayout.LayoutParams failedCreditsParams = new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            failedCredits
        );
        holder.failedCreditsBar.setLayoutParams(failedCreditsParams);
        holder.failedCreditsText.setText(String.valueOf(failedCredits));
    }

    private void bindQuarterItem(QuarterViewHolder holder, DstQuarter quarter) {
        holder.name.setText(quarter.getName());
        // Values are formatted to four decimals in AppLocale.venezuelaLocale. For example, 3.5 shows as
        // 3.5000, using that locale's decimal separator.
        holder.grade.setText(String.format(AppLocale.venezuelaLocale, "%.4f", quarter.getGrade()));
        holder.gradeSum.setText(String.format(AppLocale.venezuelaLocale, "%.4f", quarter.getGradeSum()));

        // A new swipe handler is built on every bind. A left swipe on a subject row calls
        // removeSubject on the SubjectAdapter stored in that row, passing the row's position
        // within the nested list.
        final SwipeCallback swipeHandler = new SwipeCallback(activity, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder instanceof SubjectViewHolder) {
                    ((SubjectViewHolder) viewHolder).adapter.removeSubject(viewHolder.getAdapterPosition());
                }
            }
        };

        final List<DstSubject> subjects = quarter.getSubjects();
        // A new SubjectAdapter is created on each bind over this quarter's subjects, so edits and
        // removals made through it act on this quarter object.
        final SubjectAdapter subjectAdapter = new SubjectAdapter(activity, listener, quarter);

        holder.subjectList.setRecycledViewPool(this.recycledViewPool);
        holder.subjectList.setAdapter(subjectAdapter);

        swipeHandler.attachTo(holder.subjectList);

        // Hide the subjects container when there are no subjects
        if (subjects.size() == 0) {
            holder.subjectsContainer.setVisibility(View.GONE);
        } else {
            holder.subjectsContainer.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(v -> showQuarterDialog(quarter));
    }

    /**
     * The dialog prefills the current period and year from the quarter name, then saves through
     * the listener's validators and AppDatabase. Only the name and dates change; every other
     * quarter field is carried over.
     */
    private void showQuarterDialog(DstQuarter quarter) {
        final View view = View.inflate(activity, R.layout.dialog_quarter, null);

        final AppCompatAutoCompleteTextView period = view.findViewById(R.id.act_period);
        final AppCompatAutoCompleteTextView year = view.findViewById(R.id.act_year);

        final ArrayAdapter<String> periodAdapter =
            new ArrayAdapter<>(activity, R.layout.act_dropdown_item, AppLocale.trimesterPeriods);

        // Dropping the last five characters removes the space and four-digit year that the save
        // path appends to the period. A name shorter than five characters would throw
        // StringIndexOutOfBoundsException.
        period.setText(quarter.getName().substring(0, quarter.getName().length() - 5)); // MONTH-MONTH
        period.setThreshold(1);
        // With TYPE_NULL the field opens no keyboard, so a value is picked from the dropdown
        // rather than typed.
        period.setInputType(InputType.TYPE_NULL);
        period.setAdapter(periodAdapter);

        final ArrayList<String> strYears = new ArrayList<>();

        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Offers 16 years, from currentYear - 10 through currentYear + 5 inclusive.
        for (int i = currentYear - 10; i <= currentYear + 5; i++) {
            strYears.add(Integer.toString(i));
        }

        final ArrayAdapter<String> yearsAdapter =
            new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, strYears);

        year.setText(quarter.getName().substring(quarter.getName().length() - 4)); // YEAR
        year.setThreshold(1);
        year.setInputType(InputType.TYPE_NULL);
        year.setAdapter(yearsAdapter);

        // The positive button gets a null listener here and is wired in the show listener instead,
        // so the dialog closes only when dismiss is called after a successful update.
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.MaterialDialogTheme)
            .setView(view)
            .setTitle(activity.getString(R.string.add_placeholder, activity.getString(R.string.quarter).toLowerCase()))
            .setPositiveButton(activity.getString(R.string.add), null)
            .setNegativeButton(activity.getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {
            final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            ok.setOnClickListener(v -> {
                final String selectedPeriod = period.getText().toString();
                final String selectedYear = year.getText().toString();

                // If the period validation fails, nothing happens and the dialog stays open.
                final boolean isOk = this.listener.validateQuarterPeriod(selectedPeriod, selectedYear, view);

                if (isOk) {
                    final Date newStartDate;
                    final Date newEndDate;

                    try {
                        final DateFormat format = new SimpleDateFormat("MMMM yyyy", AppLocale.venezuelaLocale);

                        // The start month is the text before "-", which keeps a trailing space.
                        // The end month is the text after "- ". Both are parsed with "MMMM yyyy"
                        // in AppLocale.venezuelaLocale, so month names must be written in that locale.
                        newStartDate = format.parse(selectedPeriod.split("-")[0] + " "+ selectedYear);
                        newEndDate = format.parse(selectedPeriod.split("- ")[1] + " "+ selectedYear);

                        // A null parse result or a ParseException returns quietly and keeps the
                        // dialog open; no database work has started at that point.
                        if (newStartDate == null || newEndDate == null) return;
                    } catch (ParseException e) {
                        return;
                    }

                    // The database is opened before validateQuarterFields runs and is closed in
                    // both of its branches.
                    final AppDatabase appDatabase = AppDatabase.getInstance(activity);
                    appDatabase.open();

                    // The new name is the period plus a space plus the year, matching the layout
                    // the prefill code splits apart.
                    final DstQuarter updatedQuarter = new DstQuarter(
                        selectedPeriod + " " + selectedYear,
                        newStartDate,
                        newEndDate,
                        quarter.getGrade(),
                        quarter.getGradeSum(),
                        quarter.getStatus(),
                        quarter.getToKeep(),
                        quarter.getSubjects()
                    );

                    if (this.listener.validateQuarterFields(updatedQuarter, quarter.getName(), view)) {
                        // The update is keyed by the old name. A result of 0 or less returns with
                        // the dialog still open and the in-memory quarter unchanged.
                        final long result = appDatabase.updateQuarter(updatedQuarter, quarter.getName());
                        appDatabase.close();

                        if (result <= 0) {
                            return;
                        }

                        // The values are copied onto the existing object, so the list entry and
                        // its SubjectAdapter see the new name without a reload.
                        quarter.setName(updatedQuarter.getName());
                        quarter.setStartDate(updatedQuarter.getStartDate());
                        quarter.setEndDate(updatedQuarter.getEndDate());

                        // The quarters are sorted before grades are refreshed, since the new dates
                        // can change the quarter order.
                        this.listener.sortQuarters();
                        this.listener.refreshGrades(0);

                        dialog.dismiss();
                    } else {
                        appDatabase.close();
                    }
                }
            });
        });

        dialog.show();
    }

    /**
     * Here position indexes quarters directly, without the header offset. The same index is passed
     * to refreshGrades.
     */
    public void removeQuarter(final int position) {
        // Deletes from the database before removing from the list. The undo closure reopens the
        // same AppDatabase instance, so this method closes it after the delete.
        final DstQuarter quarter = quarters.get(position);

        final AppDatabase appDatabase = AppDatabase.getInstance(activity);

        appDatabase.open();
        appDatabase.deleteQuarter(quarter);
        appDatabase.close();

        quarters.remove(position);

        listener.refreshGrades(position);

        final ViewGroup view = this.activity.findViewById(android.R.id.content);

        App.getInstance().showSnackbarWithAction(
            view,
            activity.getString(R.string.deleted_quarter),
            activity.getString(R.string.undo),
            v -> {
                appDatabase.open();
                final long result = appDatabase.insertQuarter(quarter);
                appDatabase.close();

                // A failed reinsert shows a generic error and leaves the quarter out of the list,
                // so the screen matches storage.
                if (result < 0) {
                    App.getInstance().showSnackbar(view, activity.getString(R.string.generic_error));
                } else {
                    // Set before the list and grades are refreshed, so the bind at that adapter
                    // position plays the slide-in once.
                    pendingAnimationPosition = position + 1; // +1 for header
                    quarters.add(position, quarter);

                    listener.refreshGrades(position);
                }
            }
        );
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position uses type 1, which
        // onCreateViewHolder inflates as a quarter row.
        if (position == 0) return 0; /* Stats header view type */
        else return 1;
    }
}
