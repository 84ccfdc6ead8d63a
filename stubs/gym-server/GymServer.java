/*
 * Stand-in for the gym's SOAP server (an ASMX service of the maker's that can't be had here).
 * A plain replacement so the app's own code can run: it dispatches on the SOAP body's method
 * element (trimmed; a method one service answers in its own way is keyed by its namespace too)
 * and answers in the DataSet diffgram shapes the app reads, from the tables in gym-data.txt beside
 * this file. Reads return the rows that match the request;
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
import java.util.function.BiFunction;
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
            // Every reply here is a bare diffgram. A .NET web method that returns a DataSet writes
            // an inline xs:schema ahead of the diffgram and gives each row diffgr:id and
            // msdata:rowOrder attributes; this stub sends neither.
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
        registerAccount();
        registerNotifications();
        registerCountries();
        registerSchedule();
        registerTraining();
        registerPurchase();
        registerBilling();
        registerMedia();
    }

    /** Home and account (J1-J6). */
    private void registerAccount() {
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
    }

    /** Notifications and referral (J7, J8). */
    private void registerNotifications() {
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
    }

    /** Countries and states, for the guest form (J17) and the card forms (J18). */
    private void registerCountries() {
        Function<Map<String, String>, List<Map<String, String>>> countries = p -> only(table("Country"), "Text", "Value");
        Function<Map<String, String>, List<Map<String, String>>> states = p -> only(rows("State", "Country", p.get("country")), "Text", "Value");
        methods.put("GetCountryList", p -> diffgram("Table", countries.apply(p)));
        methods.put("GetStateList", p -> diffgram("Table", states.apply(p)));
        // The guest form's (the registration service's) lists begin with a prompt row, which the form skips.
        String guest = "http://www.registration-service.example/";
        BiFunction<String, List<Map<String, String>>, String> prompted = (prompt, list) -> {
            List<Map<String, String>> withPrompt = new ArrayList<>(List.of(row("Text", prompt, "Value", "")));
            withPrompt.addAll(list);
            return diffgram("Table", withPrompt);
        };
        methods.put(guest + "GetCountryList", p -> prompted.apply("Select Country", countries.apply(p)));
        methods.put(guest + "GetStateList", p -> prompted.apply("Select State", states.apply(p)));
    }

    /** Buying a service, class series, guest registration and payment (J15-J17). */
    private void registerPurchase() {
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
            // No card on file: an empty table.
            tables.put("tblPayDetail", card.isEmpty() ? new LinkedHashMap<>() : card.get(0));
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
        methods.put("PurchaseProgramClassAgreementWitData", p -> {
            // A series without an agreement: a row whose PathFile is an empty string (typed, so it reads "").
            List<Map<String, String>> agreement = only(rows("Agreement", "ItemId", p.get("seriesId")), "Description", "Filename", "PathFile");
            return !agreement.isEmpty() ? diffgram("tblServiceAgreement", agreement) : diffgram("tblServiceAgreement", "Description", "", "Filename", "")
                    .replace("</tblServiceAgreement>", "<PathFile xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                            + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xsi:type=\"xsd:string\"/></tblServiceAgreement>");
        });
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
    }

    /** Billing info and pending payments (J18-J20). */
    private void registerBilling() {
        // Card and account numbers come encrypted as the app's utils/AES does it (AES-256-CBC, key =
        // SHA-256 of the app's password, the IV in front, Base64); they are kept masked.
        java.util.function.BiFunction<Boolean, String, String> aes = (encrypt, text) -> {
            try {
                javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest
                        .getInstance("SHA-256").digest("YOUR_AES_PASSWORD".getBytes(StandardCharsets.UTF_8)), "AES");
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                if (encrypt) {
                    byte[] iv = new byte[16];
                    new java.security.SecureRandom().nextBytes(iv);
                    cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(iv));
                    byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                    byte[] out = java.util.Arrays.copyOf(iv, 16 + sealed.length);
                    System.arraycopy(sealed, 0, out, 16, sealed.length);
                    return java.util.Base64.getEncoder().encodeToString(out);
                }
                byte[] in = java.util.Base64.getDecoder().decode(text);
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (java.security.GeneralSecurityException | RuntimeException e) {
                throw new IllegalArgumentException("not encrypted with the app's key: " + text);
            }
        };
        Function<String, String> mask = number -> "X".repeat(number.length() - 4) + number.substring(number.length() - 4);
        java.util.function.Supplier<String> today = () -> java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        Function<String, Map<String, String>> billing = userId -> {
            member(userId);
            return rows("BillingInfo", "UserId", userId).get(0);
        };
        methods.put("GetBillingInfo", p -> {
            Map<String, String> info = new LinkedHashMap<>(billing.apply(p.get("UserId")));
            info.remove("UserId");
            return diffgram("tblBillingInfo", List.of(info));
        });
        methods.put("GetCardTypeList", p -> diffgram("Table", table("CardType")));
        methods.put("GetAccountTypeList", p -> diffgram("Table", table("AccountType")));
        // A 16-digit number comes split in two; Data is the whole number, encrypted, for SaveCCInfo's Info5.
        methods.put("GetConsolidatedInfo", p -> {
            String number = aes.apply(false, p.get("info1")) + aes.apply(false, p.get("info2"));
            return number.matches("\\d{16}")
                    ? diffgram("tblConsolidatedInfo", "IsError", "No", "Data", aes.apply(true, number), "Error", "NODATA")
                    : diffgram("tblConsolidatedInfo", "IsError", "Yes", "Data", "", "Error", "Please enter a valid card number.");
        });
        // The primary card (suffix "") or the second one ("2"); an empty Info5 keeps the number on file.
        String[] cardFields = {"firstNameCC", "lastNameCC", "cardType", "addressCC", "address2CC", "cardNumber",
                "cityCC", "stateCC", "cardExpDate", "countryCC", "zipCodeCC", "ccLastUpdate"};
        java.util.function.BiFunction<Map<String, String>, String, String> saveCard = (p, n) -> {
            Map<String, String> info = billing.apply(p.get("UserId"));
            String number = p.get("Info5").isEmpty() ? "" : aes.apply(false, p.get("Info5"));
            String type = aes.apply(false, p.get("Info4"));
            List<Map<String, String>> types = new ArrayList<>(rows("CardType", "Value", type));
            types.addAll(rows("CardType", "DisplayText", type));
            String expiry = aes.apply(false, p.get("Info6"));
            String error = types.isEmpty() ? "Please select a card type."
                    : number.isEmpty() && "NODATA".equals(info.get("firstNameCC" + n)) ? "Please enter a card number."
                    : !number.isEmpty() && !number.matches("\\d{13,16}") ? "Please enter a valid card number."
                    : !expiry.matches("(0[1-9]|1[0-2])/\\d{4}") || java.time.YearMonth.parse(expiry,
                            java.time.format.DateTimeFormatter.ofPattern("MM/yyyy")).isBefore(java.time.YearMonth.now())
                            ? "Please enter a valid expiry date."
                    : rows("State", "Country", p.get("countryCC"), "Value", p.get("stateCC")).isEmpty() ? "Please select a country and a state."
                    : p.get("reasonText").isEmpty() ? "Please enter a reason." : null;
            if (error != null) {
                return diffgram("tbSaveCCInfo", "IsError", "YES", "Error", error);
            }
            String[] values = {aes.apply(false, p.get("Info1")), aes.apply(false, p.get("Info2")), types.get(0).get("DisplayText"),
                    p.get("addressCC"), p.get("address2CC"), number.isEmpty() ? info.get("cardNumber" + n) : mask.apply(number),
                    p.get("cityCC"), p.get("stateCC"), expiry, p.get("countryCC"), aes.apply(false, p.get("Info3")), today.get()};
            for (int i = 0; i < cardFields.length; i++) {
                info.put(cardFields[i] + n, values[i]);
            }
            return diffgram("tbSaveCCInfo", "IsError", "NO", "Error", "");
        };
        methods.put("SaveCCInfo", p -> saveCard.apply(p, ""));
        methods.put("SaveSecondaryCCInfo", p -> saveCard.apply(p, "2"));
        methods.put("SaveBankInfo", p -> {
            Map<String, String> info = billing.apply(p.get("UserId"));
            String number = p.get("bankAcctNum").isEmpty() ? "" : aes.apply(false, p.get("bankAcctNum"));
            List<Map<String, String>> types = new ArrayList<>(rows("AccountType", "Value", p.get("bankAcctType")));
            types.addAll(rows("AccountType", "Text", p.get("bankAcctType")));
            String error = types.isEmpty() ? "Please select an account type."
                    : !p.get("bankABACode").matches("\\d{9}") ? "Please enter a valid routing number."
                    : number.isEmpty() && "NODATA".equals(info.get("bankName")) ? "Please enter an account number."
                    : !number.isEmpty() && !number.matches("\\d{4,17}") ? "Please enter a valid account number." : null;
            if (error != null) {
                return diffgram("tbSaveBankInfo", "IsError", "YES", "Error", error);
            }
            for (String field : new String[] {"bankName", "bankABACode", "bankAcctName", "bankAcctFirstName", "bankAcctLastName"}) {
                info.put(field, p.get(field));
            }
            info.put("bankAcctType", types.get(0).get("Text"));
            info.put("bankAcctNum", number.isEmpty() ? info.get("bankAcctNum") : mask.apply(number));
            info.put("bankLastUpdate", today.get());
            return diffgram("tbSaveBankInfo", "IsError", "NO", "Error", "");
        });
        // Open balances: Kind "Service" or "Membership"; TotalAmount is the sum of that kind's balances.
        java.util.function.BiFunction<String, String, List<Map<String, String>>> balances = (userId, kind) -> {
            member(userId);
            List<Map<String, String>> open = only(rows("Balance", "UserId", userId, "Kind", kind), "ServiceType",
                    "PaymentFrequency", "PaymentDate", "DaysDelinquent", "AmountDue", "TrackingNumber");
            java.math.BigDecimal total = open.stream().map(b -> new java.math.BigDecimal(b.get("AmountDue")))
                    .reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add);
            open.forEach(b -> {
                b.put("TotalAmount", total.toPlainString());
                b.put("IsNServiceBalance", kind.equals("Membership") ? "YES" : "NO");
            });
            return open;
        };
        methods.put("GetBalancePayment", p -> diffgram("tblBalancePayment", balances.apply(p.get("UserId"), "Service")));
        methods.put("GetBalanceMembershipPayment", p -> diffgram("tblBalancePayment", balances.apply(p.get("UserId"), "Membership")));
        Function<List<String>, String> container = elements -> "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                + "<DataContainer>" + String.join("", elements) + "</DataContainer></diffgr:diffgram>";
        Function<String, String> purchaser = userId -> {
            Map<String, String> member = member(userId);
            Map<String, String> info = billing.apply(userId);
            return element("tblPurchaserDetail", row("firstNameLabel", member.get("FirstName"), "lastNameLabel", member.get("LastName"),
                    "addressLabel", info.get("addressCC"), "address2Label", info.get("address2CC"), "cityLabel", info.get("cityCC"),
                    "stateLabel", info.get("stateCC"), "zipCodeLabel", info.get("zipCodeCC"), "purchaserImage", "/photos/" + userId + ".png"));
        };
        // The primary card on file, to pay with.
        Function<String, String> payDetail = userId -> {
            Map<String, String> info = billing.apply(userId);
            return element("tblPayDetail", row("firstName", "NODATA".equals(info.get("firstNameCC")) ? "" : info.get("firstNameCC"),
                    "lastName", info.get("lastNameCC"), "zipCode", info.get("zipCodeCC"), "cardNumber", info.get("cardNumber"),
                    "cardExpDate", info.get("cardExpDate"), "cardType", info.get("cardType")));
        };
        // One balance (by TrackingNumber, else the member's balance of that kind) and the Amount to pay now.
        java.util.function.BiFunction<Map<String, String>, String, String> balanceDetail = (p, kind) -> {
            String userId = p.get("UserId");
            List<Map<String, String>> found = p.containsKey("TrackingNumber")
                    ? rows("Balance", "UserId", userId, "Kind", kind, "TrackingNumber", p.get("TrackingNumber"))
                    : rows("Balance", "UserId", userId, "Kind", kind);
            java.math.BigDecimal amount = p.get("Amount").matches("\\d+(\\.\\d{1,2})?") ? new java.math.BigDecimal(p.get("Amount")) : null;
            String error = found.isEmpty() ? "No open balance was found."
                    : amount == null || amount.signum() <= 0 ? "Please enter a valid amount."
                    : amount.compareTo(new java.math.BigDecimal(found.get(0).get("AmountDue"))) > 0 ? "The amount is more than the balance due."
                    : null;
            if (error != null) {
                return container.apply(List.of(element("tblPurchanseDetail", row("PackageId", "", "ErrorMessage", error))));
            }
            Map<String, String> b = found.get(0);
            String paid = amount.setScale(2).toPlainString();
            return container.apply(List.of(element("tblPurchanseDetail", row("PackageId", b.get("TrackingNumber"), "ErrorMessage", "NODATA")),
                    purchaser.apply(userId),
                    element("tblItemDetail", row("ImageURL", b.get("ImageURL"), "Id", b.get("TrackingNumber"), "Description",
                            b.get("ServiceType") + ": " + b.get("Description"), "Quantity", "1", "Cost", b.get("AmountDue"),
                            "DiscountAmount", "0.00", "SubTotalAmount", paid)),
                    // No discount on one balance: discountAmt empty, as pay-all answers it without a code.
                    element("tblItemsTotalAmount", row("subTotAmt", paid, "taxAmt", "0.00", "totAmt", paid, "discountAmt", "")),
                    payDetail.apply(userId)));
        };
        methods.put("GetBalancePaymentByTrackingNumber", p -> balanceDetail.apply(p, "Service"));
        methods.put("GetBalancePaymentDetailByID", p -> balanceDetail.apply(p, "Membership"));
        // Every open service balance, less the discount of a known code (discountAmt empty without one).
        methods.put("GetBalancePaymentAllByID", p -> {
            String userId = p.get("UserId");
            List<Map<String, String>> code = rows("DiscountCode", "Code", p.get("discountCode").toUpperCase());
            java.math.BigDecimal percent = new java.math.BigDecimal(code.isEmpty() ? "0" : code.get(0).get("Percent"));
            java.math.BigDecimal subTotal = java.math.BigDecimal.ZERO.setScale(2);
            java.math.BigDecimal off = subTotal;
            List<String> elements = new ArrayList<>();
            for (Map<String, String> b : rows("Balance", "UserId", userId, "Kind", "Service")) {
                java.math.BigDecimal due = new java.math.BigDecimal(b.get("AmountDue"));
                java.math.BigDecimal discount = due.multiply(percent).divide(new java.math.BigDecimal(100), 2, java.math.RoundingMode.HALF_UP);
                subTotal = subTotal.add(due);
                off = off.add(discount);
                elements.add(element("tblPurchanseDetail", row("Item", b.get("ServiceType"), "ImageURL", "{server}" + b.get("ImageURL"),
                        "PackageId", b.get("TrackingNumber"), "Description", b.get("Description"), "Quantity", "1", "Cost", b.get("AmountDue"),
                        "DiscountTotal", discount.toPlainString(), "AmountDueToday", due.subtract(discount).toPlainString())));
            }
            elements.add(element("tblItemsTotalAmount", row("subTotAmt", subTotal.toPlainString(), "taxAmt", "0.00",
                    "totAmt", subTotal.subtract(off).toPlainString(), "discountAmt", code.isEmpty() ? "" : off.toPlainString())));
            elements.add(purchaser.apply(userId));
            elements.add(payDetail.apply(userId));
            return container.apply(elements);
        });
        // A billing service: declined unless a test sets approvePayments. Approved, it takes the Amount
        // off the balance with that TrackingNumber, or without one (pay all) clears every service balance.
        methods.put("ProcessBalancePayment", p -> {
            String userId = p.get("UserId");
            String tracking = p.get("TrackingNumber");
            List<Map<String, String>> paid = tracking.isEmpty() ? rows("Balance", "UserId", userId, "Kind", "Service")
                    : rows("Balance", "UserId", userId, "TrackingNumber", tracking);
            String error = !approvePayments ? "Payment declined." : paid.isEmpty() ? "No open balance was found." : null;
            if (error != null) {
                return diffgram("tblPayment", "IsError", "YES", "Error", error, "TransactionId", "", "TransactionDate", "",
                        "PaymentMethod", "", "TotalAmount", "");
            }
            java.math.BigDecimal amount = new java.math.BigDecimal(p.get("Amount")).setScale(2, java.math.RoundingMode.HALF_UP);
            java.math.BigDecimal left = new java.math.BigDecimal(paid.get(0).get("AmountDue")).subtract(amount);
            if (tracking.isEmpty() || left.signum() <= 0) {
                table("Balance").removeAll(paid);
            } else {
                paid.get(0).put("AmountDue", left.toPlainString());
            }
            String id = "TX" + (9001 + table("BalancePayment").size());
            table("BalancePayment").add(row("UserId", userId, "TrackingNumber", tracking, "TransactionId", id,
                    "TransactionDate", today.get(), "Amount", amount.toPlainString()));
            String card = p.get("cardNumber");
            return diffgram("tblPayment", "IsError", "NO", "Error", "", "TransactionId", id, "TransactionDate", today.get(),
                    "PaymentMethod", p.get("cardType") + " ending " + card.substring(Math.max(0, card.length() - 4)),
                    "TotalAmount", amount.toPlainString());
        });
    }

    /** Videos, fitness assessment and contest (J21-J23). */
    private void registerMedia() {
        // A video filter left empty matches every video of the tile; text filters match a part, any case.
        java.util.function.BiPredicate<String, String> part = (value, filter) -> value.toLowerCase().contains(filter.toLowerCase());
        java.util.function.BiPredicate<String, String> same = (value, filter) -> filter.isEmpty() || value.equals(filter);
        methods.put("GetCategoryListforVideo", p -> diffgram("Table", table("VideoCategory")));
        methods.put("GetIntensitynDuration", p -> diffgram("Table", table("IntensityDuration"))
                .replace("DocumentElement>", "dsIntensityDuration>"));
        methods.put("GetVideoList", p -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> video : rows("Video", "VideoTileCategory", p.get("VideoTileCategory"))) {
                if ((p.get("category").equals("ALL") || same.test(video.get("Category"), p.get("category")))
                        && part.test(video.get("Title"), p.get("title")) && part.test(video.get("Author"), p.get("author"))
                        && same.test(video.get("ID"), p.get("videoId")) && same.test(video.get("Intensity"), p.get("Intensity"))
                        && same.test(video.get("Duration"), p.get("Duration"))) {
                    found.add(video);
                }
            }
            return diffgram("Table", only(found, "ID", "Title", "URL", "Thumbnail"));
        });
        methods.put("AddVideoActivity", p -> {
            member(p.get("UserId"));
            if (rows("Video", "ID", p.get("VideoID")).isEmpty()) {
                return diffgram("dtAddVideoActivitytransaction", List.of());
            }
            table("VideoActivity").add(new LinkedHashMap<>(p));
            return diffgram("dtAddVideoActivitytransaction", "VideoID", p.get("VideoID"), "Message", "Video activity added.");
        });
        methods.put("GetMemberAssesmentGraphDropDownList", p -> diffgram("Table",
                only(rows("AssessmentGroup", "UserId", p.get("uid")), "Text", "Value")));
        methods.put("GetMemberAssesmentGraphList", p -> {
            // Not a diffgram: a graph a child, each with its MainText and DetailGraph points. With
            // no groupID, the member's first group (the drop-down's first entry) is answered.
            List<Map<String, String>> groups = rows("AssessmentGroup", "UserId", p.get("uid"));
            String group = p.get("groupID").isEmpty() && !groups.isEmpty() ? groups.get(0).get("Value") : p.get("groupID");
            StringBuilder xml = new StringBuilder();
            for (Map<String, String> graph : rows("AssessmentGraph", "UserId", p.get("uid"), "GroupID", group)) {
                xml.append("<Graph><MainText>").append(escape(graph.get("MainText"))).append("</MainText><DetailGraph>");
                for (Map<String, String> point : only(rows("AssessmentPoint", "GraphId", graph.get("GraphId")), "XValue", "YValue")) {
                    xml.append(element("Point", point));
                }
                xml.append("</DetailGraph></Graph>");
            }
            return xml.toString();
        });
        methods.put("GetMemberAssesmentImageList", p -> diffgram("Table",
                only(rows("AssessmentImage", "UserId", p.get("requestedUid")), "EsDate", "Image")));
        // A contest's leaderboard: its results fastest first (TimeTaken as hh:mm:ss), RowNo from 1.
        Function<String, List<Map<String, String>>> leaderboard = contest -> {
            List<Map<String, String>> results = new ArrayList<>(rows("ContestResult", "ContestType", contest));
            results.sort(java.util.Comparator.comparing(result -> result.get("TimeTaken")));
            List<Map<String, String>> board = new ArrayList<>();
            for (Map<String, String> result : results) {
                Map<String, String> row = row("RowNo", String.valueOf(board.size() + 1));
                row.putAll(result);
                board.add(row);
            }
            return board;
        };
        methods.put("GetContestList", p -> {
            member(p.get("UserId"));
            return diffgram("Table", table("Contest"));
        });
        methods.put("GetContestLeaderboard", p -> diffgram("Table",
                only(leaderboard.apply(p.get("ContestType")), "RowNo", "UserName", "ActivityDistance", "TimeTaken")));
        methods.put("GetMemberContestRank", p -> {
            List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> row : leaderboard.apply(p.get("ContestType"))) {
                if (row.get("UserId").equals(p.get("UserId"))) {
                    mine.add(row("ContestType", row.get("ContestType"), "UserRank", row.get("RowNo"), "UserTime", row.get("TimeTaken")));
                }
            }
            return diffgram("Table", mine);
        });
    }

    /** My schedule, classes and check-ins (J9-J11). */
    private void registerSchedule() {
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
    }

    /** Personal training, station matrix and trainer availability (J12-J14). */
    private void registerTraining() {
        // Dates in these tables are day offsets from today (1 is tomorrow), kept as MM/dd/yyyy, the
        // form the app sends, so that the data fits whatever day the server starts.
        java.time.format.DateTimeFormatter mdy = java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy");
        java.time.LocalDate today = java.time.LocalDate.now();
        for (String name : List.of("PTAppointment", "StationBooking", "Availability")) {
            table(name).forEach(r -> r.put("Date", today.plusDays(Integer.parseInt(r.get("Date"))).format(mdy)));
        }
        // "03/16/2026" or "03/16/2026 09:00:00" -> the day; an unreadable date is a bad request.
        Function<String, java.time.LocalDate> day = text -> java.time.LocalDate.parse(text.trim().split(" ")[0], mdy);

        // Personal training: a trainer's hours every day; LinkData RESERVE NOW, Reserved (another
        // member's), CANCEL APPT NOW (the member's own, CancelText telling the booking) or NODATA.
        methods.put("MemberSchedulePTDropdownList", p -> {
            member(p.get("UserId"));
            return diffgram("Table", only(table("PTTrainer"), "TrainerId", "DisplayName"));
        });
        methods.put("MemberSchedulePT2", p -> {
            member(p.get("UserId"));
            String date = day.apply(p.get("Date")).format(mdy);
            boolean past = day.apply(date).isBefore(today);
            List<Map<String, String>> slots = new ArrayList<>();
            for (Map<String, String> hour : rows("PTHour", "TrainerId", p.get("TrainerID"))) {
                String time = hour.get("DateT");
                List<Map<String, String>> booked = rows("PTAppointment", "TrainerId", hour.get("TrainerId"), "Date", date, "DateT", time);
                String link = "RESERVE NOW";
                String cancel = "NODATA";
                if (past) {
                    link = "NODATA";
                } else if (!hour.get("Closed").isEmpty()) {
                    link = "NODATA";
                    cancel = hour.get("Closed");
                } else if (!booked.isEmpty() && booked.get(0).get("UserId").equals(p.get("UserId"))) {
                    Map<String, String> b = booked.get(0);
                    link = "CANCEL APPT NOW";
                    cancel = rows("PTPackage", "ServicePackageValue", b.get("Package")).get(0).get("ServicePackageText") + ", "
                            + rows("PTLength", "TrainerId", b.get("TrainerId"), "ServicePackageValue", b.get("Length")).get(0).get("ServicePackageText") + ", "
                            + rows("PTSessionType", "TrainerId", b.get("TrainerId"), "ServicePackageValue", b.get("SessionType")).get(0).get("ServicePackageText")
                            + (b.get("Notes").isEmpty() ? "" : " (" + b.get("Notes") + ")");
                } else if (!booked.isEmpty()) {
                    link = "Reserved";
                }
                slots.add(row("DateT", time, "LinkData", link, "TrainerId", hour.get("TrainerId"),
                        "Time", date + " " + time.substring(0, 2) + ":" + time.substring(2) + ":00", "CancelText", cancel));
            }
            return diffgram("Table", slots);
        });
        // One personal training session a day: the check the slot list runs before a reservation.
        // Date is the slot's "MM/dd/yyyy HH:mm:ss"; other callers' dates meet no PT booking.
        // Classes ask it too (J10): a slot that isn't a trainer's is answered by the classes' rule.
        Function<Map<String, String>, String> classValidation = methods.get("ValidateJoinMailMemberAddSchedule");
        methods.put("ValidateJoinMailMemberAddSchedule", p -> {
            if (rows("PTTrainer", "TrainerId", p.get("InstructorId")).isEmpty()) {
                return classValidation.apply(p);
            }
            if (!member(p.get("UserId")).get("AccessCode").equals(p.get("AccessCode"))) {
                return diffgram("tblValidateAddSchedule", "errorMessage", "Your session has expired. Please sign in again.", "isDone", "false");
            }
            if (!rows("PTAppointment", "UserId", p.get("UserId"), "Date", p.get("Date").split(" ")[0]).isEmpty()) {
                return diffgram("tblValidateAddSchedule", "errorMessage", "You already have a personal training session on this day.", "isDone", "false");
            }
            return diffgram("tblValidateAddSchedule", "errorMessage", "", "isDone", "true");
        });
        // The member's packages with the trainer (by access code), then the trainer's lengths and
        // session types for one of those packages (trackingNumber); a choice with a Package is that
        // package's only.
        methods.put("GetServicePackageForSchdulePT", p -> diffgram("Table", only(rows("PTPackage",
                "AccessCode", p.get("requestedAccessCode"), "TrainerId", p.get("passTid")), "ServicePackageText", "ServicePackageValue")));
        Function<String, Function<Map<String, String>, String>> trainerChoices = name -> p -> {
            boolean known = !rows("PTPackage", "TrainerId", p.get("passTid"), "ServicePackageValue", p.get("trackingNumber")).isEmpty();
            List<Map<String, String>> choices = known ? rows(name, "TrainerId", p.get("passTid")) : new ArrayList<>();
            choices.removeIf(c -> !c.getOrDefault("Package", "").isEmpty() && !c.get("Package").equals(p.get("trackingNumber")));
            return diffgram("Table", only(choices, "ServicePackageText", "ServicePackageValue"));
        };
        methods.put("GetTimeLengthForSchdulePT", trainerChoices.apply("PTLength"));
        methods.put("GetSessionTypeForSchdulePT", trainerChoices.apply("PTSessionType"));
        methods.put("Addapointment", p -> {
            Map<String, String> member = member(p.get("UserId"));
            String tid = p.get("requestedTid");
            String date = day.apply(p.get("requestedDate")).format(mdy);
            String error = "";
            if (day.apply(date).isBefore(today) || rows("PTHour", "TrainerId", tid, "DateT", p.get("requestedTime"), "Closed", "").isEmpty()) {
                error = "This time can't be booked.";
            } else if (!rows("PTAppointment", "TrainerId", tid, "Date", date, "DateT", p.get("requestedTime")).isEmpty()) {
                error = "This time is already reserved.";
            } else if (rows("PTPackage", "AccessCode", member.get("AccessCode"), "TrainerId", tid, "ServicePackageValue", p.get("servicePackage")).isEmpty()
                    || rows("PTLength", "TrainerId", tid, "ServicePackageValue", p.get("scheduleLength")).isEmpty()
                    || rows("PTSessionType", "TrainerId", tid, "ServicePackageValue", p.get("sessionTypes")).isEmpty()) {
                error = "Please choose a service package, length and session type.";
            }
            if (error.isEmpty()) {
                table("PTAppointment").add(row("UserId", p.get("UserId"), "TrainerId", tid, "Date", date, "DateT", p.get("requestedTime"),
                        "Package", p.get("servicePackage"), "Length", p.get("scheduleLength"), "SessionType", p.get("sessionTypes"), "Notes", p.get("notes")));
            }
            return diffgram("tblAddApointment", "DisplayError", error.isEmpty() ? "Appointment added." : error);
        });
        methods.put("CancelAppointment", p -> {
            List<Map<String, String>> booked = rows("PTAppointment", "UserId", p.get("UserId"), "TrainerId", p.get("requestedTid"),
                    "Date", day.apply(p.get("requestedDate")).format(mdy), "DateT", p.get("requestedTime"));
            table("PTAppointment").removeAll(booked);
            return booked.isEmpty() ? diffgram("tblGuestRegister", "errorMessage", "No appointment found at this time.", "isDone", "No")
                    : diffgram("tblGuestRegister", "errorMessage", "Appointment cancelled.", "isDone", "Yes");
        });

        // Station matrix: the lists start with the prompts the screen checks for; a station's slots
        // read Action Register (free), Full (another member's) or Unregister (the member's own).
        methods.put("GetStationCategoryList", p -> {
            member(p.get("UserId"));
            return diffgram("Table", table("StationCategory"));
        });
        methods.put("GetStationList", p -> {
            member(p.get("UserId"));
            return diffgram("Table", only(table("Station"), "DisplayText", "Value"));
        });
        methods.put("GetStationMatrixData", p -> {
            member(p.get("UserId"));
            List<Map<String, String>> slots = new ArrayList<>();
            if (!rows("Station", "Category", p.get("category"), "Value", p.get("stations")).isEmpty()) {
                String date = day.apply(p.get("scheduleDateCalendar")).format(mdy);
                for (Map<String, String> slot : rows("StationSlot", "Station", p.get("stations"))) {
                    List<Map<String, String>> booked = rows("StationBooking", "ClassName", slot.get("ClassName"), "Date", date, "Time", slot.get("Time"));
                    String action = booked.isEmpty() ? "Register" : booked.get(0).get("UserId").equals(p.get("UserId")) ? "Unregister" : "Full";
                    slots.add(row("Length", slot.get("Length"), "Action", action, "ClassName", slot.get("ClassName"), "Tid", slot.get("Tid"),
                            "ScheduleDateTime", date + " " + slot.get("Time").substring(0, 2) + ":" + slot.get("Time").substring(2),
                            "Time", slot.get("Time"), "TrackingNum", booked.isEmpty() ? "0" : booked.get(0).get("Package")));
                }
            }
            return diffgram("Table", slots);
        });
        // Why a station slot can't be booked by the member, or "" when it can.
        java.util.function.BiFunction<Map<String, String>, Map<String, String>, String> refusal = (p, q) -> {
            List<Map<String, String>> slot = rows("StationSlot", "ClassName", q.get("class"), "Tid", q.get("tid"), "Time", q.get("time"));
            String date = day.apply(q.get("date")).format(mdy);
            if (slot.isEmpty() || day.apply(date).isBefore(today)) {
                return "This time can't be booked.";
            }
            if (!rows("StationBooking", "ClassName", q.get("class"), "Date", date, "Time", q.get("time")).isEmpty()) {
                return "This station is already booked at that time.";
            }
            String category = rows("Station", "Value", slot.get(0).get("Station")).get(0).get("Category");
            return rows("StationPackage", "UserId", p.get("UserId"), "Category", category).isEmpty()
                    ? "You have no package for " + category + " stations." : "";
        };
        methods.put("GetStationMatrixAppointmentDetails", p -> {
            String error = refusal.apply(p, row("class", p.get("requestedClassId"), "tid", p.get("requestedTid"),
                    "date", p.get("scheduleDate"), "time", p.get("scheduleTime")));
            return diffgram("tblStationAppointment", "IsError", error.isEmpty() ? "NO" : "YES", "className", p.get("requestedClassId"),
                    "scheduleDate", p.get("scheduleDate"), "scheduleTime", p.get("scheduleTime"),
                    "purchaseNowButton", String.valueOf(error.startsWith("You have no package")), "TrackingNumber", "0", "Error", error);
        });
        methods.put("GetStationMatrixServicePackages", p -> {
            List<Map<String, String>> slot = rows("StationSlot", "ClassName", p.get("requestedClassId"), "Tid", p.get("requestedTid"));
            String category = slot.isEmpty() ? "" : rows("Station", "Value", slot.get(0).get("Station")).get(0).get("Category");
            return diffgram("Table", only(rows("StationPackage", "UserId", p.get("UserId"), "Category", category), "Text", "Value"));
        });
        methods.put("GetStationMatrixSessionTypes", p -> diffgram("Table", only(rows("StationSessionType", "Package", p.get("TrackingNumber")), "Text", "Value")));
        methods.put("AddStationMatrixAppointment", p -> {
            String error = refusal.apply(p, row("class", p.get("requestedClassId"), "tid", p.get("requestedTid"),
                    "date", p.get("requestedDate"), "time", p.get("requestedTime")));
            if (error.isEmpty() && (rows("StationPackage", "UserId", p.get("UserId"), "Value", p.get("servicePackages")).isEmpty()
                    || rows("StationSessionType", "Package", p.get("servicePackages"), "Value", p.get("sessionTypes")).isEmpty())) {
                error = "Please choose a service package and a session type.";
            }
            if (error.isEmpty()) {
                table("StationBooking").add(row("UserId", p.get("UserId"), "ClassName", p.get("requestedClassId"),
                        "Date", day.apply(p.get("requestedDate")).format(mdy), "Time", p.get("requestedTime"),
                        "Package", p.get("servicePackages"), "SessionType", p.get("sessionTypes"), "Notes", p.get("notes")));
            }
            return diffgram("tblStationAppointment", "IsError", error.isEmpty() ? "NO" : "YES", "Error", error);
        });
        methods.put("StationMatrixUnregisterMember", p -> {
            List<Map<String, String>> booked = rows("StationBooking", "UserId", p.get("userID"), "ClassName", p.get("classId"),
                    "Date", day.apply(p.get("schedDate")).format(mdy), "Time", p.get("schedTime"));
            table("StationBooking").removeAll(booked);
            return booked.isEmpty() ? diffgram("tblUnregisterMember", "IsDone", "NO", "Error", "You are not registered for this time.")
                    : diffgram("tblUnregisterMember", "IsDone", "YES", "Error", "");
        });

        // Trainer availability (the trainer service): the signed-in user's own dates. Qry 1 all,
        // 2 today, 3 this month, 4 next month, 5 from today on; SHOW_CUSTOM compares with SDate by
        // Opt 1 =, 2 <, 3 >, 4 <=, 5 >=, 6 from SDate to SDate2.
        methods.put("ViewAvailability", p -> {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> entry : rows("Availability", "TrainerId", p.get("UserId"))) {
                java.time.LocalDate d = day.apply(entry.get("Date"));
                boolean match;
                switch (p.get("Qry")) {
                    case "1": match = true; break;
                    case "2": match = d.equals(today); break;
                    case "3": match = d.withDayOfMonth(1).equals(today.withDayOfMonth(1)); break;
                    case "4": match = d.withDayOfMonth(1).equals(today.withDayOfMonth(1).plusMonths(1)); break;
                    case "5": match = !d.isBefore(today); break;
                    case "SHOW_CUSTOM": {
                        int c = d.compareTo(day.apply(p.get("SDate")));
                        switch (p.get("Opt")) {
                            case "1": match = c == 0; break;
                            case "2": match = c < 0; break;
                            case "3": match = c > 0; break;
                            case "4": match = c <= 0; break;
                            case "5": match = c >= 0; break;
                            case "6": match = c >= 0 && !d.isAfter(day.apply(p.get("SDate2"))); break;
                            default: throw new IllegalArgumentException("unknown Opt " + p.get("Opt"));
                        }
                        break;
                    }
                    default: throw new IllegalArgumentException("unknown Qry " + p.get("Qry"));
                }
                if (match) {
                    found.add(row("Date", entry.get("Date"), "Day", d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US),
                            "TrainerId", entry.get("TrainerId"), "Availability", entry.get("Availability"), "Notes", entry.get("Notes")));
                }
            }
            found.sort((a, b) -> day.apply(a.get("Date")).compareTo(day.apply(b.get("Date"))));
            return diffgram("Table", found);
        });
        methods.put("RemoveAvailabilityByViewAvailability", p -> {
            List<Map<String, String>> entries = "single".equals(p.get("Action"))
                    ? rows("Availability", "TrainerId", p.get("TrainerId"), "Date", day.apply(p.get("Date")).format(mdy)) : new ArrayList<>();
            table("Availability").removeAll(entries);
            return diffgram("tblRemoveAvailabilityByViewAvailability", "Message", entries.isEmpty()
                    ? "No availability found on " + p.get("Date") + "." : "Removed availability on " + p.get("Date") + ".");
        });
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
                // The method is picked only by the body's first element, keyed by its namespace
                // first. The SOAPAction header is never read here, unlike an ASMX service, which
                // routes on that header by default.
                Function<Map<String, String>, String> answer = methods.getOrDefault(call.getNamespaceURI() + method, methods.get(method));
                if (answer == null) {
                    send(exchange, 500, "text/xml; charset=utf-8", fault("Unknown method " + method));
                    return;
                }
                String result;
                synchronized (this) {
                    result = answer.apply(params);
                }
                // The response element is always written in the tempuri.org namespace, even for a
                // call that was matched by another namespace. An ASMX service writes its response
                // in its own service namespace.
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
