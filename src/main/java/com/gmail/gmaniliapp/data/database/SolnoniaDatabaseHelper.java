/*
 * Opens solnonia.db at version 1 through SQLiteAssetHelper, which provides the database from the
 * app's packaged assets instead of creating tables in code.
 */
package com.gmail.gmaniliapp.data.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Helper de la base de datos del solnonia
 */
class SolnoniaDatabaseHelper extends SQLiteAssetHelper {
    private static String DB_NAME = "solnonia.db";
    private static int DB_VERSION = 1;


    SolnoniaDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

}
