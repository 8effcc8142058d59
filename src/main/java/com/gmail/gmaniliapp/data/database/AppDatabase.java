package com.gmail.gmaniliapp.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gmail.gmaniliapp.dst.models.DstAcademicRecords;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecordsStats;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;
import com.gmail.gmaniliapp.utils.AppLocale;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Esta clase es la encargada de manejar las operaciones a realizar con la base de datos
 */
public class AppDatabase {
    /**
     * One instance per process, created by the first getInstance call.
     */
    private static AppDatabase instance;
    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;

    /**
     * Holds only the helper; the database stays null until open() runs.
     */
    private AppDatabase(Context context) {
        helper = new BaseHelper(context);
    }

    /**
     * Calcula el promedio trimestral
     *
     * @param quarterId id del trimestre al que se le calculará el promedio
     * @return promedio calculado
     */
    private double calculateQuarterGrade(String quarterId) {
        // Weighted average of one quarter, counting only subjects whose status is neither
        // 'Retirada' nor 'Sin Efecto'. Grades 4 and 5 with 3 and 4 credits give (12 + 20) / 7 =
        // 4.57.
        Cursor cursor = database.rawQuery("select sum(grade * credits) as multiplication, sum(credits) as validCredits from subjects where status <> 'Retirada' and status <> 'Sin Efecto' and quarter_id = ?", new String[]{String.valueOf(quarterId)});
        // An aggregate query without GROUP BY returns exactly one row, even when no subject
        // matches.
        cursor.moveToFirst();
        int multiplication = cursor.getInt(0);
        int validCredits = cursor.getInt(1);
        cursor.close();
        // With no counted credits the average is 0 rather than a division by zero.
        return validCredits != 0 ? (double) multiplication / validCredits : 0;
    }

    /**
     * Calcula el promedio acumulado de los trimestres que empiezan en la fecha dada o antes
     */
    private double calculateQuarterGradeSum(Date quarterDate) {
        // Same weighted average over every quarter whose start_date, stored as epoch milliseconds,
        // is not later than the given date. Subjects are linked to their quarter through
        // quarter_id = quarters.name.
        Cursor cursor = database.rawQuery(
                "select sum(grade * credits) as multiplication, sum(credits) as validCredits from subjects where status <> 'Retirada'" +
                        "   and status <> 'Sin Efecto'" +
                        "   and exists (" +
                        "    select *" +
                        "    from quarters" +
                        "      where quarters.start_date <= " + quarterDate.getTime() +
                        "       and quarters.name = subjects.quarter_id)", null);
        cursor.moveToFirst();
        int multiplication = cursor.getInt(0);
        int validCredits = cursor.getInt(1);
        cursor.close();
        return validCredits != 0 ? (double) multiplication / validCredits : 0;
    }

    private void deleteSubjects(DstQuarter quarter) {
        // Subjects refer to their quarter by its name, not by a numeric id.
        database.delete("subjects", "quarter_id=?", new String[]{String.valueOf(quarter.getName())});
    }

    /**
     * Si no existe la instancia, se crea. Luego devuelve la instancia existente.
     *
     * @param context contexto para obtener la base de datos
     * @return this.instance instancia creada o existente
     */
    public static AppDatabase getInstance(Context context) {
        // The context of the first call is kept; later contexts are ignored.
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    /**
     * Recoje todos los trimestres en la base de datos
     *
     * @return lista de trimestres
     */
    private List<DstQuarter> getQuarters() {
        List<DstQuarter> quarters = new ArrayList<>();
        // Column indexes follow the quarters table: name, start_date, end_date, grade, grade_sum,
        // status, to_keep. Quarters come oldest first.
        Cursor cursor = database.rawQuery("select * from quarters order by start_date asc", null);
        DstQuarter quarter;
        while (cursor.moveToNext()) {
            // to_keep is stored as 0 or 1. Each quarter runs its own subjects query.
            quarter = new DstQuarter(
                    cursor.getString(0),
                    new Date(new Timestamp(cursor.getLong(1)).getTime()),
                    new Date(new Timestamp(cursor.getLong(2)).getTime()),
                    cursor.getFloat(3),
                    cursor.getFloat(4),
                    cursor.getInt(5),
                    cursor.getInt(6) == 1,
                    getSubjects(cursor.getString(0))
            );
            quarters.add(quarter);
        }
        cursor.close();
        return quarters;
    }

    /**
     * Recoje todas las materias en la base de datos
     *
     * @param quarterId id del trimestre en base al cual se recojen las materias
     * @return lista de materias que cumplen con la condición
     */
    private List<DstSubject> getSubjects(String quarterId) {
        List<DstSubject> subjects = new ArrayList<>();
        // Subjects are sorted by code inside the quarter.
        Cursor cursor = database.rawQuery("select * from subjects where quarter_id = ? order by code asc", new String[]{String.valueOf(quarterId)});
        DstSubject subject;
        while (cursor.moveToNext()) {
            // The subjects table has no numeric id, so -1 is used. Columns are code, name, credits
            // and grade, then status; requirements start empty.
            subject = new DstSubject(
                    -1,
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    new ArrayList<String>()
            );
            subjects.add(subject);
        }
        cursor.close();
        return subjects;
    }

    private void insertSubjects(DstQuarter quarter) {
        for (DstSubject subject : quarter.getSubjects()) {
            insertSubject(subject, quarter.getName());
        }
    }

    /**
     * Cambia el estado del último intento reprobado de la materia
     */
    private void updateFailedSubject(String subjectCode) {
        // Picks the most recent quarter, by start date, where this subject has a grade below 3 and
        // is not already in status 1 or 2. Only that attempt is marked with status 2.
        Cursor cursor = database.rawQuery("select * from subjects inner join quarters on subjects.quarter_id = quarters.name " +
                "where subjects.code = ? and subjects.grade < 3 and subjects.status <> '" + AppLocale.validityStatuses[1] + "' and subjects.status <> '" + AppLocale.validityStatuses[2] + "' " +
                "order by quarters.start_date desc limit 1", new String[]{String.valueOf(subjectCode)});
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("status", AppLocale.validityStatuses[2]);
            // Index 5 is subjects.quarter_id, since the subjects columns come first in the join.
            database.update("subjects", values, "code=? and quarter_id=?", new String[]{String.valueOf(subjectCode), cursor.getString(5)});
        }
        cursor.close();
    }

    public void close() {
        // Safe to call before open(); nothing happens then.
        if (database != null) {
            database.close();
        }
    }

    public void deleteQuarter(DstQuarter quarter) {
        // The foreign key cascades only on update, so the quarter's subjects are deleted here
        // explicitly.
        deleteSubjects(quarter);
        database.delete("quarters", "name=?", new String[]{String.valueOf(quarter.getName())});
    }

    public void deleteQuarters(List<DstQuarter> quarters) {
        for (DstQuarter quarter : quarters) {
            deleteQuarter(quarter);
        }
    }

    public void deleteSubject(DstSubject subject, String quarterId) {
        database.delete("subjects", "code=? and quarter_id=?", new String[]{String.valueOf(subject.getCode()), String.valueOf(quarterId)});
    }

    /**
     * Recoje todos los datos trimestrales y lo devuelve como un objeto
     *
     * @return expediente académico
     */
    public DstAcademicRecords getAcademicRecords() {
        // Stats are computed before the quarter list is read.
        return new DstAcademicRecords(getAcademicRecordsStats(), getQuarters());
    }

    /**
     * Con base a todos los datos en las tablas QUARTERS y SUBJECTS se crean consultas para sacar
     * los datos estadisticos del expediente.
     *
     * @return datos estadisticos del expediente generados con consultas a la base de datos
     */
    public DstAcademicRecordsStats getAcademicRecordsStats() {
        // All figures cover every stored quarter. Passing means a grade above 2.
        Cursor cursor = database.rawQuery("select count(*) from subjects", null);
        cursor.moveToFirst();
        int subjectsNumber = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(credits) from subjects", null);
        cursor.moveToFirst();
        int credits = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select count(*) from subjects where grade > 2", null);
        cursor.moveToFirst();
        int passedSubjects = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(credits) from subjects where grade > 2", null);
        cursor.moveToFirst();
        int passedCredits = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select count(*) from subjects where status = 'Retirada'", null);
        cursor.moveToFirst();
        int retiredSubjects = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(credits) from subjects where status = 'Retirada'", null);
        cursor.moveToFirst();
        int retiredCredits = cursor.getInt(0);
        cursor.close();

        // Failing means a grade below 3, excluding withdrawn subjects; those count only as
        // withdrawn.
        cursor = database.rawQuery("select count(*) from subjects where grade < 3 and status <> 'Retirada'", null);
        cursor.moveToFirst();
        int failedSubjects = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(credits) from subjects where grade < 3 and status <> 'Retirada'", null);
        cursor.moveToFirst();
        int failedCredits = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(grade * credits) from subjects where status <> 'Retirada' and status <> 'Sin Efecto'", null);
        cursor.moveToFirst();
        int gradeSum = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery("select sum(credits) from subjects where status <> 'Retirada' and status <> 'Sin Efecto'", null);
        cursor.moveToFirst();
        int validCredits = cursor.getInt(0);

        // Same weighting as calculateQuarterGrade, over all quarters.
        double mean = validCredits != 0 ? (double) gradeSum / validCredits : 0;
        // Fraction of credits passed, 0 to 1: 30 passed out of 120 credits gives 0.25.
        double totalProgress = credits != 0 ? (double) passedCredits / credits : 0;

        cursor.close();
        return new DstAcademicRecordsStats(mean, subjectsNumber, credits, passedSubjects, passedCredits, retiredSubjects, retiredCredits, failedSubjects, failedCredits, totalProgress);
    }

    /**
     * Inserta un trimestre existente e inserta todas la materias contenidas en él
     *
     * @param quarter trimestre a insertar
     * @return id de trimestre insertado
     */
    public long insertQuarter(DstQuarter quarter) {
        ContentValues values = new ContentValues();
        values.put("name", quarter.getName());
        // Dates are stored as epoch milliseconds; status is left to its column default of 1.
        values.put("start_date", quarter.getStartDate().getTime());
        values.put("end_date", quarter.getEndDate().getTime());
        values.put("grade", quarter.getGrade());
        values.put("grade_sum", quarter.getGradeSum());
        values.put("to_keep", quarter.getToKeep());
        // insert returns -1 on failure, for example a duplicate quarter name. The subjects are
        // written only when the quarter row was added.
        long quarterId = database.insert("quarters", null, values);
        if (quarterId >= 0) insertSubjects(quarter);
        return quarterId;
    }

    public void insertQuarters(List<DstQuarter> quarters) {
        for (DstQuarter quarter : quarters) {
            insertQuarter(quarter);
        }
    }

    /**
     * Inserta una materia
     *
     * @param subject   materia a insertar
     * @param quarterId id del trimestre al que pertenece
     * @return id de la materia
     */
    public long insertSubject(DstSubject subject, String quarterId) {
        ContentValues values = new ContentValues();
        values.put("code", subject.getCode());
        values.put("name", subject.getName());
        values.put("credits", subject.getCredits());
        values.put("grade", subject.getGrade());
        values.put("status", subject.getStatus());
        values.put("quarter_id", quarterId);
        // Returns -1 when the row is rejected, such as a code already present in the same quarter.
        return database.insert("subjects", null, values);
    }

    public void open() {
        // Must run before any other instance method, since they all use database.
        database = helper.getWritableDatabase();
    }

    public void resetAcademicRecords() {
        // An empty where clause removes every row.
        database.delete("quarters", "", null);
        database.delete("subjects", "", null);
    }

    public void setToKeep(List<DstQuarter> quarters, boolean toKeep) {
        for (DstQuarter quarter : quarters) {
            ContentValues values = new ContentValues();
            values.put("to_keep", toKeep);
            database.update("quarters", values, "name=?", new String[]{String.valueOf(quarter.getName())});
        }
    }

    public long updateQuarter(DstQuarter newQuarter, String oldQuarterId) {
        ContentValues values = new ContentValues();
        values.put("name", newQuarter.getName());
        values.put("start_date", newQuarter.getStartDate().getTime());
        values.put("end_date", newQuarter.getEndDate().getTime());
        values.put("grade", newQuarter.getGrade());
        values.put("grade_sum", newQuarter.getGradeSum());
        values.put("to_keep", newQuarter.getToKeep());
        // update returns the number of rows changed. Renaming also needs the subjects moved to the
        // new name, done next.
        long updatedQuarters = database.update("quarters", values, "name=?", new String[]{String.valueOf(oldQuarterId)});
        values = new ContentValues();
        values.put("quarter_id", newQuarter.getName());
        long updatedSubjects = database.update("subjects", values, "quarter_id=?", new String[]{String.valueOf(oldQuarterId)});
        // Returns the quarter row count, which is 0 when no quarter named oldQuarterId exists.
        return updatedQuarters <= 0 ? updatedQuarters : (updatedSubjects < 0 ? updatedSubjects : updatedQuarters);
    }

    public double updateQuarterGrade(DstQuarter quarter) {
        // Computed from the subjects stored for this quarter, not from quarter.getSubjects().
        double grade = calculateQuarterGrade(quarter.getName());
        ContentValues values = new ContentValues();
        values.put("grade", calculateQuarterGrade(quarter.getName()));
        database.update("quarters", values, "name=?", new String[]{String.valueOf(quarter.getName())});
        return grade;
    }

    public double updateQuarterGradeSum(DstQuarter quarter) {
        // Covers this quarter and all that start earlier. Quarters starting later keep their old
        // grade_sum.
        double gradeSum = calculateQuarterGradeSum(quarter.getStartDate());
        ContentValues values = new ContentValues();
        values.put("grade_sum", gradeSum);
        database.update("quarters", values, "name=?", new String[]{String.valueOf(quarter.getName())});
        return gradeSum;
    }

    /**
     * Actualiza los datos de la materia, las columnas incluyen también el quarter_id para cual se está
     * modificando cierta materia, y se utiliza para poder escoger exactamente el que queremos cambiar.
     *
     * @param subject    materia modificada
     * @param subjectKey código de la materia anterior
     * @param quarterKey nombre del trimestre al que pertenece anteriormente la materia
     * @return número de filas actualizadas
     */
    public long updateSubject(DstSubject subject, String subjectKey, String quarterKey) {
        ContentValues values = new ContentValues();
        values.put("code", subject.getCode());
        values.put("name", subject.getName());
        values.put("credits", subject.getCredits());
        values.put("grade", subject.getGrade());
        values.put("status", subject.getStatus());
        // The quarter is rewritten with its current key, so the subject stays in the same quarter.
        // A new code already used in that quarter breaks the primary key.
        values.put("quarter_id", quarterKey);
        return database.update("subjects", values, "code=? and quarter_id=?",
                new String[]{String.valueOf(subjectKey), String.valueOf(quarterKey)});
    }
}
