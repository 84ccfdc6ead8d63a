/*
 * Stand-in for the gym's SOAP server (an ASMX service of the maker's that can't be had here).
 * A plain replacement so the app's own code can run: it dispatches on the SOAP body's method
 * element (trimmed, namespaces ignored) and answers in the DataSet diffgram shapes the app reads,
 * from the tables in gym-data.txt beside this file. Reads return the rows that match the request;
 * writes change the rows that later reads return (in memory: every start begins from the file).
 * Sign-in checks the data's members. Payments are a billing service: they are declined unless a
 * test's own call sets approvePayments. Any GET answers a small placeholder PNG.
 *
 * Run: java stubs/gym-server/GymServer.java 8080   (from the project's root)
 * Tests: GymServer.start(0), then url().
 */
package gymserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GymServer {
    static final Path DATA = Paths.get("stubs", "gym-server", "gym-data.txt");

    /** Set only by a test's own call: until then every payment is declined. */
    public volatile boolean approvePayments;

    private final HttpServer http;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> methods = new HashMap<>();

    public static void main(String[] args) throws IOException {
        GymServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gym stand-in server at " + server.url());
    }

    public static GymServer start(int port) throws IOException {
        return new GymServer(port);
    }

    private GymServer(int port) throws IOException {
        load();
        register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- the data -------------------------------------------------------------------------

    /**
     * gym-data.txt: "table NAME", then a header line of column names and a line a row, fields
     * separated by '|'; blank lines and lines starting with '#' are skipped. "{server}" in a field
     * stands for this server's own address.
     */
    private void load() throws IOException {
        List<String> columns = null;
        List<Map<String, String>> rows = null;
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("table ")) {
                rows = new ArrayList<>();
                tables.put(line.substring(6).trim(), rows);
                columns = null;
            } else if (columns == null) {
                columns = List.of(line.split("\\|", -1));
            } else {
                String[] fields = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    row.put(columns.get(i), i < fields.length ? fields[i] : "");
                }
                rows.add(row);
            }
        }
    }

    List<Map<String, String>> table(String name) {
        List<Map<String, String>> rows = tables.get(name);
        if (rows == null) {
            throw new IllegalStateException("no table " + name + " in " + DATA);
        }
        return rows;
    }

    /** The rows of a table whose columns equal the given values: column, value, column, value... */
    List<Map<String, String>> rows(String name, String... columnsAndValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(name)) {
            boolean match = true;
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                match &= columnsAndValues[i + 1].equals(row.get(columnsAndValues[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The member with this UserId; a request for an unknown member fails. */
    Map<String, String> member(String userId) {
        List<Map<String, String>> members = rows("Member", "UserId", userId);
        if (members.isEmpty()) {
            throw new IllegalArgumentException("unknown member " + userId);
        }
        return members.get(0);
    }

    static String base64(String text) {
        return new String(java.util.Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    Map<String, String> row(String... columnsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }

    /** A copy of the rows with only the named columns, in that order. */
    static List<Map<String, String>> only(List<Map<String, String>> rows, String... columns) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> copy = new LinkedHashMap<>();
            for (String column : columns) {
                copy.put(column, row.getOrDefault(column, ""));
            }
            out.add(copy);
        }
        return out;
    }

    // ---- the reply shapes -----------------------------------------------------------------

    /** A DataSet diffgram: DocumentElement holding one element named element per row. */
    String diffgram(String element, List<Map<String, String>> rows) {
        if (rows.isEmpty()) {
            return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"/>";
        }
        StringBuilder xml = new StringBuilder(
                "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DocumentElement>");
        for (Map<String, String> row : rows) {
            xml.append(element(element, row));
        }
        return xml.append("</DocumentElement></diffgr:diffgram>").toString();
    }

    /** A diffgram with one row of the given columns and values. */
    String diffgram(String element, String... columnsAndValues) {
        return diffgram(element, List.of(row(columnsAndValues)));
    }

    String element(String name, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<").append(name).append('>');
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String value = field.getValue().replace("{server}", url());
            xml.append(value.isEmpty() ? "<" + field.getKey() + "/>"
                    : "<" + field.getKey() + ">" + escape(value) + "</" + field.getKey() + ">");
        }
        return xml.append("</").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- the methods ----------------------------------------------------------------------

    private void register() {
        // Home and account (J1-J6)
        methods.put("GetFacilityList", p -> diffgram("Table", table("Facility")));
        methods.put("AuthenticateMemberLogin", p -> {
            List<Map<String, String>> members = rows("Member", "LoginId", p.get("UserId"));
            if (members.isEmpty() || !members.get(0).get("Password").equals(p.get("UserPwd"))) {
                return diffgram("tblAuthenticateMemberLogin", "Message", "Invalid Username or Password.");
            }
            Map<String, String> member = new LinkedHashMap<>(members.get(0));
            member.remove("Password");
            Map<String, String> reply = row("Message", "Login Success : Status OK");
            reply.putAll(member);
            return diffgram("tblAuthenticateMemberLogin", List.of(reply));
        });
        methods.put("forgotPassword", p -> rows("Member", "LoginId", p.get("UserID")).isEmpty()
                ? diffgram("tblResetPassword", "errorMessage", "No member found with that Email/Username.", "isDone", "No")
                : diffgram("tblResetPassword", "errorMessage", "A link to reset your password has been sent to your e-mail.", "isDone", "Yes"));
        methods.put("resetPassword", p -> {
            // UID is the member's UserId, Password "UserId:new password:confirmation", both Base64.
            String userId = base64(p.get("UID"));
            String[] parts = base64(p.get("Password")).split(":", 3);
            List<Map<String, String>> members = rows("Member", "UserId", userId);
            if (members.isEmpty() || parts.length < 3 || !parts[0].equals(userId)) {
                return diffgram("tblResetPassword", "errorMessage", "Unknown member.", "isDone", "No");
            }
            if (!parts[1].equals(parts[2])) {
                return diffgram("tblResetPassword", "errorMessage", "New Password and Confirm New Password do not match.", "isDone", "No");
            }
            members.get(0).put("Password", parts[1]);
            members.get(0).put("ResetPassword", "false");
            return diffgram("tblResetPassword", "errorMessage", "Your password has been reset.", "isDone", "Yes");
        });
        methods.put("GetMemberAppTabs", p -> diffgram("Table", table("AppTab")));
        methods.put("GetPreferredLanguages", p -> {
            String chosen = member(p.get("UserId")).get("Language");
            List<Map<String, String>> languages = new ArrayList<>();
            for (Map<String, String> language : table("Language")) {
                languages.add(row("Value", language.get("Value"), "Text", language.get("Text"),
                        "IsSelected", String.valueOf(language.get("Value").equals(chosen))));
            }
            return diffgram("Table", languages);
        });
        methods.put("UpdatePreferredLanguage", p -> {
            if (rows("Language", "Value", p.get("slanguage")).isEmpty()) {
                return diffgram("tblUpdateNotification", "errorMessage", "Unknown language.", "isDone", "No");
            }
            member(p.get("UserId")).put("Language", p.get("slanguage"));
            return diffgram("tblUpdateNotification", "errorMessage", "Preferred language updated.", "isDone", "Yes");
        });

        // Notifications and referral (J7, J8)
        methods.put("PushedMessagesList", p -> diffgram("Table", only(rows("Notification", "UserId", p.get("UserId")),
                "Message", "MessageId", "SentBy", "PushDate", "PushTime", "unReadNotificationStatus")));
        methods.put("UpdateNotificationStatus", p -> {
            // "False" marks an unread message, as the app reads it.
            rows("Notification", "UserId", p.get("UserId"), "MessageId", p.get("MessageID"))
                    .forEach(message -> message.put("unReadNotificationStatus", "True"));
            return diffgram("tblUpdateNotification", "errorMessage", "Notification marked as read.", "isDone", "Yes");
        });
        methods.put("DeleteNotificationStatus", p -> {
            table("Notification").removeAll(rows("Notification", "UserId", p.get("UserId"), "MessageId", p.get("MessageID")));
            return diffgram("tblDeletNotification", "errorMessage", "Notification deleted.", "isDone", "Yes");
        });
        methods.put("GetReferralNoteText", p -> diffgram("tblReferralNote", "MessageText", table("ReferralNote").get(0).get("MessageText")));
        methods.put("AddReferral", p -> {
            if (!rows("Referral", "ReferenceEmail", p.get("ReferenceEmail")).isEmpty()) {
                return diffgram("tblAddReferral", "Message", "This person has already been referred.");
            }
            table("Referral").add(new LinkedHashMap<>(p));
            return diffgram("tblAddReferral", "Message", "Referral Added Successfully");
        });

        // Countries and states, for the guest form (J17) and the card forms (J18)
        methods.put("GetCountryList", p -> diffgram("Table", only(table("Country"), "Text", "Value")));
        methods.put("GetStateList", p -> diffgram("Table", only(rows("State", "Country", p.get("country")), "Text", "Value")));

        // My schedule, classes and check-ins (J9-J11)
        // Classes are kept by "Day", the days from today, so the data fits whatever day it is. The
        // app sends a day as its date label ("EE MMM dd, yyyy", default locale) or as a row's
        // "MM/dd/yyyy ..." (ScheduledDate, Date); times are "hhmm" (ScheduledTime).
        Function<String, String> day = sent -> {
            for (String pattern : new String[] {"MM/dd/yyyy", "EE MMM dd, yyyy"}) {
                for (java.util.Locale locale : new java.util.Locale[] {java.util.Locale.getDefault(), java.util.Locale.US}) {
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, locale);
                    format.setLenient(false);
                    try {
                        java.time.LocalDate date = format.parse(sent).toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                        return String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), date));
                    } catch (java.text.ParseException e) {
                        // the next pattern or locale
                    }
                }
            }
            throw new IllegalArgumentException("not a date: " + sent);
        };
        Function<String, String> date = d -> java.time.LocalDate.now().plusDays(Long.parseLong(d))
                .format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        java.util.function.BiFunction<String, Integer, String> clock = (time, plus) -> java.time.LocalTime.of(
                Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4))).plusMinutes(plus)
                .format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US));
        Function<Map<String, String>, Map<String, String>> scheduled = p -> {
            List<Map<String, String>> found = rows("ScheduledClass", "ClassId", p.get("ClassId"),
                    "Day", day.apply(p.get("Date")), "ScheduledTime", p.get("ScheduledTime"));
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no class " + p.get("ClassId") + " on " + p.get("Date") + " at " + p.get("ScheduledTime"));
            }
            return found.get(0);
        };
        java.util.function.BiFunction<Map<String, String>, String, List<Map<String, String>>> packages = (c, userId) -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> pack : rows("ClassPackage", "UserId", userId)) {
                if (List.of(pack.get("Services").split(",")).contains(c.get("Service"))) {
                    found.add(pack);
                }
            }
            return found;
        };
        // What the member may do with a class: ActionLinkData and ActionTextData.
        java.util.function.BiFunction<Map<String, String>, String, String[]> action = (c, userId) -> {
            List<Map<String, String>> bookings = rows("ClassBooking", "ClassId", c.get("ClassId"), "Day", c.get("Day"), "ScheduledTime", c.get("ScheduledTime"));
            int capacity = Integer.parseInt(c.get("Capacity"));
            long taken = bookings.stream().filter(b -> b.get("Status").equals("Registered")).count();
            String mine = bookings.stream().filter(b -> b.get("UserId").equals(userId)).map(b -> b.get("Status")).findFirst().orElse("");
            if (c.get("Status").equals("Cancelled")) {
                return new String[] {"NODATA", "Cancelled"};
            } else if (Long.parseLong(c.get("Day")) < 0) {
                return new String[] {"NODATA", "Class has ended"};
            } else if (mine.equals("Registered")) {
                return new String[] {"unregister", "You are registered"};
            } else if (mine.equals("Waiting")) {
                return new String[] {"uwl", "You are on the waiting list"};
            } else if (packages.apply(c, userId).isEmpty()) {
                return new String[] {"Buy_A_Service", "Needs a " + c.get("Service") + " service"};
            } else if (taken >= capacity) {
                return new String[] {"join_waiting_list", "Class full (" + capacity + " places)"};
            }
            return new String[] {"register", (capacity - taken) + " of " + capacity + " places left"};
        };
        // The booking a request makes, and the words that confirm it (class, package, session type, note).
        Function<Map<String, String>, Map<String, String>> booking = p -> {
            Map<String, String> c = scheduled.apply(p);
            return row("UserId", p.get("UserId"), "ClassId", c.get("ClassId"), "Day", c.get("Day"), "ScheduledTime", c.get("ScheduledTime"),
                    "ServicePackageValue", p.get("ServicePackageValue"), "SessionTypeValue", p.get("SessionTypeValue"),
                    "SpecialInstructions", p.getOrDefault("SpecialInstructions", ""));
        };
        Function<Map<String, String>, String> booked = p -> {
            Map<String, String> c = scheduled.apply(p);
            String note = p.getOrDefault("SpecialInstructions", "");
            return c.get("ClassIdDisplay") + " on " + date.apply(c.get("Day")) + " at " + clock.apply(c.get("ScheduledTime"), 0)
                    + " (" + rows("ClassPackage", "UserId", p.get("UserId"), "ServicePackageValue", p.get("ServicePackageValue")).get(0).get("ServicePackageText")
                    + ", " + rows("ClassSessionType", "ServicePackageValue", p.get("ServicePackageValue"), "SessionTypeValue", p.get("SessionTypeValue")).get(0).get("SessionTypeText")
                    + ")." + (note.isEmpty() ? "" : " Your note: " + note);
        };
        // A booking names a package of the member's that covers the class, and a session type of it.
        java.util.function.Predicate<Map<String, String>> chosen = p -> packages.apply(scheduled.apply(p), p.get("UserId")).stream()
                .anyMatch(pack -> pack.get("ServicePackageValue").equals(p.get("ServicePackageValue")))
                && !rows("ClassSessionType", "ServicePackageValue", p.get("ServicePackageValue"), "SessionTypeValue", p.get("SessionTypeValue")).isEmpty();
        methods.put("ViewClientSchedule", p -> {
            List<Map<String, String>> schedule = new ArrayList<>();
            for (Map<String, String> b : rows("ClassBooking", "UserId", p.get("UserId"), "Day", day.apply(p.get("FDate")))) {
                Map<String, String> c = rows("ScheduledClass", "ClassId", b.get("ClassId"), "Day", b.get("Day"), "ScheduledTime", b.get("ScheduledTime")).get(0);
                boolean registered = b.get("Status").equals("Registered");
                boolean past = Long.parseLong(b.get("Day")) < 0;
                schedule.add(row("Time", clock.apply(c.get("ScheduledTime"), 0), "Description", c.get("Description"),
                        "Tid", c.get("InstructorId"), "Date", date.apply(c.get("Day")),
                        "UnregisterText", registered ? "Unregister" : "Leave waiting list",
                        "ClassStatus", past ? (registered ? "Attended" : "Not admitted from the waiting list") : (registered ? "Registered" : "On the waiting list"),
                        "Action", registered ? "unregister" : "uwl", "ScheduleTime", c.get("ScheduledTime"),
                        "IsUnregister", String.valueOf(!past), "ClassName", c.get("ClassId"), "Connect", c.get("Connect")));
            }
            schedule.sort((a, b) -> a.get("ScheduleTime").compareTo(b.get("ScheduleTime")));
            return diffgram("Table", schedule);
        });
        methods.put("ClassesSchedule", p -> {
            List<Map<String, String>> classes = new ArrayList<>();
            for (Map<String, String> c : rows("ScheduledClass", "Day", day.apply(p.get("Date")))) {
                String[] can = action.apply(c, p.get("UserId"));
                classes.add(row("ScheduledTimeDisplay", clock.apply(c.get("ScheduledTime"), 0),
                        "ScheduledEndTimeDisplay", clock.apply(c.get("ScheduledTime"), Integer.parseInt(c.get("Length"))),
                        "ClassId", c.get("ClassId"), "Capacity", c.get("Capacity"), "Length", c.get("Length"),
                        "InstructorId", c.get("InstructorId"), "DescriptionShort", c.get("DescriptionShort"),
                        "Description", c.get("Description"), "ScheduledDate", date.apply(c.get("Day")) + " 12:00:00 AM",
                        "ActionTextData", can[1], "ActionLinkData", can[0], "ScheduledTime", c.get("ScheduledTime"),
                        "ClassIdDisplay", c.get("ClassIdDisplay")));
            }
            return diffgram("Table", classes);
        });
        methods.put("ValidateJoinMailMemberAddSchedule", p -> {
            List<Map<String, String>> found = rows("ScheduledClass", "Day", day.apply(p.get("Date")),
                    "ScheduledTime", p.get("ScheduledTime"), "InstructorId", p.get("InstructorId"));
            String can = found.isEmpty() || !member(p.get("UserId")).get("AccessCode").equals(p.get("AccessCode"))
                    ? "" : action.apply(found.get(0), p.get("UserId"))[0];
            return can.equals("join_waiting_list")
                    ? diffgram("tblValidateAddSchedule", "errorMessage", "", "isDone", "true")
                    : diffgram("tblValidateAddSchedule", "errorMessage", "You can't join the waiting list of this class.", "isDone", "false");
        });
        methods.put("ServicePackageForRegisterClasses", p -> {
            List<Map<String, String>> found = packages.apply(scheduled.apply(p), p.get("UserId"));
            if (found.isEmpty()) {
                return diffgram("Table", "ServicePackageText", "", "ServicePackageValue", "",
                        "errorMessage", "You have no service package for this class.", "isDone", "false");
            }
            List<Map<String, String>> list = only(found, "ServicePackageText", "ServicePackageValue", "errorMessage", "isDone");
            list.forEach(pack -> pack.put("isDone", "true"));
            return diffgram("Table", list);
        });
        methods.put("SessionTypeByServicePackageForRegisterClasses", p -> diffgram("Table",
                only(rows("ClassSessionType", "ServicePackageValue", p.get("ServicePackageValue")), "SessionTypeText", "SessionTypeValue")));
        methods.put("RegisterClassesMemberAddSchedule", p -> {
            Map<String, String> c = scheduled.apply(p);
            String can = action.apply(c, p.get("UserId"))[0];
            String message = can.equals("join_waiting_list") ? "This class is full. Please join the waiting list."
                    : !can.equals("register") ? "This class can't be booked." : !chosen.test(p) ? "Please choose a service package and a session type." : "";
            if (message.isEmpty()) {
                Map<String, String> added = booking.apply(p);
                added.put("Status", "Registered");
                table("ClassBooking").add(added);
                message = "You are registered for " + booked.apply(p);
            }
            return diffgram("tblRegisterClassesMemberAddSchedule", "Message", message);
        });
        methods.put("JoinMailMemberAddSchedule", p -> {
            Map<String, String> c = scheduled.apply(p);
            String can = action.apply(c, p.get("UserId"))[0];
            String message = can.equals("register") ? "This class has places left. Please register."
                    : !can.equals("join_waiting_list") ? "You can't join the waiting list of this class." : !chosen.test(p) ? "Please choose a service package and a session type." : "";
            if (message.isEmpty()) {
                Map<String, String> added = booking.apply(p);
                added.put("Status", "Waiting");
                table("ClassBooking").add(added);
                message = "You are on the waiting list for " + booked.apply(p);
            }
            return diffgram("tblJoinMailClassesMemberAddSchedule", "Message", message);
        });
        // Unregister ("unregister") or leave the waiting list ("uwl"), from Classes and My schedule.
        methods.put("ActionRegisterClassesMemberAddSchedule", p -> {
            Map<String, String> c = scheduled.apply(p);
            String status = p.get("Action").equals("unregister") ? "Registered" : p.get("Action").equals("uwl") ? "Waiting" : "";
            List<Map<String, String>> bookings = rows("ClassBooking", "UserId", p.get("UserId"), "ClassId", c.get("ClassId"),
                    "Day", c.get("Day"), "ScheduledTime", c.get("ScheduledTime"), "Status", status);
            String message = bookings.isEmpty() ? "You have no such booking for this class."
                    : Long.parseLong(c.get("Day")) < 0 ? "This class has already taken place." : "";
            if (message.isEmpty()) {
                table("ClassBooking").removeAll(bookings);
                message = (status.equals("Registered") ? "You are unregistered from " : "You have left the waiting list for ")
                        + c.get("ClassIdDisplay") + ".";
            }
            return diffgram("tblUnRegisterClassesMemberAddSchedule", "Message", message);
        });
        methods.put("GetCheckinDetail", p -> diffgram("Table", only(rows("Checkin", "AccessCode", p.get("AccessCode")), "TimeOfVisit", "DateOfVisit")));

        // Personal training, station matrix and trainer availability (J12-J14)

        // Buying a service, class series, guest registration and payment (J15-J17)

        // Billing info and pending payments (J18-J20)

        // Videos, fitness assessment and contest (J21-J23)
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if ("GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, "image/png", placeholderPng());
                return;
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String method = null;
            try {
                Element call = call(body);
                method = localName(call).trim();
                Map<String, String> params = new LinkedHashMap<>();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        params.put(localName(n).trim(), n.getTextContent().trim());
                    }
                }
                Function<Map<String, String>, String> answer = methods.get(method);
                if (answer == null) {
                    send(exchange, 500, "text/xml; charset=utf-8", fault("Unknown method " + method));
                    return;
                }
                String result;
                synchronized (this) {
                    result = answer.apply(params);
                }
                send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><"
                        + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/xml; charset=utf-8", fault(method + ": " + e));
            }
        }
    }

    private static Element call(byte[] body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
            for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(localName(n))) {
                    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            return (Element) c;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not a SOAP request", e);
        }
        throw new IllegalArgumentException("SOAP request without a call");
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fault(String message) {
        return envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault>");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 black square on white: stands for the QR code, thumbnails and images. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean inner = x >= 8 && x < 56 && y >= 8 && y < 56;
                image.setRGB(x, y, inner ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
