/*
 * Wraps one private SharedPreferences file, named by the caller, with typed getters and setters.
 * Dates are stored as millisecond longs, and -1 marks an absent value. Boolean and date writes use
 * apply(), which is asynchronous and reports nothing. Int and string writes use commit(), which
 * writes synchronously and returns whether the write succeeded.
 */
package com.gmail.gmaniliapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Responsible for managing the shared preferences of the app.
 * Provides the base functions for accessing and persisting
 * preference states.
 */
public class GuidePreferences {

    private final SharedPreferences prefs;

    public GuidePreferences(final Context context, final String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public Date getDate(final String key) {
        try {
            // A missing key yields the -1 default and so null. A date stored at exactly -1 ms also
            // reads back as null. A value stored under another type throws and is caught, which
            // also gives null.
            long time = prefs.getLong(key, -1L);

            return (time != -1) ? new Date(time) : null;
        } catch (Exception ignore) {
            return null;
        }
    }

    public int getInt(final String key, final int defValue) {
        try {
            // Ints may be stored as strings: "5" parses to 5. A missing key parses the default
            // back, for example "0" gives 0. If the stored value is a real int, getString throws,
            // and the catch reads it with getInt instead.
            return Integer.parseInt(prefs.getString(key, String.valueOf(defValue)));
        } catch(Exception ignore) {
            return prefs.getInt(key, defValue);
        }
    }

    public String getString(final String key, final String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(final String key, final Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putDate(final String key, final Date value) {
        // A null date throws here, before any editor is opened, so nothing is written.
        long time = value.getTime();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, time);
        editor.apply();
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean putString(final String key, final String value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        return ed.commit();
    }
}
