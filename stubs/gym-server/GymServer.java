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

        // Billing info and pending payments (J18-J20)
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
                    element("tblItemsTotalAmount", row("subTotAmt", paid, "taxAmt", "0.00", "totAmt", paid, "discountAmt", "0.00")),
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
