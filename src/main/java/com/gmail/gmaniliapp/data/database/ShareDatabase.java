package com.gmail.gmaniliapp.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gmail.gmaniliapp.data.models.Evaluation;
import com.gmail.gmaniliapp.data.models.Subject;

import java.util.ArrayList;
import java.util.List;

public class ShareDatabase {
    /**
     * Devuelve una lista con las evaluaciones de todas las materias en el array
     * materias
     *
     * @param context context
     * @param subjects subjects
     * @return evaluaciones
     */
    public static List<Evaluation> getEvaluationsPerSubject(Context context, List<Subject> subjects) {
        List<Evaluation> evaluations = new ArrayList<>();
        // An empty list returns an empty result without opening the database.
        if (subjects.size() != 0) {
            // Every call opens its own helper and closes the database when done.
            SQLiteDatabase db = new BaseHelper(context).getReadableDatabase();
            if (db != null) {
                for (Subject subject : subjects) {
                    // Evaluations belong to a subject through EstaEn, which holds the subject's
                    // name.
                    Cursor cursor = db.rawQuery("select * from evaluacion WHERE EstaEn=?", new String[]{String.valueOf(subject.getName())});
                    Evaluation eval;
                    if (cursor.moveToFirst()) {
                        do {
                            // Columns are Nombre, Nota, Ponderacion, Evaluada and EstaEn; Evaluada
                            // is true when stored above 0.
                            eval = new Evaluation(
                                    cursor.getString(0),
                                    cursor.getFloat(1),
                                    cursor.getFloat(2),
                                    (cursor.getInt(3) > 0),
                                    cursor.getString(4));
                            evaluations.add(eval);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        return evaluations;
    }

    /**
     * Esta función se encarga de recoger de la base de datos todas
     * las materias de las cuales se tengan evaluaciones guardadas
     *
     * @param context, necesario para acceder a la base de datos
     * @return materias
     */
    public static List<Subject> getSubjects(Context context) {
        List<Subject> subjects = new ArrayList<>();
        // A new helper is opened and closed on each call.
        SQLiteDatabase db = new BaseHelper(context).getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from materia_eval", null);
            Subject subject;
            if (cursor.moveToFirst()) {
                do {
                    // Only the name column is read, one Subject per row.
                    subject = new Subject(cursor.getString(0));
                    subjects.add(subject);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        return subjects;
    }
}
