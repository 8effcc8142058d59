package app.listeners;

import android.view.View;

import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;

/**
 * Implemented by the academic records screen: the checks of its dialogs and the refresh of the
 * quarters after a change.
 */
public interface RecordsListener {

    boolean validateQuarterPeriod(String period, String year, View dialogView);

    boolean validateQuarterFields(DstQuarter quarter, String originalName, View dialogView);

    boolean validateSubjectFields(String name, String code, String status, String grade,
                                  String credits, String quarterName, View dialogView);

    boolean validateSubjectUnique(DstSubject subject, String originalCode, String quarterName,
                                  String originalQuarterName, View dialogView);

    void refreshGrades(int fromQuarter);

    void sortQuarters();
}
