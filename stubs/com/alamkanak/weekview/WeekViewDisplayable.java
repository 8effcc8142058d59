// Stand-in for WeekView's WeekViewDisplayable (com.alamkanak.weekview, not served by Maven
// Central): what the stand-in WeekView reads of each submitted event.
package com.alamkanak.weekview;

import java.util.Calendar;

public interface WeekViewDisplayable<T> {

    String getTitle();

    Calendar getStartTime();

    Calendar getEndTime();

    String getLocation();

    int getColor();
}
