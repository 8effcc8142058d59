/*
 * Supplies the evaluations widget's rows from a cached list. onCreate fills the list and
 * onDataSetChanged replaces it. getCount and getViewAt read it between reloads.
 */
package app.widgets.remote.views.factories;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.data.database.ShareDatabase;
import com.gmail.gmaniliapp.data.models.Evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the evaluations widget: every stored evaluation with its subject, grade and weighing.
 * The list is read again each time the widget's data is marked as changed.
 */
public class WidgetEvaluationsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private List<Evaluation> evaluations = new ArrayList<>();

    public WidgetEvaluationsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Reads the stored subjects, then passes them all to one evaluations query, so the rows
        // keep the order that query returns.
        evaluations = ShareDatabase.getEvaluationsPerSubject(context, ShareDatabase.getSubjects(context));
    }

    @Override
    public void onDestroy() {
        // Empties the current list in place, so getCount reports 0 afterwards.
        evaluations.clear();
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Evaluation evaluation = evaluations.get(position);
        // Each call builds new RemoteViews from the row layout. The package name tells the widget
        // host where that layout lives.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_evaluations_item);
        rv.setTextViewText(R.id.tv_name, evaluation.getName());
        rv.setTextViewText(R.id.tv_subject, evaluation.getSubject());
        // Not evaluated yet: the grade shows as 0, as in the app's lists.
        rv.setTextViewText(R.id.tv_grade, context.getString(R.string.grade_placeholder,
                evaluation.getEvaluated() ? String.valueOf(evaluation.getGrade()) : "0.0",
                String.valueOf(evaluation.getWeighing())));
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
        // The position is the item id and ids are not stable, so the host matches rows only by
        // position after each reload.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
