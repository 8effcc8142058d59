/*
 * Checks the Jspoon selector models by running App's Retrofit requests against the stub server and
 * inspecting the parsed bodies. answer turns each callback-style request into a blocking call.
 * login authenticates through a chosen login URL first, because the record pages refuse a request
 * without a session. One test covers the records and personal-data pages of one host, another
 * covers the enrollment schedule and PDF proof of the other, and the last parses a page with none
 * of the expected tables directly.
 */
package com.gmail.gmaniliapp.dst;

import static com.gmail.gmaniliapp.TestSupport.await;
import static org.junit.Assert.*;

import com.gmail.gmaniliapp.dst.models.AuthRequest;
import com.gmail.gmaniliapp.dst.models.DstAcademicRecords;
import com.gmail.gmaniliapp.dst.models.DstQuarter;
import com.gmail.gmaniliapp.dst.models.DstScheduleEntry;
import com.gmail.gmaniliapp.dst.models.DstScheduledSubject;
import com.gmail.gmaniliapp.dst.selector.DstAuthResponseSelector;
import com.gmail.gmaniliapp.dst.selector.DstEnrollmentDataSelector;
import com.gmail.gmaniliapp.dst.selector.DstPersonalDataSelector;
import com.gmail.gmaniliapp.utils.App;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import dststub.DstStubServer;
import pl.droidsonroids.jspoon.Jspoon;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {
    private static DstStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.gmail.gmaniliapp.TestSupport.startDstServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the request and waits for its answer on the main thread. */
    private static <T> Response<T> answer(Consumer<Callback<T>> request) throws InterruptedException {
        // A one-element array lets the anonymous callback store its outcome, which is either a
        // Response or the Throwable from onFailure.
        Object[] result = new Object[1];
        request.accept(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) { result[0] = response; }
            public void onFailure(Call<T> call, Throwable t) { result[0] = t; }
        });
        await(() -> result[0] != null);
        // A failure fails the test with the throwable's text as the message; HTTP error statuses
        // still arrive as a Response through onResponse.
        assertTrue(String.valueOf(result[0]), result[0] instanceof Response);
        return (Response<T>) result[0];
    }

    private static void login(String url, String usbId, String password) throws InterruptedException {
        Response<DstAuthResponseSelector> response =
                answer(cb -> App.getInstance().requestAuth(new AuthRequest(usbId, password, url), cb));
        assertTrue(response.body().toAuthResponse().isSuccessful());
    }

    @Test
    public void pagesOfTheExpedienteHost() throws Exception {
        App app = App.getInstance();
        // no session yet: refused
        assertEquals(401, answer(app::requestAcademicRecords).code());

        login("https://expediente.dii.usb.ve/expediente/login.do", "15-10001", "clave123");
        DstAcademicRecords records = answer(app::requestAcademicRecords).body().dstAcademicRecords;
        assertEquals(List.of("SEPTIEMBRE- DICIEMBRE 2015", "ENERO- MARZO 2016", "ABRIL- JULIO 2016"),
                records.getQuartersName());
        DstQuarter first = records.getQuarters().get(0);
        assertEquals(3, first.getSubjects().size());
        assertEquals("ID1111", first.getSubjects().get(2).getCode());
        assertEquals("Retirada", first.getSubjects().get(2).getStatus());
        // The third subject, which was withdrawn, has no term in that sum.
        assertEquals(4.4286, first.getGrade(), 1e-4);   // (4*4 + 5*3) / 7
        assertEquals(3.4, records.getQuarters().get(1).getGradeSum(), 1e-4);
        assertTrue(first.getStartDate().before(first.getEndDate()));
        // Totals cover all three quarters: 5 approved plus 1 withdrawn plus 1 failed gives the 7
        // subjects.
        assertEquals(7, records.getStats().getSubjects());
        assertEquals(5, records.getStats().getApprovedSubjects());
        assertEquals(18, records.getStats().getApprovedCredits());
        assertEquals(1, records.getStats().getRetiredSubjects());
        assertEquals(1, records.getStats().getFailedSubjects());
        // Progress is the ratio of approved credits to 25: 18 / 25 = 0.72.
        assertEquals(18.0 / 25, records.getStats().getProgress(), 1e-9);

        assertEquals(800, answer(app::getPersonalData).body().dstPersonal.getCareerCode());
    }

    @Test
    public void pagesOfTheComprobanteHost() throws Exception {
        App app = App.getInstance();
        login("https://comprobante.dii.usb.ve/nuevoComprobante/CAS/login.do", "15-10001", "clave123");
        List<DstScheduledSubject> schedule = answer(app::fetchEnrollmentData).body().schedule;
        assertEquals(3, schedule.size());
        DstScheduledSubject subject = schedule.get(1);
        assertEquals("MA2115", subject.getCode());
        assertEquals(3, subject.getSection());
        // The comparison goes through List.equals, so it depends on DstScheduleEntry comparing its
        // day, the two numbers and the room by value.
        assertEquals(List.of(new DstScheduleEntry(Calendar.MONDAY, 3, 5, "ENE-112"),
                new DstScheduleEntry(Calendar.WEDNESDAY, 3, 5, "ENE-112"),
                new DstScheduleEntry(Calendar.FRIDAY, 5, 6, "ENE-112")), subject.getSchedule());

        Response<okhttp3.ResponseBody> proof = answer(app::fetchEnrollmentProof);
        assertEquals("application/pdf", proof.body().contentType().toString());
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF survives, and the
        // accented letters in the expected text are single Latin-1 bytes.
        String pdf = new String(proof.body().bytes(), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(MA2115  secci\u00f3n 3  MATEMATICAS IV  4 cr\u00e9ditos) Tj"));
    }

    @Test
    public void pagesWithoutTheirTables() {
        Jspoon jspoon = Jspoon.create();
        String empty = "<html><body><p>Mantenimiento</p></body></html>";
        // With none of the selected elements present, the career code falls back to -1, the
        // schedule is empty and the auth response still counts as successful.
        assertEquals(-1, jspoon.adapter(DstPersonalDataSelector.class).fromHtml(empty).dstPersonal.getCareerCode());
        assertTrue(jspoon.adapter(DstEnrollmentDataSelector.class).fromHtml(empty).schedule.isEmpty());
        assertTrue(jspoon.adapter(DstAuthResponseSelector.class).fromHtml(empty).toAuthResponse().isSuccessful());
    }
}
