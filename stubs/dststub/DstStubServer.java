// Stands in for the university's student-records servers (DST): expediente.dii.usb.ve (login,
// academic records, personal data) and comprobante.dii.usb.ve (login, enrollment data, enrollment
// proof PDF). The app reaches it when the system property dst.server.url names it.
package dststub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server holding a few student accounts. A right login at either host's login.do
 * sets a session cookie for that host's path (/expediente or /nuevoComprobante); the pages of that
 * host are rendered from the account's data and answer 401 without a session.
 */
public class DstStubServer {

    static final String LOGIN_ERROR = "Carnet o contraseña incorrectos";

    /** A subject taken in a quarter; grade null when retired. */
    record Grade(String code, String name, int credits, Integer grade, String status) {}

    record Quarter(String name, String start, String end, List<Grade> grades) {}

    /** An enrolled subject; days holds Monday to Friday, "first-last classroom" or "". */
    record Enrolled(String code, int section, String name, int credits, String status, String... days) {}

    record Account(String usbId, String password, String name, String career, List<Quarter> quarters,
                   List<Enrolled> enrolled) {}

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    static {
        add(new Account("15-10001", "clave123", "MARIA PEREZ", "0800 - INGENIERIA DE LA COMPUTACION",
                List.of(new Quarter("SEPTIEMBRE- DICIEMBRE 2015", "14/09/2015", "04/12/2015", List.of(
                                new Grade("MA1111", "MATEMATICAS I", 4, 4, "Válida"),
                                new Grade("LLA111", "LENGUAJE I", 3, 5, "Válida"),
                                new Grade("ID1111", "INGLES I", 3, null, "Retirada"))),
                        new Quarter("ENERO- MARZO 2016", "11/01/2016", "01/04/2016", List.of(
                                new Grade("MA1112", "MATEMATICAS II", 4, 2, "Válida"),
                                new Grade("FS1111", "FISICA I", 4, 3, "Válida"))),
                        new Quarter("ABRIL- JULIO 2016", "18/04/2016", "08/07/2016", List.of(
                                new Grade("MA1112", "MATEMATICAS II", 4, 5, "Válida"),
                                new Grade("CI2691", "LAB. ALGORITMOS I", 3, 4, "Válida")))),
                List.of(new Enrolled("CI2692", 1, "LAB. ALGORITMOS II", 3, "Inscrita", "", "1-2 MYS-019", "", "1-2 MYS-019", ""),
                        new Enrolled("MA2115", 3, "MATEMATICAS IV", 4, "Inscrita", "3-4 ENE-112", "", "3-4 ENE-112", "", "5-5 ENE-112"),
                        new Enrolled("FS2211", 2, "FISICA III", 3, "Inscrita", "", "7-8 FE-201", "", "7-8 FE-201", ""))));
        add(new Account("16-20002", "secreta", "JOSE RODRIGUEZ", "9999 - CARRERA SIN SOLNONIA",
                List.of(new Quarter("SEPTIEMBRE- DICIEMBRE 2016", "12/09/2016", "02/12/2016", List.of(
                        new Grade("MA1111", "MATEMATICAS I", 4, 1, "Válida")))),
                List.of(new Enrolled("MA1111", 5, "MATEMATICAS I", 4, "Inscrita", "1-2 MYS-221", "", "1-2 MYS-221", "", ""))));
    }

    private static void add(Account account) {
        ACCOUNTS.put(account.usbId(), account);
    }

    private final HttpServer server;
    /** "host path:session id" → account; a session holds for the host path it logged in at. */
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();

    private DstStubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:port (0 takes any free port). */
    public static DstStubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DstStubServer stub = new DstStubServer(server);
        server.createContext("/expediente/", stub::handle);
        server.createContext("/nuevoComprobante/", stub::handle);
        server.createContext("/1.1/", new TweetsHandler());
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DstStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("DST stand-in server on http://127.0.0.1:" + stub.port()
                + " (accounts 15-10001/clave123, 16-20002/secreta)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = path.substring(0, path.indexOf('/', 1));
        if (path.endsWith("/login.do") && exchange.getRequestMethod().equals("POST")) {
            login(exchange, host);
            return;
        }
        Account account = sessions.get(host + ":" + sessionId(exchange));
        if (account == null) {
            send(exchange, 401, "text/html; charset=UTF-8", page("Sesión requerida",
                    "<div class=\"errors\">Debe iniciar sesión</div>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = path.substring(host.length());
        switch (host + page) {
            case "/expediente/informeAcademico.do" -> sendHtml(exchange, academicRecords(account));
            case "/expediente/datosPersonales.do" -> sendHtml(exchange, personalData(account));
            case "/nuevoComprobante/horario.do" -> sendHtml(exchange, enrollmentData(account));
            case "/nuevoComprobante/comprobante.pdf" -> send(exchange, 200, "application/pdf", enrollmentProof(account));
            default -> send(exchange, 404, "text/html; charset=UTF-8",
                    page("No encontrado", "").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange exchange, String host) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Account account = ACCOUNTS.get(form.getOrDefault("username", ""));
        if (account == null || !account.password().equals(form.get("password"))) {
            sendHtml(exchange, page("Iniciar sesión", "<form method=\"post\"><div class=\"errors\">"
                    + LOGIN_ERROR + "</div></form>"));
            return;
        }
        String id = UUID.randomUUID().toString();
        sessions.put(host + ":" + id, account);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=" + host);
        sendHtml(exchange, page("Bienvenido", "<div id=\"bienvenida\">Bienvenido(a), " + esc(account.name()) + "</div>"));
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
            }
        }
        return "";
    }

    private static boolean counts(Grade g) {
        return !g.status().equals("Retirada") && !g.status().equals("Sin Efecto");
    }

    /** Credit-weighted mean of the grades that count (not retired, not without effect). */
    private static double index(List<Grade> grades) {
        int sum = 0, credits = 0;
        for (Grade g : grades) {
            if (!counts(g)) continue;
            sum += g.grade() * g.credits();
            credits += g.credits();
        }
        return credits == 0 ? 0 : (double) sum / credits;
    }

    static String academicRecords(Account account) {
        List<Grade> all = new ArrayList<>();
        StringBuilder quarters = new StringBuilder();
        for (Quarter q : account.quarters()) {
            all.addAll(q.grades());
            quarters.append("<div class=\"trimestre\"><h3>").append(esc(q.name())).append("</h3><span class=\"fechas\">")
                    .append(q.start()).append(" - ").append(q.end())
                    .append("</span><table><tr><th>Código</th><th>Asignatura</th><th>Créditos</th><th>Nota</th><th>Estado</th></tr>");
            for (Grade g : q.grades()) {
                quarters.append("<tr class=\"asignatura\"><td>").append(g.code()).append("</td><td>").append(esc(g.name()))
                        .append("</td><td>").append(g.credits()).append("</td><td>").append(g.grade() == null ? "" : g.grade())
                        .append("</td><td>").append(g.status()).append("</td></tr>");
            }
            quarters.append("</table><p class=\"indices\">Índice trimestral: <span class=\"trimestral\">")
                    .append(fmt(index(q.grades()))).append("</span> Índice acumulado: <span class=\"acumulado\">")
                    .append(fmt(index(all))).append("</span></p></div>");
        }
        // subjects, credits: total, approved (grade > 2), retired, failed (grade < 3, not retired)
        int[] totals = new int[8];
        for (Grade g : all) {
            boolean retired = g.status().equals("Retirada");
            int grade = g.grade() == null ? 0 : g.grade();
            tally(totals, 0, g.credits(), true);
            tally(totals, 2, g.credits(), grade > 2);
            tally(totals, 4, g.credits(), retired);
            tally(totals, 6, g.credits(), grade < 3 && !retired);
        }
        StringBuilder row = new StringBuilder();
        for (int value : totals) row.append("<td>").append(value).append("</td>");
        return page("Informe académico", "<h2>" + esc(account.name()) + "</h2><table id=\"resumen\">"
                + "<tr><th>Índice académico</th><td class=\"indice\">" + fmt(index(all)) + "</td></tr>"
                + "<tr><th>Asignaturas</th><th>Créditos</th><th>Aprobadas</th><th>Créditos aprobados</th><th>Retiradas</th>"
                + "<th>Créditos retirados</th><th>Reprobadas</th><th>Créditos reprobados</th></tr>"
                + "<tr class=\"totales\">" + row + "</tr></table>" + quarters);
    }

    private static void tally(int[] totals, int at, int credits, boolean applies) {
        if (!applies) return;
        totals[at]++;
        totals[at + 1] += credits;
    }

    static String personalData(Account account) {
        return page("Datos personales", "<table id=\"datos\"><tr><th>Carnet</th><td>" + account.usbId()
                + "</td></tr><tr><th>Nombre</th><td>" + esc(account.name())
                + "</td></tr><tr><th>Carrera</th><td class=\"carrera\">" + esc(account.career()) + "</td></tr></table>");
    }

    static String enrollmentData(Account account) {
        StringBuilder rows = new StringBuilder();
        for (Enrolled e : account.enrolled()) {
            rows.append("<tr class=\"materia\"><td>").append(e.code()).append("</td><td>").append(e.section())
                    .append("</td><td>").append(esc(e.name())).append("</td><td>").append(e.credits())
                    .append("</td><td>").append(e.status()).append("</td>");
            for (String day : e.days()) rows.append("<td>").append(day).append("</td>");
            rows.append("</tr>");
        }
        return page("Horario", "<table id=\"horario\"><tr><th>Código</th><th>Sección</th><th>Asignatura</th>"
                + "<th>Créditos</th><th>Estado</th><th>Lunes</th><th>Martes</th><th>Miércoles</th><th>Jueves</th>"
                + "<th>Viernes</th></tr>" + rows + "</table>");
    }

    /** A one-page PDF (Helvetica, WinAnsi text) listing the account's enrolled subjects. */
    static byte[] enrollmentProof(Account account) {
        List<String> lines = new ArrayList<>(Arrays.asList("Comprobante de inscripción",
                account.usbId() + "  " + account.name(), account.career(), ""));
        int credits = 0;
        for (Enrolled e : account.enrolled()) {
            lines.add(e.code() + "  sección " + e.section() + "  " + e.name() + "  " + e.credits() + " créditos");
            credits += e.credits();
        }
        lines.add("");
        lines.add("Total de créditos: " + credits);
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 750 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
