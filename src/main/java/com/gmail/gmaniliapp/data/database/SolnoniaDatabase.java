/*
 * Reads careers and their subjects from a single lazily created instance, and writes subject
 * grades back to it. open() must run before any query, because every method uses the database
 * field that open() sets. getSolnonia groups a career's subjects into quarters 1 to 15, each
 * subject carrying its requirement codes. The cursor field is shared by getCareers and
 * getSolnonia, and close() closes it along with the database.
 */
package com.gmail.gmaniliapp.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gmail.gmaniliapp.data.models.Career;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Solnonia access through one shared instance; open() must precede queries.
 */
public class SolnoniaDatabase {
    private static SolnoniaDatabase instance;
    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;
    /**
     * Holds the most recent query cursor from getCareers or getSolnonia, so that close() can close
     * it as well.
     */
    private Cursor cursor;

    private SolnoniaDatabase(Context context) {
        helper = new SolnoniaDatabaseHelper(context);
    }

    /**
     * The empty where clause matches every row, so each subject's grade is reset to 0.
     */
    public void clearSolnonia() {
        ContentValues values = new ContentValues();
        values.put("grade", 0);
        database.update("subjects", values, "", null);
    }

    /**
     * Only the first caller's context builds the helper; contexts passed on later calls are
     * ignored.
     */
    public static SolnoniaDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SolnoniaDatabase(context);
        }
        return instance;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<Career> getCareers() {
        List<Career> careers = new ArrayList<>();
        cursor = database.rawQuery("select * from careers", null);
        while (cursor.moveToNext()) {
            careers.add(new Career(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return careers;
    }

    /**
     * Consulta las materias de la carrera dada, agrupadas por trimestre (del 1 al 15),
     * junto con los códigos de las materias que son requisito de cada una.
     *
     * @param mencion código de la carrera
     * @return trimestres con sus materias
     */
    public List<DstQuarter> getSolnonia(String mencion) {
        String tabla_solnonia = "subjects";
        List<DstQuarter> quarters = new ArrayList<>();
        // Runs one query per quarter number. Numbers with no rows add no quarter, so a career with
        // subjects only in quarters 1 to 12 yields 12 entries, and a list index need not match the
        // quarter number.
        for (int quarterNumber = 1; quarterNumber <= 15; quarterNumber++) {
            cursor = database.rawQuery("select * from " + tabla_solnonia + " where career_code = ? and quarter = " + quarterNumber, new String[]{String.valueOf(mencion)});
            if (cursor.moveToFirst()) {
                List<DstSubject> subjects = new ArrayList<>();
                do {
                    // Column 0 of the subject row is its id, which is matched against
                    // requirements.subject_id. The parent codes found become the subject's
                    // requirement list, which is empty if there are none.
                    Cursor requirementsCursor = database.rawQuery("select parent_code from requirements where subject_id = " + cursor.getInt(0), null);
                    List<String> requirements = new ArrayList<>();
                    if (requirementsCursor.moveToFirst()) {
                        do {
                            requirements.add(requirementsCursor.getString(0));
                        } while (requirementsCursor.moveToNext());
                    }
                    requirementsCursor.close();
                    // Arguments follow the order used in AppDatabase: id, code, name, credits and
                    // grade. Status is left blank.
                    subjects.add(new DstSubject(
                            cursor.getInt(0),
                            cursor.getString(3),
                            cursor.getString(5),
                            cursor.getInt(4),
                            cursor.getInt(7),
                            "",
                            requirements
                    ));
                } while (cursor.moveToNext());
                // The quarter is named by its number as text, with both dates set to now, both
                // grades 0, status 1 and toKeep false.
                quarters.add(new DstQuarter(String.valueOf(quarterNumber), new Date(), new Date(), 0, 0, 1, false, subjects));
            }
            cursor.close();

        }
        return quarters;
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void updateSubjectGrade(DstSubject subject) {
        ContentValues values = new ContentValues();
        values.put("grade", subject.getGrade());
        // The row is chosen by subject.getId(), which must be the id that getSolnonia read from
        // column 0.
        database.update("subjects", values, "id=" + subject.getId(), null);
    }

}
