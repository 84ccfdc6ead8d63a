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

        // Personal training, station matrix and trainer availability (J12-J14)

        // Buying a service, class series, guest registration and payment (J15-J17)
        // An item is a package or a class series. GetPurchaseDetail opens the member's purchase of
        // an item without a discount; CheckInDiscountCode applies a known code to it (Cart), and
        // the class-series checkout reads what is applied. Totals: the item's price less the
        // code's percentage, no tax. Payments are declined unless a test sets approvePayments.
        Function<String, Map<String, String>> item = id -> {
            if (!rows("Package", "Id", id).isEmpty()) {
                return rows("Package", "Id", id).get(0);
            }
            List<Map<String, String>> series = rows("ClassSeries", "SeriesId", id);
            if (series.isEmpty()) {
                throw new IllegalArgumentException("unknown item " + id);
            }
            return row("Id", id, "Description", series.get(0).get("Title"), "Type", "Class Series",
                    "SessionCount", String.valueOf(rows("SeriesSchedule", "SeriesId", id).size()),
                    "Price", series.get(0).get("Price"));
        };
        Function<String, Integer> percent = code -> rows("DiscountCode", "Code", code).isEmpty()
                ? 0 : Integer.parseInt(rows("DiscountCode", "Code", code).get(0).get("Percent"));
        Function<java.math.BigDecimal, String> money = amount -> amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        // {UserId, item id, discount code} -> the purchase's tables, a row each.
        Function<String[], Map<String, Map<String, String>>> purchase = a -> {
            Map<String, String> it = item.apply(a[1]);
            java.math.BigDecimal price = new java.math.BigDecimal(it.get("Price"));
            java.math.BigDecimal off = price.multiply(java.math.BigDecimal.valueOf(percent.apply(a[2]))).movePointLeft(2);
            String due = money.apply(price.subtract(off));
            List<Map<String, String>> members = rows("Member", "UserId", a[0]);
            List<Map<String, String>> address = rows("Purchaser", "UserId", a[0]);
            Map<String, String> purchaser = members.isEmpty() ? row("firstNameLabel", "NODATA", "lastNameLabel", "")
                    : row("firstNameLabel", members.get(0).get("FirstName"), "lastNameLabel", members.get(0).get("LastName"));
            for (String column : List.of("addressLabel", "cityLabel", "stateLabel", "zipCodeLabel", "purchaserImage")) {
                purchaser.put(column, address.isEmpty() ? "" : address.get(0).get(column));
            }
            Map<String, Map<String, String>> tables = new LinkedHashMap<>();
            tables.put("tblPurchanseDetail", row("PackageId", it.get("Id"), "Description", it.get("Description"),
                    "Type", it.get("Type"), "SessionCount", it.get("SessionCount"), "Price", "$" + money.apply(price),
                    "TermDate", it.getOrDefault("TermDate", ""), "PaymentFrequency", it.getOrDefault("PaymentFrequency", ""),
                    "NumberofPayments", it.getOrDefault("NumberofPayments", "1"), "FirstPaymentAmount", "$" + due,
                    "SecondPaymentAmount", "$0.00", "PackageInitFee", "$0.00", "ServicePrice", "$" + due, "AmountDueToday", "$" + due,
                    "Restrictions", it.getOrDefault("Restrictions", ""), "CloseAction", it.getOrDefault("CloseAction", "")));
            tables.put("tblPurchaserDetail", purchaser);
            tables.put("tblItemDetail", row("ImageURL", "/images/items/" + it.get("Id") + ".png", "Id", it.get("Id"),
                    "Description", it.get("Description"), "Quantity", "1", "Cost", money.apply(price),
                    "DiscountAmount", money.apply(off), "SubTotalAmount", due));
            tables.put("tblItemsTotalAmount", row("subTotAmt", money.apply(price), "taxAmt", "0.00", "totAmt", due,
                    "discountAmt", money.apply(off)));
            List<Map<String, String>> card = only(rows("PayDetail", "UserId", a[0]),
                    "firstName", "lastName", "zipCode", "cardNumber", "cardExpDate", "cardType");
            tables.put("tblPayDetail", card.isEmpty() ? only(List.of(row()), "firstName", "lastName", "zipCode",
                    "cardNumber", "cardExpDate", "cardType").get(0) : card.get(0));
            return tables;
        };
        // A DataSet diffgram holding one row of each table, in DataContainer.
        Function<Map<String, Map<String, String>>, String> container = tables -> {
            StringBuilder xml = new StringBuilder(
                    "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DataContainer>");
            tables.forEach((name, fields) -> xml.append(element(name, fields)));
            return xml.append("</DataContainer></diffgr:diffgram>").toString();
        };
        methods.put("GetServiceCategoriesList", p -> {
            member(p.get("cid"));
            List<Map<String, String>> categories = new ArrayList<>();
            for (Map<String, String> category : table("ServiceCategory")) {
                categories.add(row("ItemCount", String.valueOf(rows("Package", "Category", category.get("Description")).size()),
                        "accessCode", p.get("accessCode"), "Id", category.get("Id"), "cid", p.get("cid"),
                        "Description", category.get("Description")));
            }
            return diffgram("Table", categories);
        });
        methods.put("GetPurchaseMemberlistByCat", p -> {
            List<Map<String, String>> packages = new ArrayList<>();
            for (Map<String, String> pkg : rows("Package", "Category", p.get("category"))) {
                packages.add(row("PackagePriceDisplay", "$" + pkg.get("Price"), "Description", pkg.get("Description"),
                        "Id", pkg.get("Id"), "SessionCountDisplay", pkg.get("SessionCount") + (pkg.get("SessionCount").equals("1") ? " session" : " sessions"),
                        "PackageLengthDisplay", pkg.get("Length"), "IdDisplay", pkg.get("IdDisplay"), "IsReadOnly", pkg.get("IsReadOnly")));
            }
            return diffgram("Table", packages);
        });
        methods.put("GetPurchaseDetail", p -> {
            table("Cart").removeAll(rows("Cart", "UserId", p.get("userID"), "ItemId", p.get("packageType")));
            return container.apply(purchase.apply(new String[] {p.get("userID"), p.get("packageType"), ""}));
        });
        methods.put("CheckInDiscountCode", p -> {
            String code = p.get("discountCode");
            if (percent.apply(code) == 0) {
                return container.apply(Map.of("tblPurchanseDetail", row("ErrorMessage", code.isEmpty()
                        ? "Please enter a discount code." : "The discount code " + code + " is not valid.")));
            }
            Map<String, Map<String, String>> tables = purchase.apply(new String[] {p.get("userID"), p.get("packageType"), code});
            table("Cart").removeAll(rows("Cart", "UserId", p.get("userID"), "ItemId", p.get("packageType")));
            table("Cart").add(row("UserId", p.get("userID"), "ItemId", p.get("packageType"), "Code", code));
            Map<String, String> detail = row("ErrorMessage", "NODATA");
            detail.putAll(tables.get("tblPurchanseDetail"));
            detail.put("discountCodetext", rows("DiscountCode", "Code", code).get(0).get("Text"));
            tables.put("tblPurchanseDetail", detail);
            return container.apply(tables);
        });
        methods.put("PurchaseServiceAgreementWitData", p -> diffgram("tblServiceAgreement",
                only(rows("Agreement", "ItemId", p.get("packageId")), "Description", "Filename", "PathFile", "TemplateName")));
        methods.put("GetProgramClassSeriesCategoryList", p -> diffgram("Table", table("SeriesCategory")));
        methods.put("GetProgramClassSeriesList", p -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> series : rows("ClassSeries", "Category", p.get("Category"))) {
                list.add(row("tempCatString", series.get("Category"), "itemId", series.get("SeriesId"), "Title", series.get("Title"),
                        "ClassSeriesLengthDisplay", rows("SeriesSchedule", "SeriesId", series.get("SeriesId")).size() + " classes",
                        "ClassSeriesCapacityDisplay", series.get("Registered") + " of " + series.get("Capacity") + " places taken",
                        "ClassSeriesPriceDisplay", "$" + series.get("Price")));
            }
            return diffgram("Table", list);
        });
        methods.put("GetProgramClassSeriesDetailByID", p -> {
            Map<String, String> series = rows("ClassSeries", "SeriesId", p.get("Id")).get(0);
            List<Map<String, String>> classes = rows("SeriesSchedule", "SeriesId", p.get("Id"));
            Function<Map<String, String>, String> when = c -> c.get("ScheduledDate") + " " + c.get("ScheduledDateTime");
            return diffgram("tblProgramClassSeriesDetail", "seriesId", series.get("SeriesId"), "title", series.get("Title"),
                    "description", series.get("Description"), "classType", series.get("ClassType"),
                    "serviceType", series.get("ServiceType"), "status", series.get("Status"), "capacity", series.get("Capacity"),
                    "registeredPackages", series.get("Registered"), "scheduledClasses", String.valueOf(classes.size()),
                    "firstScheduledClass", when.apply(classes.get(0)), "lastScheduledClass", when.apply(classes.get(classes.size() - 1)),
                    "memberPrice", "$" + series.get("Price"), "memberInitFee", "$0.00");
        });
        methods.put("GetProgramClassSeriesDetailScheduleByID", p -> diffgram("Table", only(rows("SeriesSchedule", "SeriesId", p.get("Id")),
                "ScheduledDate", "ScheduleDay", "ScheduledDateTime", "InstructorId", "Length", "SessionTypeDisplay", "statusLabel")));
        methods.put("PurchaseProgramClassAgreementWitData", p -> diffgram("tblServiceAgreement",
                only(rows("Agreement", "ItemId", p.get("seriesId")), "Description", "Filename", "PathFile")));
        methods.put("GetProgramClassSeriesCheckoutDetail", p -> {
            List<Map<String, String>> applied = rows("Cart", "UserId", p.get("userID"), "ItemId", p.get("Id"));
            Map<String, Map<String, String>> tables = purchase.apply(new String[] {p.get("userID"), p.get("Id"),
                    applied.isEmpty() ? "" : applied.get(0).get("Code")});
            tables.remove("tblPurchanseDetail");
            return container.apply(tables);
        });
        Function<Map<String, String>, String> pay = p -> {
            if (!approvePayments) {
                return diffgram("tblPayment", "IsError", "YES", "Error", "Payment declined.", "TransactionId", "",
                        "TransactionDate", "", "PaymentMethod", "", "TotalAmount", "");
            }
            if (rows("Package", "Id", p.get("packageType")).isEmpty() && rows("ClassSeries", "SeriesId", p.get("packageType")).isEmpty()) {
                return diffgram("tblPayment", "IsError", "YES", "Error", "Unknown package.", "TransactionId", "",
                        "TransactionDate", "", "PaymentMethod", "", "TotalAmount", "");
            }
            String total = purchase.apply(new String[] {p.get("UserId"), p.get("packageType"), p.get("discountCode")})
                    .get("tblItemsTotalAmount").get("totAmt");
            String number = p.get("cardNumber");
            String transaction = "TX" + (7001 + table("Purchase").size());
            table("Purchase").add(row("TransactionId", transaction, "UserId", p.get("UserId"), "ItemId", p.get("packageType"),
                    "DiscountCode", p.get("discountCode"), "TotalAmount", total));
            table("Cart").removeAll(rows("Cart", "UserId", p.get("UserId"), "ItemId", p.get("packageType")));
            return diffgram("tblPayment", "IsError", "NO", "Error", "", "TransactionId", transaction,
                    "TransactionDate", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy")),
                    "PaymentMethod", (p.get("cardType").isEmpty() ? "Card" : p.get("cardType")) + " ending " + number.substring(Math.max(0, number.length() - 4)),
                    "TotalAmount", "$" + total);
        };
        methods.put("ProcessPayment", pay);
        methods.put("ProcessClassSeriesPayment", pay);
        methods.put("CheckFiledsGuestRegister", p -> diffgram("Table", table("GuestField")));
        methods.put("GetCellPhoneProviderList", p -> diffgram("Table", table("CellProvider")));
        methods.put("GetMemberTypeList", p -> diffgram("Table", table("MemberType")));
        methods.put("insertGuestRegisterInfo", p -> {
            for (Map.Entry<String, String> field : table("GuestField").get(0).entrySet()) {
                if (field.getValue().equals("true") && p.getOrDefault(field.getKey(), "").isEmpty()) {
                    return diffgram("tblGuestRegister", "isDone", "NO", "errorMessage", "Please fill in " + field.getKey() + ".");
                }
            }
            if (!rows("Member", "Email", p.get("email")).isEmpty() || !rows("Guest", "email", p.get("email")).isEmpty()) {
                return diffgram("tblGuestRegister", "isDone", "NO", "errorMessage", "This email is already registered.");
            }
            table("Guest").add(new LinkedHashMap<>(p));
            return diffgram("tblGuestRegister", "isDone", "YES", "errorMessage", "Guest registered.");
        });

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
