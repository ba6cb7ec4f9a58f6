package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Description : Stand-in of the app's web service, to run and test the app here. Answers every
 * method of webservice.WebService (an HTTP POST of a form to "address/MethodName") from the data
 * file (default stubs/service/data.txt) and from state kept in memory (OTPs, devices bound to
 * accounts by sign-up, FCM tokens, deleted alerts); prints the forms it receives. Also serves the
 * report and alert pages the menu points at, and the file of the latest version.
 * Run: java stubs/service/WebServiceStub.java [port] [dataFile] (port 0 = a free port).
 */
public class WebServiceStub {

    /** An account of the data file. */
    static class Account {
        String email; LocalDate end; Set<String> countries = new LinkedHashSet<>(); String defaultCountry;
        boolean expired() { return LocalDate.now().isAfter(end); }
    }

    /** An OTP issued to a device for an account's e-mail. */
    static class Otp {
        String code, uuid; long expires;
    }

    private final HttpServer server;
    private final String address;
    private final Map<String, String> messages = new LinkedHashMap<>(), errors = new HashMap<>(), shares = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<String[]> countries = new ArrayList<>(), alerts = new ArrayList<>(), breakthroughs = new ArrayList<>();
    private final Map<String, String[]> certificates = new LinkedHashMap<>();
    private final Map<String, List<String[]>> certificateDetails = new HashMap<>();
    private final Map<String, String> flags = new HashMap<>();
    private String menu = "", versionFile = "", breakthroughHeader = "";
    private int latestVersion, otpValidity = 900;
    /** State: OTPs by e-mail, device uuid to the e-mail it signed up with, FCM tokens, deleted alert ids. */
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>(), tokens = new HashMap<>();
    private final Set<String> deletedAlerts = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    private WebServiceStub(int port, String dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        load(dataFile == null ? "stubs/service/data.txt" : dataFile);
        on("GetMessagesWeb", this::getMessagesWeb);
        on("CheckForUpdate", this::checkForUpdate);
        on("SubmitLog", f -> "true");
        on("GetMenu", f -> menu);
        on("GetCountryDetails", this::getCountryDetails);
        on("SendMessageDataWithInfo", this::sendMessageDataWithInfo);
        on("AppShareText", f -> shares.getOrDefault(f.get("flag"), ""));
        on("GetBreakThrough", this::getBreakThrough);
        on("GetQRCodeDetail", this::getQRCodeDetail);
        on("GetNotifications", this::getNotifications);
        on("DeleteNotification", this::deleteNotification);
        on("ValidateEmailAndroid", f -> otpRequest(f, false));
        on("SubmitUserDetail", this::submitUserDetail);
        on("ResendOTP", f -> otpRequest(f, true));
        on("ContactSales", this::formWithEmail);
        on("SubmitCustomUserDetailAndroid", this::formWithEmail);
        on("SendFeedback", this::sendFeedback);
        on("RegisterUserToken", this::registerUserToken);
        page("/report", this::reportPage);
        page("/alerts", this::alertsPage);
        // The body is one line of text naming latestVersion, not an Android package archive, even
        // though the Content-Type announces one.
        server.createContext("/download/", ex -> send(ex, 200, "application/vnd.android.package-archive",
                ("stand-in package of version " + latestVersion).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port) with the data file (null = the default one). */
    public static WebServiceStub start(int port, String dataFile) {
        try {
            return new WebServiceStub(port, dataFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** "http://127.0.0.1:port", the value for Constant.webServiceAddress. */
    public String address() { return address; }

    public void stop() { server.stop(0); }

    /** The last OTP issued for the e-mail (the real service e-mails it), or null. */
    public synchronized String otpFor(String email) {
        Otp otp = otps.get(email == null ? "" : email.trim().toLowerCase());
        return otp == null ? null : otp.code;
    }

    public static void main(String[] args) {
        WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : null);
        System.out.println("Web service stand-in at " + stub.address());
    }

    // ---- data file ----

    private void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.replace("{address}", address).split("\\|", -1);
            String rest = line.substring(line.indexOf('|') + 1).replace("{address}", address);
            switch (p[0]) {
                case "version": latestVersion = Integer.parseInt(p[1]); versionFile = p[2]; break;
                case "otp_validity": otpValidity = Integer.parseInt(p[1]); break;
                case "menu": menu = rest; break;
                case "msg": messages.put(p[1], p[2]); break;
                case "error": errors.put(p[1], p[2]); break;
                case "share": shares.put(p[1], p[2]); break;
                case "breakthrough_header": breakthroughHeader = p[1]; break;
                case "breakthrough": breakthroughs.add(p); break;
                case "alert": alerts.add(p); break;
                case "qr": certificates.put(p[1], p); break;
                case "qrdetail": certificateDetails.computeIfAbsent(p[1], k -> new ArrayList<>()).add(p); break;
                case "country":
                    countries.add(p);
                    flags.put(p[1], Base64.getEncoder().encodeToString(png(Integer.parseInt(p[3], 16))));
                    break;
                case "account":
                    Account a = new Account();
                    a.email = p[1].toLowerCase();
                    a.end = LocalDate.parse(p[2]);
                    a.countries.addAll(Arrays.asList(p[3].split(",")));
                    a.defaultCountry = p[4];
                    accounts.put(a.email, a);
                    break;
                default: throw new IOException("Unknown record in " + file + ": " + line);
            }
        }
    }

    /** A small plain flag: a 48x32 PNG of one colour, written by hand (signature, IHDR, IDAT, IEND). */
    private static byte[] png(int rgb) throws IOException {
        int w = 48, h = 32;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(d, "IDAT", idat.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- methods ----

    private String getMessagesWeb(Map<String, String> f) {
        Account a = accounts.get(f.getOrDefault("email", "").trim().toLowerCase());
        List<Object> kv = new ArrayList<>();
        if (a != null && a.expired()) {
            kv.addAll(List.of("IsSuccess", "3", "ErrorMessage", ended()));
        } else {
            kv.addAll(List.of("IsSuccess", "1"));
        }
        messages.forEach((k, v) -> { kv.add(k); kv.add(v); });
        return obj(kv.toArray());
    }

    private String checkForUpdate(Map<String, String> f) {
        String registered = accountOf(f.get("uuid")) != null ? "Y" : "N";
        int version = intOf(f.get("versionCode"), -1);
        if (version < 0) return obj("IsSuccess", "0", "ErrorMessage", error("missing_field", "field", "versionCode"), "RegisteredUser", registered);
        return obj("IsSuccess", "1", "IsNew", version < latestVersion ? "1" : "0",
                "FilePath", version < latestVersion ? versionFile : "", "RegisteredUser", registered);
    }

    private String getCountryDetails(Map<String, String> f) {
        Account a = accountOf(f.get("uuid"));
        if (a != null && a.expired()) return refuse("3", ended());
        List<String> list = new ArrayList<>();
        for (String[] c : countries) {
            list.add(obj("CountryID", num(c[1]), "ShortCountryName", c[2], "Image", flags.get(c[1]),
                    "Flag", a != null && a.countries.contains(c[1]) ? 1 : 0, "DefaultCountry", a != null && c[1].equals(a.defaultCountry) ? 1 : 0));
        }
        return obj("IsSuccess", "1", "CountryList", new Raw("[" + String.join(",", list) + "]"));
    }

    private String sendMessageDataWithInfo(Map<String, String> f) {
        String to = f.getOrDefault("to", "").trim();
        if (missing(f, "uuid", "fromName", "fromEmail", "to") != null || !validEmail(f.get("fromEmail"))) return "false";
        for (String one : to.split(",")) {
            if (!one.isBlank() && !validEmail(one)) return "false";
        }
        return to.replace(",", "").isBlank() ? "false" : "true";
    }

    private String getBreakThrough(Map<String, String> f) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(f.getOrDefault("fromDate", "").trim().substring(0, 10));
            to = LocalDate.parse(f.getOrDefault("toDate", "").trim().substring(0, 10));
        } catch (RuntimeException e) {
            return "NoData";
        }
        StringBuilder rows = new StringBuilder(breakthroughHeader);
        int n = 0, spots = 0;
        for (String[] b : breakthroughs) {
            LocalDate day = LocalDate.parse(b[2]);
            if (b[1].equals(f.getOrDefault("countryId", "").trim()) && !day.isBefore(from) && !day.isAfter(to)) {
                rows.append('|').append(++n).append('^').append(b[3]).append('^').append(b[4]).append('^').append(b[2]).append('^').append(b[5]);
                spots += Integer.parseInt(b[5]);
            }
        }
        return n == 0 ? "NoData" : rows.append("|^Total^^^").append(spots).toString();
    }

    private String getQRCodeDetail(Map<String, String> f) {
        String missing = missing(f, "qrCode");
        if (missing != null) return refuse("0", missing);
        String code = f.get("qrCode").trim();
        String[] c = certificates.get(code);
        if (c == null) return refuse("0", error("unknown_qr", "code", code));
        List<String> details = new ArrayList<>();
        for (String[] d : certificateDetails.getOrDefault(code, List.of())) details.add(obj("Label", d[2], "Value", d[3]));
        return obj("IsSuccess", "1", "CertificateNo", new Raw(obj("Label", c[2], "Value", c[3])),
                "Details", new Raw("[" + String.join(",", details) + "]"));
    }

    private String getNotifications(Map<String, String> f) {
        Account a = accountOf(f.get("uuid"));
        if (a == null) return refuse("0", error("not_registered"));
        if (a.expired()) return refuse("3", ended());
        int start = intOf(f.get("start"), 0), count = intOf(f.get("count"), 30);
        List<String> list = new ArrayList<>();
        for (String[] al : alerts) {
            if (al[2].equalsIgnoreCase(a.email) && !deletedAlerts.contains(al[1])) {
                list.add(obj("ID", num(al[1]), "AlertType", num(al[3]), "SendDate", al[4], "Header", al[5], "Text", al[6]));
            }
        }
        list = list.subList(Math.min(start, list.size()), Math.min(start + Math.max(count, 0), list.size()));
        return obj("IsSuccess", "1", "OLDAlerts", new Raw("[" + String.join(",", list) + "]"));
    }

    private String deleteNotification(Map<String, String> f) {
        Account a = accountOf(f.get("uuid"));
        String id = f.getOrDefault("alertId", "").trim();
        if (a == null || deletedAlerts.contains(id)) return "false";
        for (String[] al : alerts) {
            if (al[1].equals(id) && al[2].equalsIgnoreCase(a.email)) {
                deletedAlerts.add(id);
                return "true";
            }
        }
        return "false";
    }

    /** ValidateEmailAndroid, or ResendOTP (which keeps a still valid OTP it is sent back). */
    private String otpRequest(Map<String, String> f, boolean resend) {
        String refused = accountCheck(f);
        if (refused != null) return refused;
        String uuid = f.get("uuid").trim(), email = f.get("email").trim().toLowerCase();
        Otp otp = otps.get(email);
        boolean valid = otp != null && otp.uuid.equals(uuid) && otp.expires > System.currentTimeMillis();
        if (resend) {
            if (otp == null || !otp.uuid.equals(uuid)) return refuse("0", error("no_otp", "email", email));
        } else {
            String bound = deviceOf(email);
            if (bound != null && !bound.equals(uuid) && !"1".equals(f.getOrDefault("logedInState", "").trim())) {
                return obj("IsSuccess", "2", "ErrorMessage", messages.getOrDefault("msg_older_device", ""));
            }
        }
        if (!(resend && valid && otp.code.equals(f.getOrDefault("otp", "").trim()))) {
            otp = new Otp();
            otp.code = String.valueOf(100000 + random.nextInt(900000));
            otp.uuid = uuid;
        }
        otp.expires = System.currentTimeMillis() + otpValidity * 1000L;
        otps.put(email, otp);
        System.out.println("[stand-in] OTP for " + email + " (device " + uuid + "): " + otp.code);
        return obj("IsSuccess", "1", "OTP", otp.code, "Validity", otpValidity);
    }

    private String submitUserDetail(Map<String, String> f) {
        String refused = accountCheck(f);
        if (refused != null) return refused;
        String uuid = f.get("uuid").trim(), email = f.get("email").trim().toLowerCase();
        Otp otp = otps.get(email);
        if (otp == null || !otp.uuid.equals(uuid) || otp.expires < System.currentTimeMillis()) {
            return refuse("0", error("no_otp", "email", email));
        }
        otps.remove(email);
        devices.values().removeIf(email::equals);
        devices.put(uuid, email);
        if (!f.getOrDefault("fcmToken", "").isBlank()) tokens.put(uuid, f.get("fcmToken").trim());
        return obj("IsSuccess", "1");
    }

    private String formWithEmail(Map<String, String> f) {
        String missing = missing(f, "uuid", "name", "email");
        if (missing != null) return refuse("0", missing);
        if (!validEmail(f.get("email"))) return refuse("0", error("invalid_email", "email", f.get("email")));
        return obj("IsSuccess", "1");
    }

    private String sendFeedback(Map<String, String> f) {
        return missing(f, "uuid", "message", "name", "email") == null && validEmail(f.get("email")) ? "true" : "false";
    }

    private String registerUserToken(Map<String, String> f) {
        if (missing(f, "uuid", "token") != null) return "false";
        tokens.put(f.get("uuid").trim(), f.get("token").trim());
        return "true";
    }

    // ---- pages the menu points at ----

    private String reportPage(Map<String, String> q) {
        Account a = accountOf(q.get("UUID"));
        String country = "";
        for (String[] c : countries) if (c[1].equals(q.get("CountryID"))) country = c[2];
        String body = a == null ? error("not_registered")
                : a.expired() ? ended()
                : !a.countries.contains(q.get("CountryID")) ? ended()
                : "Report " + q.getOrDefault("Reportname", "") + " for " + country + ", period " + q.getOrDefault("Duration", "");
        return html(q.getOrDefault("Reportname", "Report"), "<p>" + esc(body) + "</p>");
    }

    private String alertsPage(Map<String, String> q) {
        Account a = accountOf(q.get("UUID"));
        if (a == null) return html("Alerts", "<p>" + esc(error("not_registered")) + "</p>");
        StringBuilder rows = new StringBuilder();
        for (String[] al : alerts) {
            if (al[2].equalsIgnoreCase(a.email) && !deletedAlerts.contains(al[1]) && al[3].equals(q.get("AlertType"))
                    && (q.get("AlertID") == null || al[1].equals(q.get("AlertID")))) {
                rows.append("<h3>").append(esc(al[5])).append("</h3><p>").append(esc(al[4])).append("<br>").append(esc(al[6])).append("</p>");
            }
        }
        return html("Alerts", rows.length() == 0 ? "<p>-</p>" : rows.toString());
    }

    private static String html(String title, String body) {
        return "<html><head><title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    /** The refusal of a request about an account's e-mail (missing field, unknown, ended), or null. */
    private String accountCheck(Map<String, String> f) {
        String missing = missing(f, "uuid", "email");
        if (missing != null) return refuse("0", missing);
        Account a = accounts.get(f.get("email").trim().toLowerCase());
        if (a == null) return refuse("0", error("unknown_email", "email", f.get("email").trim()));
        return a.expired() ? refuse("3", ended()) : null;
    }

    private String refuse(String status, String message) { return obj("IsSuccess", status, "ErrorMessage", message); }

    private String ended() { return messages.getOrDefault("msg_not_subsribe", ""); }

    private Account accountOf(String uuid) {
        String email = uuid == null ? null : devices.get(uuid.trim());
        return email == null ? null : accounts.get(email);
    }

    private String deviceOf(String email) {
        for (Map.Entry<String, String> e : devices.entrySet()) if (e.getValue().equals(email)) return e.getKey();
        return null;
    }

    /** The ErrorMessage for the first field missing or empty, or null when all are there. */
    private String missing(Map<String, String> f, String... names) {
        for (String name : names) {
            if (f.get(name) == null || f.get(name).isBlank() || f.get(name).trim().equals("null")) return error("missing_field", "field", name);
        }
        return null;
    }

    private String error(String key, String... vars) {
        String text = errors.getOrDefault(key, key);
        for (int i = 0; i + 1 < vars.length; i += 2) text = text.replace("{" + vars[i] + "}", vars[i + 1]);
        return text;
    }

    private static boolean validEmail(String s) {
        return s != null && s.trim().matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Object num(String s) { return Integer.parseInt(s.trim()); }

    /** JSON text kept as it is inside obj. */
    static class Raw {
        final String json;
        Raw(String json) { this.json = json; }
    }

    /** A JSON object from name / value pairs: numbers and Raw as they are, everything else as a string. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(str(String.valueOf(kv[i]))).append(':');
            Object v = kv[i + 1];
            sb.append(v instanceof Raw ? ((Raw) v).json : v instanceof Number ? v.toString() : str(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    // ---- HTTP ----

    /** One handler per method: a POST of a form to /MethodName answered with text. */
    private void on(String method, Function<Map<String, String>, String> handler) {
        server.createContext("/" + method, ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("[stand-in] " + method + " " + form);
            String reply;
            synchronized (this) {
                reply = handler.apply(form);
            }
            send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    private void page(String path, Function<Map<String, String>, String> handler) {
        server.createContext(path, ex -> {
            String reply;
            synchronized (this) {
                reply = handler.apply(parse(ex.getRequestURI().getRawQuery()));
            }
            send(ex, 200, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> f = new LinkedHashMap<>();
        if (form == null) return f;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
