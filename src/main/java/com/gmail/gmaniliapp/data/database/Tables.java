package com.gmail.gmaniliapp.data.database;

/**
 * Sentencias que crean las tablas de la base de datos y las columnas que componen a cada uno de sus
 * registros
 */
class Tables {
    /**
     * One row per subject name that has saved evaluations.
     */
    final static String subject = "CREATE TABLE materia_eval (Nombre TEXT PRIMARY KEY)";
    /**
     * An evaluation name may repeat across subjects but not within one.
     */
    final static String evaluation = "CREATE TABLE evaluacion (Nombre TEXT, Nota FLOAT NOT NULL, Ponderacion FLOAT NOT NULL, Evaluada BOOLEAN NOT NULL, EstaEn TEXT," +
            "PRIMARY KEY (Nombre,EstaEn))";
    /**
     * Dates are stored as epoch milliseconds.
     */
    final static String quarters = "CREATE TABLE quarters (name TEXT PRIMARY KEY, start_date INTEGER NOT NULL, " +
            "end_date INTEGER NOT NULL, grade FLOAT NOT NULL, grade_sum FLOAT NOT NULL, status INTEGER DEFAULT 1, to_keep BOOLEAN DEFAULT 0)";
    /**
     * The key (code, quarter_id) allows the same code once per quarter. Renaming a quarter
     * cascades; deleting one does not.
     */
    final static String subjects = "CREATE TABLE subjects (code TEXT, name TEXT NOT NULL, credits INTEGER NOT NULL, " +
            "grade INTEGER NOT NULL, status TEXT DEFAULT '', quarter_id TEXT, PRIMARY KEY(code, quarter_id)" +
            "FOREIGN KEY(quarter_id) REFERENCES quarters(name) ON UPDATE CASCADE)";
}
