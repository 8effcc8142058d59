package app.core.main.ui.interfaces;

import android.view.View;

import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;

import java.util.List;

/**
 * Implemented by the activities that host subjects and evaluations lists (see BaseActivity).
 */
public interface EvaluationListener {

    void onSubjectSelected(Subject subject, List<Evaluation> evaluations, View view);

    void onEvaluationSelected(Evaluation evaluation);

    void onEvaluationsChanged();

    boolean validateName(String name, View view);
}
