// Stand-in for WeekView (com.alamkanak.weekview, not served by Maven Central): a week grid with one
// column per day from minDate to maxDate and one row per hour from minHour to maxHour; each
// submitted event becomes a child view in its day's column, from its start to its end time.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeekView<T> extends ViewGroup {

    private final List<WeekViewDisplayable<T>> events = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int header;
    private final int hoursWidth;
    private int minHour = 0;
    private int maxHour = 24;
    /**
     * Both dates start as the current moment, so until they are set the grid shows a single
     * column. In the library an unset date leaves that side unbounded and the view scrolls through
     * the days, which this stub never does.
     */
    private Calendar minDate = Calendar.getInstance();
    private Calendar maxDate = Calendar.getInstance();

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        header = (int) (24 * density);
        hoursWidth = (int) (36 * density);
        paint.setTextSize(12 * density);
        paint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setMinHour(int minHour) {
        this.minHour = minHour;
        requestLayout();
    }

    public void setMaxHour(int maxHour) {
        this.maxHour = maxHour;
        requestLayout();
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
        requestLayout();
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        requestLayout();
    }

    /** Replaces the shown events with these. */
    public void submit(List<? extends WeekViewDisplayable<T>> items) {
        events.clear();
        events.addAll(items);
        removeAllViews();
        for (WeekViewDisplayable<T> event : events) {
            TextView view = new TextView(getContext());
            view.setText(event.getTitle() + "\n" + event.getLocation());
            view.setTextSize(11);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(event.getColor());
            addView(view);
        }
    }

    private static long day(Calendar time) {
        return TimeUnit.MILLISECONDS.toDays(time.getTimeInMillis() + time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET));
    }

    private int days() {
        return (int) (day(maxDate) - day(minDate) + 1);
    }

    private float columnWidth() {
        return (getWidth() - hoursWidth) / (float) days();
    }

    private float hourHeight() {
        return (getHeight() - header * 3 / 2) / (float) (maxHour - minHour);
    }

    private float y(Calendar time) {
        float hours = time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60f - minHour;
        return header + Math.max(0, Math.min(maxHour - minHour, hours)) * hourHeight();
    }

    /** The event's place in the grid; empty when it falls outside the shown days or hours. */
    private Rect bounds(WeekViewDisplayable<T> event) {
        // Each event goes only in its start day's column, with its end time read on that same
        // day's hour scale. The library splits an event that spans several days over each of those
        // days.
        int column = (int) (day(event.getStartTime()) - day(minDate));
        if (column < 0 || column >= days()) return new Rect();
        int left = (int) (hoursWidth + column * columnWidth());
        return new Rect(left + 1, (int) y(event.getStartTime()) + 1, (int) (left + columnWidth()) - 1, (int) y(event.getEndTime()) - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < events.size(); i++) {
            Rect rect = bounds(events.get(i));
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, rect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, rect.height()), MeasureSpec.EXACTLY));
            child.layout(rect.left, rect.top, rect.left + child.getMeasuredWidth(), rect.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d");
        Calendar date = (Calendar) minDate.clone();
        for (int i = 0; i < days(); i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
            canvas.drawText(dayFormat.format(date.getTime()), hoursWidth + i * columnWidth() + 4, header - 8, paint);
        }
        for (int hour = minHour; hour <= maxHour; hour++) {
            float y = header + (hour - minHour) * hourHeight();
            canvas.drawLine(hoursWidth, y, getWidth(), y, paint);
            canvas.drawText(String.valueOf(hour), 4, y + paint.getTextSize() / 2, paint);
        }
    }
}
