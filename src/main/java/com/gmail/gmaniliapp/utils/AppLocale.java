/*
 * Shared constant tables: Roman numeral text for the strings "1" to "10", a Spanish (Venezuela)
 * locale, and label arrays for trimester periods, grade ranges and validity statuses. It also maps
 * integers to StateProgressBar step numbers.
 */
package com.gmail.gmaniliapp.utils;

import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppLocale {
    /**
     * Keys are decimal strings, not integers, so a lookup must pass "4" to get "IV". Any key
     * outside "1" to "10" returns null.
     */
    public static final Map<String, String> romanNumerals = new HashMap<String, String>() {
        {
            put("1","I");
            put("2","II");
            put("3","III");
            put("4","IV");
            put("5","V");
            put("6","VI");
            put("7","VII");
            put("8","VIII");
            put("9","IX");
            put("10","X");
        }};
    public static final Locale venezuelaLocale = new Locale("es", "VE");

    static {
        TimeZone.getTimeZone("America/Caracas");
    }

    public static final String[] trimesterPeriods = {"ENERO- MARZO", "ABRIL- JULIO", "JULIO- AGOSTO", "SEPTIEMBRE- DICIEMBRE"};
    public static final String[] gradeRanges = {"0-29", "30-49", "50-69", "70-84", "85-100"};
    /**
     * Both 0 and 1 map to step ONE, so a count of zero still highlights the first step. Keys above
     * 5 return null.
     */
    public static final Map<Integer, StateProgressBar.StateNumber> progressStates = new HashMap<Integer, StateProgressBar.StateNumber>() {
        {
            put(0, StateProgressBar.StateNumber.ONE);
            put(1, StateProgressBar.StateNumber.ONE);
            put(2, StateProgressBar.StateNumber.TWO);
            put(3, StateProgressBar.StateNumber.THREE);
            put(4, StateProgressBar.StateNumber.FOUR);
            put(5, StateProgressBar.StateNumber.FIVE);
        }};

    public static final String[] validityStatuses = {"Válida", "Retirada", "Sin Efecto"};
}
