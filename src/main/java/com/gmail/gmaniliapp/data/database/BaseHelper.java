/*
 * Opens the SQLite database "MyControlUSB_DB" at schema version 3, creating all four tables from
 * Tables on first use. On upgrade it drops four tables and rebuilds only quarters and subjects, so
 * materia_eval and evaluacion are left as they were.
 */
package com.gmail.gmaniliapp.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Clase encargada de inicializar la base de datos y crear/actualizar sus tablas
 */
public class BaseHelper extends SQLiteOpenHelper {

    public BaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "MyControlUSB_DB", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.subject);
        db.execSQL(Tables.evaluation);
        db.execSQL(Tables.quarters);
        db.execSQL(Tables.subjects);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS periodo");
        db.execSQL("DROP TABLE IF EXISTS materia_ind");
        db.execSQL("DROP TABLE IF EXISTS subject_schedule");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        db.execSQL(Tables.quarters);
        db.execSQL(Tables.subjects);
    }
}
