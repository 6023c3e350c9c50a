// Stand-in for the app's backend server (which can't be had here): a small working replacement
// serving the endpoints of com.taltanor.services.MyService on 127.0.0.1.
// State lives in memory, seeded from seed.json; issued OTPs are printed to stdout and exposed via otpFor & co.
package com.taltanor.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiFunction;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final int RESEND_LIMIT = 3;
    static class User { String userid, userName, userEmail, userMobileNo; List<Map<String, String>> records = new ArrayList<>(); }
    static class Seed { List<User> users = new ArrayList<>(); }
    record Pending(String mobile, String motp, String eotp) {}
    record Session(String user, String access) {}

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, Integer> resendLeft = new ConcurrentHashMap<>();
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    private final Map<String, Session> refresh = new ConcurrentHashMap<>();
    private final Map<String, BiFunction<JsonObject, Headers, Map<String, Object>>> routes = Map.of(
            "login/ValidateUser", (b, h) -> validate(b, true),
            "login/GetRandomToken", (b, h) -> validate(b, false),
            "login/ResendOTPAPI", (b, h) -> resend(b),
            "login/AuthenticateUser", this::authenticate,
            "login/GetUserRecords", this::records,
            "login/gettoken", this::newToken,
            "login/Logout", this::logout,
            "login/SignUpRegistration", (b, h) -> signUp(b),
            "login/SignUpVerification", this::verify);
    private final int port;
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(int port, Path seedFile) {
        this.port = port;
        try (Reader r = Files.newBufferedReader(seedFile, UTF_8)) {
            for (User u : gson.fromJson(r, Seed.class).users) users.put(u.userid, u);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = new BackendServer(Integer.getInteger("stub.port", 8085),
                Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")));
        s.start();
        System.out.println("Backend stub listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    public synchronized void start() {
        try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public synchronized int port() { return server != null ? server.getAddress().getPort() : port; }
    public String otpFor(String id) { return otps.get(id); }
    public String mobileOtpFor(String email) { Pending p = pending.get(email); return p == null ? null : p.motp(); }
    public String emailOtpFor(String email) { Pending p = pending.get(email); return p == null ? null : p.eotp(); }
    public void expireToken(String token) { if (tokens.containsKey(token)) expired.add(token); }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            boolean post = "POST".equals(x.getRequestMethod());
            var route = routes.get(path);
            if (path.startsWith("records/")) {
                if (post) recordPage(x, path.substring(8)); else send(x, 405, "text/html", page("Method not allowed", ""));
            } else if (route == null) send(x, 404, "application/json", gson.toJson(m("message", "Not found")));
            else if (!post) send(x, 405, "application/json", gson.toJson(m("message", "Method not allowed")));
            else {
                Map<String, Object> reply;
                try {
                    String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
                    reply = route.apply(body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(), x.getRequestHeaders());
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                    send(x, 400, "application/json", gson.toJson(m("message", "Malformed JSON")));
                    return;
                }
                send(x, 200, "application/json", gson.toJson(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "application/json", gson.toJson(m("message", "Server error")));
        } finally { x.close(); }
    }

    private Map<String, Object> validate(JsonObject b, boolean sendOtp) {
        User u = users.get(s(b, "userid"));
        if (u == null) return m("result", m("ret", 0, "pvalue", "", "email", null, "mobile", null), "resultFlag", 0, "message", "User not found");
        if (sendOtp) { issue(u.userid); resendLeft.put(u.userid, RESEND_LIMIT); }
        return m("result", m("ret", 1, "pvalue", hex(16), "email", u.userEmail, "mobile", u.userMobileNo),
                "resultFlag", 1, "message", sendOtp ? "OTP sent" : "");
    }

    private Map<String, Object> resend(JsonObject b) {
        String id = s(b, "userid");
        Pending p = pending.get(id);
        if (!users.containsKey(id) && p == null) return reore(0, 0, 113, "User not found");
        int[] n = {-1};
        resendLeft.compute(id, (k, v) -> { int c = v == null ? RESEND_LIMIT : v; if (c > 0) n[0] = --c; return c; });
        if (n[0] < 0) return reore(0, 0, 112, "Resend limit reached");
        if (p == null) issue(id); else newPending(id, p.mobile());
        return reore(1, n[0], 0, "OTP resent");
    }

    private Map<String, Object> reore(int flag, int left, int code, String msg) {
        return m("remainingResendOTPLimit", left, "resultFlag", flag, "message", msg, "errorCode", code, "s_key", flag == 1 ? hex(16) : "", "otp", "");
    }

    private Map<String, Object> authenticate(JsonObject b, Headers h) {
        String id = s(b, "userid");
        User u = users.get(id);
        if (u == null || !otps.remove(id, hdr(h, "key")))
            return m("result", tonse(null, null, "", ""), "resultFlag", 0, "message", "Invalid OTP");
        String[] t = session(id);
        return m("result", tonse(u.userEmail, u.userMobileNo, t[0], t[1]), "resultFlag", 1, "message", "Login successful");
    }

    private Map<String, Object> tonse(String email, String mobile, String token, String refreshToken) {
        return m("emailId", email, "mobile", mobile, "token", token, "refreshtoken", refreshToken);
    }

    private Map<String, Object> records(JsonObject b, Headers h) {
        String owner = live(bearer(h));
        User u = owner == null ? null : users.get(owner);
        if (u == null) return gurr(110, "Token expired", null);
        return owner.equals(s(b, "userid")) ? gurr(0, "", u) : gurr(111, "Access denied", null);
    }

    private Map<String, Object> gurr(int code, String msg, User u) {
        return m("errorCode", code, "message", msg, "result", u == null ? List.of() : u.records, "resultFlag", u == null ? 0 : 1,
                "userEmail", u == null ? "" : u.userEmail, "userMobileNo", u == null ? "" : u.userMobileNo, "userName", u == null ? "" : u.userName);
    }

    private Map<String, Object> newToken(JsonObject b, Headers h) {
        Session s = refresh.remove(hdr(h, "key"));
        if (s == null) return m("errorCode", 111, "message", "Invalid refresh token", "resultFlag", 0, "token", "", "refreshToken", "");
        end(s.access());
        String old = bearer(h);
        if (s.user().equals(tokens.get(old))) end(old);
        String[] t = session(s.user());
        return m("errorCode", 0, "message", "", "resultFlag", 1, "token", t[0], "refreshToken", t[1]);
    }

    private Map<String, Object> logout(JsonObject b, Headers h) {
        String t = bearer(h);
        boolean ok = live(t) != null;
        end(t);
        refresh.values().removeIf(s -> s.access().equals(t));
        return m("resultFlag", ok ? 1 : 0);
    }

    private Map<String, Object> signUp(JsonObject b) {
        String e = s(b, "userEmail"), mob = s(b, "userMobileNo"), msg = null;
        if (e.isEmpty() || mob.isEmpty()) msg = "Email and mobile number are required";
        else if (users.containsKey(e) || users.values().stream().anyMatch(u -> e.equalsIgnoreCase(u.userEmail))) msg = "Email already registered";
        else if (users.values().stream().anyMatch(u -> mob.equals(u.userMobileNo))) msg = "Mobile number already registered";
        if (msg != null) return m("result", m("userMobileNo", mob, "userEmail", e, "pvalue", ""), "resultFlag", 0, "message", msg);
        newPending(e, mob);
        resendLeft.put(e, RESEND_LIMIT);
        return m("result", m("userMobileNo", mob, "userEmail", e, "pvalue", hex(16)), "resultFlag", 1, "message", "OTP sent to your mobile and e-mail");
    }

    private Map<String, Object> verify(JsonObject b, Headers h) {
        String e = s(b, "userEmail");
        Pending p = pending.get(e);
        if (p == null || !p.motp().equals(hdr(h, "m_key")) || !p.eotp().equals(hdr(h, "e_key")) || !pending.remove(e, p))
            return m("resultFlag", 0, "message", "Invalid OTP");
        User u = new User();
        u.userid = u.userEmail = e;
        u.userName = s(b, "userName");
        u.userMobileNo = p.mobile();
        users.put(e, u);
        return m("resultFlag", 1, "message", "Registration successful. Sign in with " + e);
    }

    private void recordPage(HttpExchange x, String fileNo) throws IOException {
        String key = "";
        for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && URLDecoder.decode(kv.substring(0, i), UTF_8).equals("Key")) key = URLDecoder.decode(kv.substring(i + 1), UTF_8).trim();
        }
        String owner = live(key);
        User u = owner == null ? null : users.get(owner);
        Map<String, String> r = u == null ? null : u.records.stream().filter(c -> fileNo.equals(c.get("sfileno"))).findFirst().orElse(null);
        if (r == null) { send(x, 401, "text/html", page("Session expired", "<p>Please sign in again.</p>")); return; }
        send(x, 200, "text/html", page(r.get("formname"), "<p>Applicant: " + esc(r.get("appt_name")) + "</p><p>File no: " + esc(r.get("sfileno"))
                + "</p><p>Status: " + esc(r.get("form_status")) + "</p><p>Signed in as " + esc(u.userName) + "</p>"));
    }

    private String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length);
        x.getResponseBody().write(bytes);
    }

    private void issue(String id) {
        String o = otp();
        otps.put(id, o);
        System.out.println("[stub] OTP for " + id + ": " + o);
    }

    private void newPending(String email, String mobile) {
        Pending p = new Pending(mobile, otp(), otp());
        pending.put(email, p);
        System.out.println("[stub] mobile OTP for " + email + ": " + p.motp());
        System.out.println("[stub] e-mail OTP for " + email + ": " + p.eotp());
    }

    private String[] session(String user) {
        String a = hex(24), r = hex(24);
        tokens.put(a, user);
        refresh.put(r, new Session(user, a));
        return new String[] {a, r};
    }

    private String live(String t) { return expired.contains(t) ? null : tokens.get(t); }
    private void end(String t) { tokens.remove(t); expired.remove(t); }
    private static String bearer(Headers h) { String a = hdr(h, "Authorization"); return a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : a; }
    private static String hdr(Headers h, String name) { return Objects.toString(h.getFirst(name), "").trim(); }
    private static String s(JsonObject b, String k) { JsonElement v = b.get(k); return v == null || v.isJsonNull() ? "" : v.getAsString().trim(); }
    private String otp() { return String.format("%06d", rnd.nextInt(1_000_000)); }
    private String hex(int n) { byte[] b = new byte[n]; rnd.nextBytes(b); return HexFormat.of().formatHex(b); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
}
