// Stand-in for the school ERP server, for development and tests; not the real server.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SchoolServer {
    static final Pattern DATE = Pattern.compile("(today|monday)([+-]\\d+)?( [0-9:]+)?");
    static final String[] PROFILE = ("firstname middlename lastname gender careerstartyear presentaddress presentcity presentstate "
            + "presentpincode address city state pincode email phone dob doj dol epfdate isrejoined isteacher staffdesignation "
            + "allocatedto bloodgroup panno vehicleno spousequalification spouseoccupancy spousename spousecontact nationality "
            + "religion caste subcaste pfnumber bankname esinumber disease nomineename nomineerelationship nomineeremarks "
            + "staffmothername stafffathername maritalstatus accountno childname").split(" ");

    final HttpServer http;
    final Path dataDir;
    final Map<String, List<Map<String, String>>> db = new LinkedHashMap<>();
    final Pages pages = new Pages(this);

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(Integer.getInteger("school.port", 8080));
        System.out.println("School server on http://127.0.0.1:" + s.port());
    }

    /** Starts on 127.0.0.1 (0 = a free port) with the data file of system property school.data, else stubs/data/school.txt. */
    public static SchoolServer start(int port) throws IOException {
        String file = System.getProperty("school.data");
        Path p = Paths.get(file != null ? file : Files.exists(Paths.get("stubs/data/school.txt")) ? "stubs/data/school.txt" : "data/school.txt");
        return new SchoolServer(port, p);
    }

    SchoolServer(int port, Path data) throws IOException {
        dataDir = data.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int e = parts[i].indexOf('=');
                r.put(parts[i].substring(0, e), resolve(parts[i].substring(e + 1)));
            }
            rows(parts[0]).add(r);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Turns a section flag of the server check on or off, e.g. setFlag("exam", false). */
    public void setFlag(String name, boolean on) {
        rows("flags").get(0).put(name, String.valueOf(on));
    }

    /** The office edits a notice or staff notification now, e.g. edit("notice", "2", "title", "New title"). */
    public void edit(String kind, String id, String field, String value) {
        first(kind, "id", id).put(field, value);
        first(kind, "id", id).put("changed", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    /** The office deletes a notice or staff notification now. */
    public void delete(String kind, String id) {
        first(kind, "id", id).put("deleted", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    /** A field of the record of kind with this id, e.g. get("staff", "1", "regid"); "" when unset. */
    public String get(String kind, String id, String field) {
        return v(first(kind, "id", id), field);
    }

    static String resolve(String v) {
        Matcher m = DATE.matcher(v);
        if (!m.matches()) return v;
        LocalDate d = m.group(1).equals("monday") ? LocalDate.now().with(DayOfWeek.MONDAY) : LocalDate.now();
        if (m.group(2) != null) d = d.plusDays(Integer.parseInt(m.group(2)));
        return d + (m.group(3) != null ? m.group(3) : "");
    }

    // ---- data access ----

    List<Map<String, String>> rows(String kind) {
        return db.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    List<Map<String, String>> where(String kind, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        outer:
        for (Map<String, String> r : rows(kind)) {
            for (int i = 0; i < kv.length; i += 2) if (!v(r, kv[i]).equals(kv[i + 1] == null ? "" : kv[i + 1])) continue outer;
            out.add(r);
        }
        return out;
    }

    Map<String, String> first(String kind, String... kv) {
        List<Map<String, String>> l = where(kind, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The record of kind with these key values, created when missing. */
    Map<String, String> upsert(String kind, String... kv) {
        Map<String, String> r = first(kind, kv);
        if (r == null) {
            r = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            rows(kind).add(r);
        }
        return r;
    }

    static String v(Map<String, String> r, String k) {
        String x = r == null ? null : r.get(k);
        return x == null ? "" : x;
    }

    String name(String kind, String id) {
        return v(first(kind, "id", id), "name");
    }

    String srv(String k) {
        return v(rows("server").get(0), k);
    }

    /** "5th-A" for a division id. */
    String className(String div) {
        Map<String, String> d = first("division", "id", div);
        return d == null ? "" : name("standard", d.get("std")) + "-" + d.get("name");
    }

    List<Map<String, String>> students(String div) {
        List<Map<String, String>> l = where("student", "div", div);
        l.sort(Comparator.comparingInt(s -> Integer.parseInt(s.get("roll"))));
        return l;
    }

    /** A record's ids list zipped with its values list (codes or marks). */
    static Map<String, String> zip(Map<String, String> r, String values) {
        Map<String, String> m = new LinkedHashMap<>();
        if (r == null || v(r, "ids").isEmpty()) return m;
        String[] ids = r.get("ids").split(","), vals = v(r, values).split(",", -1);
        for (int i = 0; i < ids.length; i++) m.put(ids[i], i < vals.length ? vals[i] : "");
        return m;
    }

    static void unzip(Map<String, String> r, String values, Map<String, String> m) {
        r.put("ids", String.join(",", m.keySet()));
        r.put(values, String.join(",", m.values()));
    }

    boolean holiday(String date) {
        return LocalDate.parse(date).getDayOfWeek() == DayOfWeek.SUNDAY || first("holiday", "date", date) != null;
    }

    Map<String, String> auth(Map<String, String> q) {
        Map<String, String> s = first("staff", "user", q.get("Username"));
        return s != null && s.get("pass").equals(q.get("Password")) ? s : null;
    }

    /** Divisions a teacher works with: the own class and those of the subjects taught. */
    Set<String> myDivs(Map<String, String> me) {
        Set<String> divs = new LinkedHashSet<>();
        if (!v(me, "div").isEmpty()) divs.add(me.get("div"));
        for (Map<String, String> s : where("subject", "staff", me.get("id"))) divs.add(s.get("div"));
        return divs;
    }

    LocalDate academicStart() {
        return LocalDate.parse(srv("yearstart"));
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (path.startsWith("/page/")) {
                String html = pages.page(path.substring(6), q, ex.getRequestMethod().equals("POST"));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? "Not found" : html);
            } else {
                Object reply = api(path, q);
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8", reply == null ? "{}" : json(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : new String[]{query == null ? "" : query, body}) {
            for (String kv : part.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** Photos and attachments named by file records, without credentials, for HEAD, POST and GET. */
    void file(HttpExchange ex, String name) throws IOException {
        Map<String, String> f = first("file", "name", name);
        if (f == null) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        byte[] b = Files.readAllBytes(dataDir.resolve("files").resolve(name));
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        if (ex.getRequestMethod().equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        send(ex, 200, f.get("type"), b);
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof List) return ((List<?>) o).stream().map(SchoolServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static List<Object> col(List<Map<String, String>> rows, String key, boolean asInt) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : rows) l.add(asInt ? (Object) Integer.parseInt(r.get(key)) : v(r, key));
        return l;
    }

    /** [{idKey: id, nameKey: name}] for the records of kind. */
    static List<Object> pick(List<Map<String, String>> rows, String idKey, String nameKey) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : rows) l.add(obj(idKey, Integer.parseInt(r.get("id")), nameKey, r.get("name")));
        return l;
    }

    // ---- JSON calls ----

    Object api(String path, Map<String, String> q) {
        switch (path) {
            case "/api/config": return config();
            case "/api/login": return login(q);
            case "/api/change-password": {
                Map<String, String> s = first("staff", "user", q.get("Username"));
                if (s == null || !s.get("pass").equals(q.get("txtOldPassword"))) return obj("login", "Failure");
                s.put("pass", q.get("txtNewPassword"));
                return obj("login", "Success");
            }
        }
        Map<String, String> me = auth(q);
        if (me == null) return path.startsWith("/api/") ? obj("login", "Failure") : null;
        switch (path) {
            case "/api/security-question":
                me.put("secq", q.get("securityQ"));
                me.put("seca", q.get("securityA"));
                return obj("login", "Success");
            case "/api/push-token":
                me.put("regid", q.get("regid"));
                return obj("login", "Success");
            case "/api/profile": {
                Map<String, String> p = first("profile", "staff", me.get("id"));
                Map<String, Object> o = new LinkedHashMap<>();
                for (String k : PROFILE) o.put(k, p != null && p.containsKey(k) ? p.get(k) : k.matches("is.*|maritalstatus") ? "0" : "");
                return obj("staffdetails", o);
            }
            case "/api/timetable": return timetable(me);
            case "/api/gr-register": {
                List<Map<String, String>> st = students(q.get("DivId"));
                return obj("count", st.size(), "studentid", col(st, "id", true), "student", col(st, "name", false),
                        "rollno", col(st, "roll", true), "grno", col(st, "gr", false));
            }
            case "/api/attendance": return attendance(q);
            case "/api/attendance/submit": {
                if (holiday(q.get("Date"))) return obj("login", "Holiday", "studentid", q.get("StudentID"), "attendance", q.get("Attendance"));
                Map<String, String> r = upsert("attendance", "div", q.get("Divid"), "date", q.get("Date"));
                r.put("ids", q.get("StudentID"));
                r.put("codes", q.get("Attendance").toUpperCase());
                return obj("login", "Success", "studentid", r.get("ids"), "attendance", r.get("codes"));
            }
            case "/api/notices": return changes(q, "notice", "deletednotice");
            case "/api/notice": {
                Map<String, String> n = first("notice", "id", q.get("noticeId"), "deleted", "");
                return n == null ? obj("login", "Failure") : obj("noticedetail", n.get("body"), "attachmentarray", attachments(n));
            }
            case "/api/staff-notifications": return changes(q, "notification", "deletednotification");
            case "/api/meetings": {
                List<Map<String, String>> m = v(me, "div").isEmpty() ? new ArrayList<>() : where("meeting", "div", me.get("div"));
                return obj("meetingID", col(m, "id", true), "meetingname", col(m, "name", false));
            }
            case "/api/meeting-attendance": {
                Map<String, String> codes = zip(first("meetingattendance", "meeting", q.get("meetingID")), "codes");
                List<Map<String, String>> st = students(q.get("Divid"));
                List<Object> att = new ArrayList<>();
                for (Map<String, String> s : st) att.add(codes.getOrDefault(s.get("id"), ""));
                return obj("count", st.size(), "student", col(st, "name", false), "studentid", col(st, "id", true),
                        "rollno", col(st, "roll", true), "attendance", att);
            }
            case "/api/meeting-attendance/submit": {
                Map<String, String> r = upsert("meetingattendance", "meeting", q.get("MeetingID"));
                r.put("date", q.get("Date"));
                r.put("ids", q.get("StudentID"));
                r.put("codes", q.get("Attendance").toUpperCase());
                return obj("login", "Success", "studentid", r.get("ids"), "attendance", r.get("codes"));
            }
            case "/api/attendance-report": return report(q);
            case "/api/student-calendar": {
                List<Object> codes = new ArrayList<>(), days = new ArrayList<>();
                for (Map<String, String> r : monthAttendance(q)) {
                    String c = zip(r, "codes").get(q.get("Studentid"));
                    if (c == null) continue;
                    codes.add(c);
                    days.add(LocalDate.parse(r.get("date")).getDayOfMonth());
                }
                return obj("attendance", codes, "attendancedate", days);
            }
            case "/api/subject-attendance": return subjectAttendance(q, me);
            case "/api/syllabus-coverage": return coverage(where("syllabus", "staff", me.get("id")));
            case "/api/syllabus-coverage/status": {
                Map<String, String> r = first("syllabus", "id", q.get("SyllabusCoverageId"), "staff", me.get("id"));
                if (r == null) return obj("msg", "Syllabus coverage not found");
                r.put("status", q.get("Status"));
                r.put("reason", q.getOrDefault("Reason", ""));
                r.put("hodapprovestatus", "pending");
                r.put("principalapprovestatus", "pending");
                return obj("msg", "Status updated");
            }
            case "/api/syllabus-approvals": {
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, String> r : rows("syllabus")) if (v(first("subject", "id", r.get("subject")), "hod").equals(me.get("id"))) l.add(r);
                return coverage(l);
            }
            case "/api/syllabus-approvals/decide": {
                Map<String, String> r = first("syllabus", "id", q.get("SyllabusCoverageId"));
                if (r == null || !v(first("subject", "id", r.get("subject")), "hod").equals(me.get("id"))) return obj("msg", "Syllabus coverage not found");
                String s = "1".equals(q.get("Status")) ? "approved" : "rejected";
                r.put("hodapprovestatus", s);
                return obj("msg", "Syllabus coverage " + s);
            }
            case "/api/exam": return exam(q, me, false);
            case "/api/exam-parameter": return exam(q, me, true);
        }
        return null;
    }

    Object config() {
        Map<String, Object> o = obj("msg", srv("welcome"), "protocol", srv("protocol"));
        for (Map.Entry<String, String> e : rows("flags").get(0).entrySet()) o.put(e.getKey(), Boolean.parseBoolean(e.getValue()));
        return o;
    }

    Object login(Map<String, String> q) {
        Map<String, String> me = auth(q);
        Map<String, Object> o = obj("success", me != null, "login", me != null ? "success" : "failure",
                "androidversioncode", srv("androidversioncode"), "forceUpdate", Integer.parseInt(srv("forceUpdate")),
                "minandroid", Integer.parseInt(srv("minandroid")), "maxandroid", Integer.parseInt(srv("maxandroid")));
        if (me == null) return o;
        Map<String, String> div = first("division", "id", v(me, "div"));
        List<Object> proxies = new ArrayList<>();
        for (Map<String, String> p : where("proxy", "staff", me.get("id"), "date", LocalDate.now().toString())) {
            Map<String, String> sub = first("subject", "id", p.get("subject"));
            proxies.add(obj("periodno", p.get("period"), "class", className(v(sub, "div")), "subjectname", v(sub, "name"),
                    "teacher", name("staff", p.get("teacher")), "time", p.get("time")));
        }
        String payload = json(obj("sub", me.get("user"), "staffid", me.get("id"), "exp", System.currentTimeMillis() / 1000 + 3600));
        Base64.Encoder b64 = Base64.getEncoder();
        o.putAll(obj("staffid", me.get("id"), "standardid", v(div, "std"), "divid", v(me, "div"),
                "standard", div == null ? "" : name("standard", div.get("std")), "div", v(div, "name"),
                "isclassteacher", div != null, "staffname", me.get("name"), "image", v(me, "image"),
                "acastartdate", academicStart().toString(), "acaenddate", academicStart().plusYears(1).minusDays(1).toString(),
                "proxydetails", proxies,
                "token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes()) + "."
                        + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."));
        return o;
    }

    Object timetable(Map<String, String> me) {
        List<Object> slot = new ArrayList<>(), time = new ArrayList<>(), subject = new ArrayList<>(), cls = new ArrayList<>(),
                day = new ArrayList<>(), period = new ArrayList<>();
        for (Map<String, String> p : where("period", "staff", me.get("id"))) {
            Map<String, String> sub = first("subject", "id", p.get("subject"));
            for (String d : p.get("days").split(",")) {
                slot.add(p.get("slot"));
                time.add(p.get("time"));
                subject.add(v(sub, "name"));
                cls.add(className(v(sub, "div")));
                day.add(Integer.parseInt(d));
                period.add(v(p, "period"));
            }
        }
        return obj("slot", slot, "timeslot", time, "subjectname", subject, "class", cls, "day", day, "period", period);
    }

    Object attendance(Map<String, String> q) {
        if (holiday(q.get("Date"))) return obj("holiday", true);
        Map<String, String> codes = zip(first("attendance", "div", q.get("Divid"), "date", q.get("Date")), "codes");
        List<Map<String, String>> st = students(q.get("Divid"));
        List<Object> att = new ArrayList<>();
        for (Map<String, String> s : st) att.add(codes.getOrDefault(s.get("id"), ""));
        return obj("holiday", false, "count", st.size(), "student", col(st, "name", false), "studentid", col(st, "id", true),
                "rollno", col(st, "roll", true), "attendance", att);
    }

    List<Map<String, String>> monthAttendance(Map<String, String> q) {
        String prefix = String.format("%s-%02d-", q.get("Year"), Integer.parseInt(q.get("Month")));
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : where("attendance", "div", q.get("Divid"))) if (r.get("date").startsWith(prefix)) l.add(r);
        l.sort(Comparator.comparing(r -> r.get("date")));
        return l;
    }

    Object report(Map<String, String> q) {
        List<Map<String, String>> st = students(q.get("Divid")), month = monthAttendance(q);
        List<Object> p = new ArrayList<>(), a = new ArrayList<>(), l = new ArrayList<>();
        for (Map<String, String> s : st) {
            int[] n = new int[3];
            for (Map<String, String> r : month) {
                int i = "PAL".indexOf(zip(r, "codes").getOrDefault(s.get("id"), "-"));
                if (i >= 0) n[i]++;
            }
            p.add(n[0]);
            a.add(n[1]);
            l.add(n[2]);
        }
        return obj("student", col(st, "name", false), "rollno", col(st, "roll", true), "presentdays", p, "absentdays", a,
                "leavedays", l, "studentid", col(st, "id", true));
    }

    /** Notices or staff notifications changed after lastDate (all without it), and the ids deleted after it. */
    Object changes(Map<String, String> q, String kind, String deletedKey) {
        String last = q.getOrDefault("lastDate", "");
        List<Object> items = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map<String, String> n : rows(kind)) {
            if (!v(n, "deleted").isEmpty()) {
                if (n.get("deleted").compareTo(last) > 0) deleted.add(obj("id", n.get("id")));
            } else if (n.get("changed").compareTo(last) > 0) {
                items.add(kind.equals("notice")
                        ? obj("noticeid", n.get("id"), "title", n.get("title"), "startdate", n.get("startdate"), "enddate", n.get("enddate"))
                        : obj("id", n.get("id"), "date", n.get("date"), "subject", n.get("subject"), "priority", n.get("priority"),
                        "data", n.get("data"), "attachment", attachments(n)));
            }
        }
        return obj(kind.equals("notice") ? "notice" : "notifications", items, deletedKey, deleted);
    }

    List<Object> attachments(Map<String, String> n) {
        List<Object> l = new ArrayList<>();
        for (String f : v(n, "files").split(",")) if (!f.isEmpty()) l.add(obj("link", "/files/" + f, "name", f));
        return l;
    }

    Object subjectAttendance(Map<String, String> q, Map<String, String> me) {
        Map<String, Object> o = obj("login", "Success");
        if (q.containsKey("Attendance")) {
            Map<String, String> r = upsert("subjectattendance", "div", q.get("Divid"), "subject", q.get("Subjectid"), "date", q.get("Date"));
            r.put("staff", me.get("id"));
            r.put("ids", q.get("Studentid"));
            r.put("codes", q.get("Attendance").toUpperCase());
            o.putAll(obj("attendance", r.get("codes"), "studentid", r.get("ids")));
        } else if (q.containsKey("Subjectid")) {
            boolean h = holiday(q.get("Date"));
            Map<String, String> codes = zip(first("subjectattendance", "div", q.get("Divid"), "subject", q.get("Subjectid"), "date", q.get("Date")), "codes");
            List<Object> l = new ArrayList<>();
            for (Map<String, String> s : h ? new ArrayList<Map<String, String>>() : students(q.get("Divid")))
                l.add(obj("studentid", Integer.parseInt(s.get("id")), "rollno", s.get("roll"), "name", s.get("name"),
                        "attendance", codes.getOrDefault(s.get("id"), "N")));
            o.putAll(obj("holiday", h, "attendance", l));
        } else if (q.containsKey("Divid")) {
            o.put("subjects", pick(where("subject", "div", q.get("Divid"), "staff", me.get("id")), "subjectid", "subjectname"));
        } else if (q.containsKey("Standardid")) {
            o.put("divisions", pick(where("division", "std", q.get("Standardid")), "divisionid", "division"));
        } else if (q.containsKey("Streamid")) {
            o.put("standards", pick(where("standard", "stream", q.get("Streamid")), "standardid", "standard"));
        } else if (q.containsKey("Mediumid")) {
            o.put("streams", pick(where("stream", "medium", q.get("Mediumid")), "streamid", "streamname"));
        } else if (q.containsKey("Schoolid")) {
            o.put("mediums", pick(where("medium", "school", q.get("Schoolid")), "mediumid", "mediumname"));
        } else {
            o.put("schools", pick(rows("school"), "schoolid", "school"));
        }
        return o;
    }

    Object coverage(List<Map<String, String>> rows) {
        List<Object> l = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> sub = first("subject", "id", r.get("subject"));
            l.add(obj("coverageid", r.get("id"), "standarddivsubject", className(v(sub, "div")) + " " + v(sub, "name"),
                    "syllabusname", r.get("syllabusname"), "chapter", r.get("chapter"), "fromdate", r.get("fromdate"),
                    "todate", r.get("todate"), "status", Integer.parseInt(r.get("status")), "hodname", name("staff", v(sub, "hod")),
                    "hodapprovestatus", r.get("hodapprovestatus"), "principalname", srv("principal"),
                    "principalapprovestatus", r.get("principalapprovestatus"), "reason", v(r, "reason")));
        }
        return obj("syllabuscoveragedetails", l);
    }

    /** The exam chain; the step is told by the ids present. paramMode is the exam-parameter path. */
    Object exam(Map<String, String> q, Map<String, String> me, boolean paramMode) {
        if (q.containsKey("Marks")) {
            Map<String, String> r = upsert("marks", "exam", q.get("Examid"), "subject", q.get("Subjectid"), "param", q.getOrDefault("ExamParamid", ""));
            Map<String, String> m = zip(r, "marks");
            List<String> ids = csv(q.get("Studentid")), marks = csv(q.get("Marks"));
            for (int i = 0; i < ids.size(); i++) m.put(ids.get(i), marks.get(i));
            unzip(r, "marks", m);
            return obj("msg", "Marks saved for " + ids.size() + " students");
        }
        if (paramMode ? q.containsKey("ExamParamid") : q.containsKey("Subjectid")) return marks(q, paramMode);
        if (q.containsKey("Subjectid"))
            return obj("examParameter", pick(where("examparam", "exam", q.get("Examid")), "examparamid", "examparam"));
        if (q.containsKey("Examid"))
            return obj("subject", pick(where("subject", "div", q.get("Divid"), "staff", me.get("id")), "subjectid", "subject"));
        if (q.containsKey("Standardid")) {
            List<Map<String, String>> exams = new ArrayList<>();
            for (Map<String, String> e : where("exam", "year", q.get("Yearid"), "std", q.get("Standardid")))
                if (!paramMode || first("examparam", "exam", e.get("id")) != null) exams.add(e);
            return obj("division", pick(where("division", "std", q.get("Standardid")), "divisionid", "division"),
                    "exam", pick(exams, "examid", "examname"));
        }
        if (q.containsKey("Streamid")) return obj("standard", pick(where("standard", "stream", q.get("Streamid")), "standardid", "standard"));
        if (q.containsKey("Mediumid")) return obj("stream", pick(where("stream", "medium", q.get("Mediumid")), "streamid", "streamname"));
        if (q.containsKey("Schoolid")) return obj("medium", pick(where("medium", "school", q.get("Schoolid")), "mediumid", "mediumname"));
        if (q.containsKey("Yearid")) return obj("school", pick(rows("school"), "schoolid", "school"));
        return obj("academicYear", pick(rows("year"), "yearid", "year"));
    }

    Object marks(Map<String, String> q, boolean paramMode) {
        String exam = q.get("Examid"), subject = q.get("Subjectid");
        List<Map<String, String>> params = paramMode ? new ArrayList<>() : where("examparam", "exam", exam);
        Map<String, String> own = zip(first("marks", "exam", exam, "subject", subject, "param", q.getOrDefault("ExamParamid", "")), "marks");
        List<Object> l = new ArrayList<>();
        for (Map<String, String> s : students(q.get("Divid"))) {
            String mark = own.getOrDefault(s.get("id"), "");
            if (!params.isEmpty()) {
                double sum = 0;
                mark = "";
                for (Map<String, String> p : params) {
                    String m = zip(first("marks", "exam", exam, "subject", subject, "param", p.get("id")), "marks").getOrDefault(s.get("id"), "");
                    if (m.isEmpty()) continue;
                    sum += Double.parseDouble(m);
                    mark = sum == Math.floor(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
                }
            }
            l.add(obj("studentname", s.get("name"), "rollno", Integer.parseInt(s.get("roll")), "studentid", Integer.parseInt(s.get("id")), "marks", mark));
        }
        String max = v(paramMode ? first("examparam", "id", q.get("ExamParamid")) : first("exam", "id", exam), "max");
        double maxmarks = max.isEmpty() ? 0 : Double.parseDouble(max);
        return paramMode ? obj("examparameterresult", l, "maxmarks", maxmarks)
                : obj("examresult", l, "maxmarks", maxmarks, "hasExamParameter", !params.isEmpty());
    }

    static List<String> csv(String s) {
        return s == null || s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
    }
}
