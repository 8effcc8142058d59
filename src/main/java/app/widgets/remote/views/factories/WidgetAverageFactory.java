/*
 * Feeds a collection widget with one row per stored subject. onCreate and onDataSetChanged reload
 * the subject list from storage, and getCount and getViewAt read that list between reloads. Each
 * row fills grade_placeholder with the subject's total grade and total weighing.
 */
package app.widgets.remote.views.factories;

import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.ShareDatabase;
import com.gmail.gmaniliapp.data.models.Subject;
import com.gmail.gmaniliapp.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the averages list: every stored subject with its accumulated grade over the weighing of
 * its evaluated evaluations.
 */
public class WidgetAverageFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * The application instance serves both as the storage context and as the source of the totals.
     */
    private final App app = App.getInstance();
    private List<Subject> subjects = new ArrayList<>();

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        subjects = ShareDatabase.getSubjects(app);
    }

    @Override
    public void onDestroy() {
        subjects.clear();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String name = subjects.get(position).getName();
        RemoteViews rv = new RemoteViews(app.getPackageName(), R.layout.widget_average_item);
        rv.setTextViewText(R.id.tv_name, name);
        // Totals are looked up by name each time a row is built, so two subjects with the same
        // name show the same totals.
        rv.setTextViewText(R.id.tv_grade, app.getString(R.string.grade_placeholder,
                String.valueOf(app.getTotalGrade(name)), String.valueOf(app.getTotalWeighing(name))));
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as item ids and hasStableIds is false, so rows are matched only by
        // position after each reload.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
