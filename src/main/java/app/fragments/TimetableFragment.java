/*
 * Loads enrollment schedule data and shows it as colored events in a Monday-to-Friday week view.
 * loadContent shows progress, starts the enrollment fetch and keeps the returned call in
 * pendingCall. The response callback turns each subject's schedule entries into TimetableEvent
 * objects through computeEventTime, stores them in the shared events list and submits them to the
 * week view. The refresh menu action reruns loadContent, and onDestroyView cancels an executed
 * call so its failure callback stays silent.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewDisplayable;
import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.models.TimetableEvent;
import com.gmail.gmaniliapp.dst.models.DstScheduleEntry;
import com.gmail.gmaniliapp.dst.models.DstScheduledSubject;
import com.gmail.gmaniliapp.dst.selector.DstEnrollmentDataSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimetableFragment extends AuthenticatedFragment {

    /**
     * Created in onCreateView and cleared at the start of each successful load, so it must exist
     * before loadContent's callback runs. Event ids in it start at 1 for every load.
     */
    private List<WeekViewDisplayable<TimetableEvent>> events;
    private WeekView<TimetableEvent> weekView;

    /**
     * Most recent fetch, null until loadContent first runs. onFailure and onDestroyView read it to
     * tell a cancellation from a real failure.
     */
    private Call<DstEnrollmentDataSelector> pendingCall;

    /**
     * Returns a date in the current week for dayOfWeek, at startHour plus six hours and thirty
     * minutes. The time is zeroed first and then added to, so a value of 1 gives 07:30 and 2 gives
     * 08:30. The six-hour base matches the week view's minimum hour.
     */
    private Calendar computeEventTime(int dayOfWeek, int startHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR, startHour + 6);
        calendar.add(Calendar.MINUTE, 30);
        return calendar;
    }

    private void refreshEvents() {
        // An empty list is not submitted, so the view keeps what it last showed.
        if (events.isEmpty()) return;

        weekView.submit(events);
    }

    private void configureWeekView() {
        // Both bounds are moved within the current week, which limits the view to Monday through
        // Friday with hours 6 to 21 visible.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

        weekView.setMinHour(6);
        weekView.setMaxHour(21);
        weekView.setMinDate(minDate);
        weekView.setMaxDate(maxDate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh action reloads from the network and consumes the event; other items go to
        // the superclass.
        if (item.getItemId() == R.id.action_refresh) {
            loadContent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadContent() {
        Callback<DstEnrollmentDataSelector> callback = new Callback<DstEnrollmentDataSelector>() {
            @Override
            public void onResponse(Call<DstEnrollmentDataSelector> call, Response<DstEnrollmentDataSelector> response) {
                if (response.isSuccessful()) {
                    // A successful HTTP status with no body is still reported as the generic
                    // error.
                    if (response.body() == null) {
                        listener.showMessageAndHideProgress(getString(R.string.generic_error));
                    } else {
                        // Each subject takes one color, chosen by the id of its first event, so
                        // timetable_colors must hold at least one entry or the modulo divides by
                        // zero. With five colors, a first subject with three entries uses
                        // colors[1] and the next subject colors[4].
                        int[] colors = getResources().getIntArray(R.array.timetable_colors);
                        // A refresh replaces the events shown before.
                        events.clear();
                        int id = 1;

                        for (DstScheduledSubject subject : response.body().schedule) {
                            int color = colors[id % colors.length];
                            for (DstScheduleEntry entry : subject.getSchedule()) {
                                // Start and end both go through computeEventTime for the same day,
                                // so an entry from 1 to 3 spans 07:30 to 09:30.
                                Calendar start = computeEventTime(entry.getDayOfWeek(), entry.getStartAt());
                                Calendar end = computeEventTime(entry.getDayOfWeek(), entry.getEndAt());
                                // id++ gives every event in this load its own increasing id.
                                events.add(new TimetableEvent(id++, subject.getCode(), start, end, entry.getClassroom(), color));
                            }
                        }

                        refreshEvents();
                        // Loading is hidden only on success. Error paths rely on showMessageAndHideProgress.
                        listener.hideProgress();
                    }
                } else {
                    listener.showMessageAndHideProgress(getString(R.string.generic_error));
                }
            }

            @Override
            public void onFailure(Call<DstEnrollmentDataSelector> call, Throwable t) {
                // onDestroyView cancels the call, and a cancelled call reports here; returning
                // keeps the error message from appearing once the view is gone.
                if (pendingCall.isCanceled()) return;

                listener.showMessageAndHideProgress(getString(R.string.generic_error));
            }
        };

        // Progress is shown before the request starts. Each callback path hides it, either
        // directly or through showMessageAndHideProgress.
        listener.showProgress();
        pendingCall = app.fetchEnrollmentData(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // weekView must be found before configureWeekView runs and before any load can submit
        // events to it.
        weekView = view.findViewById(R.id.weekView);

        configureWeekView();

        checkAuthentication(false);
    }

    @Override
    public void onRetry() {
        // A retry rechecks authentication the same way the first view creation does.
        checkAuthentication(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's menu, including the refresh action, is not shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timetable, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Sets the inherited login address before the view is returned.
        loginUrl = "https://comprobante.dii.usb.ve/nuevoComprobante/CAS/login.do";
        // Created here, before onViewCreated can start a load that fills it.
        events = new ArrayList<>();
        return inflater.inflate(R.layout.fragment_timetable, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only a call that has already been executed is cancelled; its callback then finds
        // isCanceled true and stays quiet.
        if (pendingCall != null && pendingCall.isExecuted())
            pendingCall.cancel();
    }

}
