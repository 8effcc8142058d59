/*
 * An immutable class slot for the WeekView library, which reads the title, times, location and
 * colour through the WeekViewDisplayable getters; id is kept alongside them. The Calendar fields
 * keep the references given to the constructor, so changing a Calendar after passing it in also
 * moves this event.
 */
package com.gmail.gmaniliapp.data.models;

import com.alamkanak.weekview.WeekViewDisplayable;

import java.util.Calendar;

/**
 * A class of the timetable: one weekly slot of a subject, shown in the week view in the
 * subject's colour.
 */
public class TimetableEvent implements WeekViewDisplayable<TimetableEvent> {

    private final long id;
    private final String title;
    private final Calendar startTime;
    private final Calendar endTime;
    private final String location;
    private final int color;

    public TimetableEvent(long id, String title, Calendar startTime, Calendar endTime, String location, int color) {
        this.id = id;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.location = location;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Calendar getStartTime() {
        return startTime;
    }

    @Override
    public Calendar getEndTime() {
        return endTime;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public int getColor() {
        return color;
    }
}
