/*
 * Robolectric tests of AppDatabase's averaging and statistics rules, run against the database
 * without any screen. Before each test the singleton is rebound to the test's application and
 * opened, and after the test it is closed. The quarter and subject helpers build model objects,
 * which are shared with RecordsScreenTest, and status reads a subject's status back from the
 * stored records. The test inserts quarters, checks per-quarter and cumulative averages, then
 * marks a failed attempt "Sin Efecto" and checks the averages and the totals again.
 */
package com.gmail.gmaniliapp.records;

import static org.junit.Assert.*;

import com.gmail.gmaniliapp.data.database.AppDatabase;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecordsStats;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {

    private AppDatabase database;

    @Before
    public void open() throws Exception {
        // The singleton must be reset before getInstance, or it would still hold an earlier test's
        // application.
        RecordsScreenTest.forgetDatabase();
        database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.open();
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * The start date is the 10th of the given month, which GregorianCalendar counts from 0 (8 is
     * September). The same date fills both date arguments, and the subjects are copied into a
     * mutable list.
     */
    static DstQuarter quarter(String name, int year, int month, DstSubject... subjects) {
        Date start = new GregorianCalendar(year, month, 10).getTime();
        return new DstQuarter(name, start, start, 0, 0, 1, false, new ArrayList<>(Arrays.asList(subjects)));
    }

    static DstSubject subject(String code, int credits, int grade, String status) {
        // The code fills both of the first two string arguments, and each subject starts with an
        // empty list.
        return new DstSubject(-1, code, code, credits, grade, status, new ArrayList<>());
    }

    /**
     * Scans every stored quarter and subject and returns the status of the first subject matching
     * both the quarter name and the code, or null when there is none.
     */
    private String status(String quarter, String code) {
        for (DstQuarter stored : database.getAcademicRecords().getQuarters()) {
            for (DstSubject subject : stored.getSubjects()) {
                if (stored.getName().equals(quarter) && subject.getCode().equals(code)) return subject.getStatus();
            }
        }
        return null;
    }

    @Test
    public void averagesStatsAndTheRetakeRule() {
        DstQuarter first = quarter("SEPTIEMBRE- DICIEMBRE 2015", 2015, 8, subject("MA1111", 3, 4, "Válida"),
                subject("LLA111", 4, 5, "Válida"), subject("ID1111", 3, 0, "Retirada"));
        DstQuarter second = quarter("ENERO- MARZO 2016", 2016, 0, subject("MA1112", 4, 2, "Válida"));
        database.insertQuarter(first);
        database.insertQuarter(second);

        // a quarter's average weighs grades by credits and leaves out the withdrawn subject
        assertEquals(32 / 7.0, database.updateQuarterGrade(first), 1e-9);
        assertEquals(2, database.updateQuarterGrade(second), 1e-9);
        // the cumulative one counts the quarters starting on or before the quarter
        assertEquals(32 / 7.0, database.updateQuarterGradeSum(first), 1e-9);
        // The second quarter adds 4 × 2 = 8 points and 4 credits, so the cumulative average is 40
        // / 11.
        assertEquals(40 / 11.0, database.updateQuarterGradeSum(second), 1e-9);

        // passed in a later quarter and the failed attempt marked "Sin Efecto", as the status
        // dropdown does: that attempt leaves the averages
        DstQuarter third = quarter("ABRIL- JULIO 2016", 2016, 3, subject("MA1112", 4, 5, "Válida"));
        database.insertQuarter(third);
        // Inserting the later passing attempt does not change the earlier attempt's status; only
        // the explicit updateSubject below does.
        assertEquals("Válida", status("ENERO- MARZO 2016", "MA1112"));
        database.updateSubject(subject("MA1112", 4, 2, "Sin Efecto"), "MA1112", "ENERO- MARZO 2016");
        // With its only subject "Sin Efecto", the second quarter has no counted credits, and its
        // average is 0.
        assertEquals(0, database.updateQuarterGrade(second), 1e-9);
        // 12 + 20 + 4 × 5 = 52 points over 3 + 4 + 4 = 11 credits; the "Sin Efecto" attempt is
        // left out.
        assertEquals(52 / 11.0, database.updateQuarterGradeSum(third), 1e-9);

        // Totals over the five stored subjects (18 credits): MA1111, LLA111 and the later MA1112
        // are approved (3 + 4 + 4 = 11 credits); ID1111 is withdrawn (3); the "Sin Efecto" MA1112
        // with grade 2 still counts as failed (4). Progress is 11 approved credits out of 18.
        DstAcademicRecordsStats stats = database.getAcademicRecordsStats();
        assertEquals(52 / 11.0, stats.getGrade(), 1e-9);
        assertEquals(5, stats.getSubjects());
        assertEquals(18, stats.getCredits());
        assertEquals(3, stats.getApprovedSubjects());
        assertEquals(11, stats.getApprovedCredits());
        assertEquals(1, stats.getRetiredSubjects());
        assertEquals(3, stats.getRetiredCredits());
        assertEquals(1, stats.getFailedSubjects());
        assertEquals(4, stats.getFailedCredits());
        assertEquals(11 / 18.0, stats.getProgress(), 1e-9);
    }
}
