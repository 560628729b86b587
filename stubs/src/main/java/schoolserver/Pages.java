// Stand-in for the school ERP server, for development and tests; not the real server.
package schoolserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static schoolserver.SchoolServer.v;

/** The HTML pages the app shows in a WebView; credentials come as Username/Password in the query, or in the posted body (GR page). */
class Pages {
    static final List<String> NAMES = List.of("leave-account", "leave-request", "add-homework", "homework-record", "meeting-details",
            "add-syllabus-coverage", "gr-register", "observation", "achievement", "daily-reports", "student-notifications", "logsheet");
    final SchoolServer s;

    Pages(SchoolServer s) {
        this.s = s;
    }

    String page(String name, Map<String, String> q, boolean post) {
        if (name.equals("forgot-password")) return forgot(q, post);
        if (!NAMES.contains(name)) return null;
        Map<String, String> me = s.auth(q);
        if (me == null) return html("Sign-in failed", "<p>Invalid username or password.</p>");
        String id = me.get("id"), today = LocalDate.now().toString(), msg = "";
        Set<String> divs = s.myDivs(me);
        List<String[]> rows = new ArrayList<>();
        switch (name) {
            case "leave-account":
                for (Map<String, String> l : s.where("leave", "staff", id)) {
                    int taken = Integer.parseInt(l.get("taken")), pending = 0;
                    for (Map<String, String> r : s.where("leaverequest", "staff", id, "type", l.get("type"))) {
                        if (r.get("status").equals("Approved")) taken += days(r);
                        if (r.get("status").equals("Pending")) pending += days(r);
                    }
                    int allotted = Integer.parseInt(l.get("allotted"));
                    rows.add(new String[]{l.get("type"), "" + allotted, "" + taken, "" + pending, "" + (allotted - taken - pending)});
                }
                return html("Leave Account", table(rows, "Leave type", "Allotted", "Taken", "Pending", "Balance"));
            case "leave-request":
                if (post) {
                    s.rows("leaverequest").add(rec("staff", id, "type", q.get("type"), "from", q.get("from"), "to", q.get("to"),
                            "reason", q.get("reason"), "status", "Pending"));
                    msg = "<p><b>Leave request sent.</b></p>";
                }
                Map<String, String> types = new LinkedHashMap<>();
                for (Map<String, String> l : s.where("leave", "staff", id)) types.put(l.get("type"), l.get("type"));
                for (Map<String, String> r : s.where("leaverequest", "staff", id))
                    rows.add(new String[]{r.get("from"), r.get("to"), "" + days(r), r.get("type"), r.get("reason"), r.get("status")});
                return html("Leave Request", msg + form(select("Leave type", "type", types), input("From", "from", "date"),
                        input("To", "to", "date"), input("Reason", "reason", "text"))
                        + "<h3>My requests</h3>" + table(rows, "From", "To", "Days", "Type", "Reason", "Status"));
            case "add-homework":
                if (post) {
                    s.rows("homework").add(rec("staff", id, "subject", q.get("subject"), "date", today, "due", q.get("due"), "text", q.get("text")));
                    msg = "<p><b>Homework saved for " + esc(subjectLabel(q.get("subject"))) + ".</b></p>";
                }
                return html("Add HW/Assignment", msg + form(select("Subject", "subject", mySubjects(id)), input("Due date", "due", "date"),
                        input("Homework", "text", "text")));
            case "homework-record":
                for (Map<String, String> h : newestFirst(s.where("homework", "staff", id)))
                    rows.add(new String[]{h.get("date"), subjectLabel(h.get("subject")), h.get("due"), h.get("text")});
                return html("HW/Assignment Record", table(rows, "Given on", "Class", "Due", "Homework"));
            case "meeting-details":
                for (Map<String, String> m : v(me, "div").isEmpty() ? new ArrayList<Map<String, String>>() : s.where("meeting", "div", me.get("div"))) {
                    Map<String, String> codes = SchoolServer.zip(s.first("meetingattendance", "meeting", m.get("id")), "codes");
                    long present = codes.values().stream().filter("P"::equals).count(), absent = codes.values().stream().filter("A"::equals).count();
                    rows.add(new String[]{m.get("name"), m.get("date"), "" + present, "" + absent, "" + (s.students(m.get("div")).size() - present - absent)});
                }
                return html("Student Meeting Details", table(rows, "Meeting", "Date", "Present", "Absent", "Not marked"));
            case "add-syllabus-coverage":
                if (post) {
                    int next = s.rows("syllabus").stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1;
                    s.rows("syllabus").add(rec("id", "" + next, "staff", id, "subject", q.get("subject"), "syllabusname", q.get("syllabusname"),
                            "chapter", q.get("chapter"), "fromdate", q.get("fromdate"), "todate", q.get("todate"), "status", "0",
                            "hodapprovestatus", "pending", "principalapprovestatus", "pending"));
                    msg = "<p><b>Syllabus coverage " + next + " added.</b></p>";
                }
                return html("Add Syllabus Coverage", msg + form(select("Subject", "subject", mySubjects(id)), input("Syllabus", "syllabusname", "text"),
                        input("Chapter", "chapter", "text"), input("From", "fromdate", "date"), input("To", "todate", "date")));
            case "gr-register": {
                Map<String, String> st = s.first("student", "id", q.get("Studentid"), "div", q.get("DivId"));
                if (st == null) return html("GR Register", "<p>No such student.</p>");
                int[] n = new int[3];
                for (Map<String, String> r : s.where("attendance", "div", st.get("div"))) {
                    int i = "PAL".indexOf(SchoolServer.zip(r, "codes").getOrDefault(st.get("id"), "-"));
                    if (i >= 0 && r.get("date").compareTo(s.academicStart().toString()) >= 0) n[i]++;
                }
                String[][] f = {{"GR No", st.get("gr")}, {"Name", st.get("name")}, {"Class", s.className(st.get("div"))}, {"Roll No", st.get("roll")},
                        {"Gender", v(st, "gender")}, {"Date of birth", v(st, "dob")}, {"Parent", v(st, "parent")}, {"Phone", v(st, "phone")},
                        {"Address", v(st, "address")}, {"Days present / absent / on leave", n[0] + " / " + n[1] + " / " + n[2]}};
                return html("GR Register", table(List.of(f), "Field", "Value"));
            }
            case "observation":
                for (Map<String, String> o : newestFirst(s.rows("observation"))) {
                    if (divs.contains(v(s.first("student", "id", o.get("student")), "div")))
                        rows.add(new String[]{o.get("date"), s.name("student", o.get("student")), s.name("staff", o.get("staff")), o.get("text")});
                }
                return html("Observation", table(rows, "Date", "Student", "Observed by", "Observation"));
            case "achievement":
                for (Map<String, String> a : newestFirst(s.rows("achievement"))) {
                    if (divs.contains(v(s.first("student", "id", a.get("student")), "div")))
                        rows.add(new String[]{a.get("date"), s.name("student", a.get("student")), a.get("title")});
                }
                return html("Achievement", table(rows, "Date", "Student", "Achievement"));
            case "daily-reports":
                if (post) {
                    s.rows("dailyreport").add(rec("staff", id, "date", q.get("date"), "text", q.get("text")));
                    msg = "<p><b>Report saved.</b></p>";
                }
                for (Map<String, String> r : newestFirst(s.where("dailyreport", "staff", id))) rows.add(new String[]{r.get("date"), r.get("text")});
                return html("Daily Work Reports", msg + form(input("Date", "date", "date"), input("Work done", "text", "text"))
                        + table(rows, "Date", "Work done"));
            case "student-notifications": {
                if (post) {
                    s.rows("studentnotification").add(rec("div", q.get("div"), "staff", id, "date", today, "title", q.get("title"), "text", q.get("text")));
                    msg = "<p><b>Notification sent to " + esc(s.className(q.get("div"))) + ".</b></p>";
                }
                Map<String, String> classes = new LinkedHashMap<>();
                for (String d : divs) classes.put(d, s.className(d));
                for (Map<String, String> n : newestFirst(s.rows("studentnotification"))) {
                    if (divs.contains(n.get("div")))
                        rows.add(new String[]{n.get("date"), s.className(n.get("div")), n.get("title"), n.get("text"), s.name("staff", n.get("staff"))});
                }
                return html("Student Notification", msg + form(select("Class", "div", classes), input("Title", "title", "text"), input("Message", "text", "text"))
                        + table(rows, "Date", "Class", "Title", "Message", "Sent by"));
            }
            default: // logsheet: this week's periods up to today, with the subject attendance taken in each
                LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
                for (LocalDate d = monday; !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
                    for (Map<String, String> p : s.where("period", "staff", id)) {
                        if (!("," + p.get("days") + ",").contains("," + (d.getDayOfWeek().getValue() - 1) + ",")) continue;
                        Map<String, String> sub = s.first("subject", "id", p.get("subject"));
                        Map<String, String> codes = SchoolServer.zip(s.first("subjectattendance", "div", sub.get("div"), "subject", sub.get("id"), "date", d.toString()), "codes");
                        String state = s.holiday(d.toString()) ? "Holiday" : codes.isEmpty() ? "Not recorded"
                                : "Present " + codes.values().stream().filter("P"::equals).count() + ", absent " + codes.values().stream().filter("A"::equals).count();
                        rows.add(new String[]{d.toString(), p.get("period"), p.get("time"), s.className(sub.get("div")), sub.get("name"), state});
                    }
                }
                return html("Logsheet", table(rows, "Date", "Period", "Time", "Class", "Subject", "Attendance"));
        }
    }

    String forgot(Map<String, String> q, boolean post) {
        String msg = "";
        if (post) {
            Map<String, String> st = s.first("staff", "user", q.get("username"));
            boolean ok = st != null && !v(st, "seca").isEmpty() && v(st, "secq").equals(q.get("question")) && st.get("seca").equalsIgnoreCase(q.get("answer"));
            if (ok) st.put("pass", q.get("newpassword"));
            msg = ok ? "<p><b>Your password has been reset. Sign in with the new password.</b></p>" : "<p><b>The details do not match our records.</b></p>";
        }
        Map<String, String> questions = new LinkedHashMap<>();
        for (Map<String, String> r : s.rows("question")) questions.put(r.get("id"), r.get("text"));
        return html("Reset Password", msg + form(input("Username", "username", "text"), select("Security question", "question", questions),
                input("Answer", "answer", "text"), input("New password", "newpassword", "password")));
    }

    Map<String, String> mySubjects(String staff) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map<String, String> sub : s.where("subject", "staff", staff)) m.put(sub.get("id"), subjectLabel(sub.get("id")));
        return m;
    }

    String subjectLabel(String subject) {
        Map<String, String> sub = s.first("subject", "id", subject);
        return s.className(v(sub, "div")) + " " + v(sub, "name");
    }

    static long days(Map<String, String> r) {
        return ChronoUnit.DAYS.between(LocalDate.parse(r.get("from")), LocalDate.parse(r.get("to"))) + 1;
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> l) {
        List<Map<String, String>> c = new ArrayList<>(l);
        c.sort(Comparator.comparing((Map<String, String> r) -> r.get("date")).reversed());
        return c;
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif}table{border-collapse:collapse}td,th{border:1px solid #999;padding:4px}</style>"
                + "</head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String table(List<String[]> rows, String... head) {
        if (rows.isEmpty()) return "<p>No records found.</p>";
        StringBuilder sb = new StringBuilder("<table><tr>");
        for (String h : head) sb.append("<th>").append(esc(h)).append("</th>");
        for (String[] r : rows) {
            sb.append("</tr><tr>");
            for (String c : r) sb.append("<td>").append(esc(c)).append("</td>");
        }
        return sb.append("</tr></table>").toString();
    }

    static String form(String... controls) {
        return "<form method=\"post\">" + String.join("", controls) + "<p><button type=\"submit\">Submit</button></p></form>";
    }

    static String input(String label, String name, String type) {
        return "<p><label>" + esc(label) + "<br><input type=\"" + type + "\" name=\"" + name + "\" required></label></p>";
    }

    static String select(String label, String name, Map<String, String> options) {
        StringBuilder sb = new StringBuilder("<p><label>" + esc(label) + "<br><select name=\"" + name + "\">");
        for (Map.Entry<String, String> o : options.entrySet())
            sb.append("<option value=\"").append(esc(o.getKey())).append("\">").append(esc(o.getValue())).append("</option>");
        return sb.append("</select></label></p>").toString();
    }
}
