// A stand-in for the YR game SDK's own server and its log server: one small HTTP server on
// 127.0.0.1 that answers the SDK's API (/sdk/...) and the log endpoints (/log/gamelog,
// /file/uploadLog) for real, keeping members, sids and orders in memory; GET /download/<name>.apk
// answers a few bytes as an update package.
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServerStandIn {
    public static final String LOG_KEY = "YOUR_CLIENT_REQUEST_KEY";
    private static final Set<String> API = new HashSet<>(Arrays.asList("/init", "/a/guest", "/a/login",
            "/a/distribute", "/a/regp", "/a/guestbd", "/a/fbbd", "/a/changepwd", "/a/resetpwd", "/a/regf",
            "/verifySid", "/a/surl", "/move", "/p/google"));

    /** One request as received: its path (e.g. "/sdk/a/login") and its params as strings. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private static final class Member { String uid, account, password, email; boolean bound; }

    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private final int requestedPort;
    private final String appKey;
    private HttpServer server;
    private ExecutorService executor;
    private int wflag = 0;
    private String packageName = "com.yr.recharge";
    private long nextUid = 10001, nextGuest = 1, nextFb = 1, nextOrder = 1;
    private final Map<String, Member> byAccount = new HashMap<>(), byUid = new HashMap<>();
    private final Map<String, Member> guestByDevice = new HashMap<>(), fbById = new HashMap<>();
    private final Map<String, String> sidToUid = new HashMap<>(), playOrders = new HashMap<>();

    public SdkServerStandIn(int port, String appKey) {
        this.requestedPort = port;
        this.appKey = appKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The app's mailing address for the SDK server; the app appends paths such as "/a/login". */
    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/sdk"; }

    public synchronized void setTopUpHelper(int wflag, String packageName) {
        this.wflag = wflag;
        this.packageName = packageName;
    }

    public synchronized void addAccount(String account, String password, String email) {
        Map<String, String> q = new HashMap<>();
        q.put("account", account);
        q.put("password", password);
        q.put("email", email);
        bind(newMember(null), q, false);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject answer = status("404");
        int code = 404;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.matches("/(sdk/)?(contract|service|webpay|share)")) {
                params.putAll(form(ex.getRequestURI().getRawQuery()));
                record(path, params);
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + name + " page</h1></body></html>");
                return;
            } else if (path.matches("/download/[^/]+\\.apk")) {
                record(path, params);
                send(ex, 200, "application/vnd.android.package-archive", "apk " + path.substring(10));
                return;
            } else if (path.equals("/file/uploadLog")) {
                answer = multipart(ctype, body, params);
            } else if (path.equals("/log/gamelog")) {
                params.putAll(form(text));
                String s = params.get("appId") + "," + params.get("deviceId") + "," + params.get("type") + ","
                        + params.get("updateResult") + "," + LOG_KEY;
                answer = status(md5(s).equals(params.get("sign")) ? "0" : "90001");
            } else if (path.startsWith("/sdk/") && API.contains(path.substring(4))) {
                if (text.trim().startsWith("{")) {
                    try {
                        for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet())
                            params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    } catch (Exception e) {
                        params.clear(); // unparsable body: no params, so the sign check fails
                    }
                } else {
                    params.putAll(form(text));
                }
                answer = signOk(params) ? api(path.substring(4), params) : status("90001");
            }
            if (!answer.getString("status").equals("404")) code = 200;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = status("500");
        }
        record(path, params);
        send(ex, code, "application/json; charset=utf-8", answer.toJSONString());
    }

    private void record(String path, Map<String, String> params) {
        System.out.println("server <- " + path + " " + JSON.toJSONString(params));
        received.add(new Request(path, params));
    }

    private boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (empty(sign)) return false;
        StringJoiner sj = new StringJoiner("&");
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
            if (!e.getKey().equals("sign")) sj.add(e.getKey() + "=" + e.getValue());
        return md5(sj + "||" + appKey).equalsIgnoreCase(sign);
    }

    private synchronized JSONObject api(String p, Map<String, String> q) {
        String account = q.getOrDefault("account", ""), password = q.getOrDefault("password", "");
        String uid = q.getOrDefault("uid", "");
        Member m;
        switch (p) {
            case "/init":
                if (empty(q.get("deviceId"))) return status("90003");
                return ok().fluentPut("msg", "ok").fluentPut("flag", 1).fluentPut("wflag", wflag)
                        .fluentPut("packagename", packageName);
            case "/a/guest":
            case "/a/regf": {
                boolean guest = p.equals("/a/guest");
                String id = q.get("nuid");
                if (guest && empty(id)) return status("93001");
                if (!guest && (empty(id) || empty(q.get("nsid")))) return status("91002");
                Map<String, Member> map = guest ? guestByDevice : fbById;
                m = map.get(id);
                if (m == null) {
                    map.put(id, m = newMember(null));
                    m.account = guest ? "guest" + nextGuest++ : "fb" + nextFb++;
                }
                return ok().fluentPut("account", m.account).fluentPut("flag", m.bound ? "1" : "0")
                        .fluentPut("uid", m.uid).fluentPut("sid", newSid(m));
            }
            case "/a/login":
                m = byAccount.get(account);
                if (m == null) return status("91003");
                if (!password.equals(m.password)) return status("91004");
                return ok().fluentPut("uid", m.uid).fluentPut("sid", newSid(m));
            case "/a/distribute":
                return ok().fluentPut("uid", String.valueOf(nextUid++));
            case "/a/regp":
                if (empty(account) || empty(password)) return status("91002");
                if (byAccount.containsKey(account)) return status("91008");
                return bind(newMember(uid), q, false);
            case "/a/guestbd":
            case "/a/fbbd":
                if (empty(account) || empty(password)) return status("91002");
                if (byAccount.containsKey(account)) return status("91008");
                if ((m = byUid.get(uid)) == null) return status("91003");
                byAccount.values().remove(m);
                return bind(m, q, true);
            case "/a/changepwd":
                if ((m = byAccount.get(account)) == null) return status("41005");
                if (!password.equals(m.password)) return status("41001");
                if (password.equals(q.get("nPassword"))) return status("41002");
                m.password = q.get("nPassword");
                return ok();
            case "/a/resetpwd":
                if ((m = byAccount.get(account)) == null) return status("41005");
                if (empty(m.email) || !m.email.equals(q.get("email"))) return status("41006");
                return ok().fluentPut("msg", "a reset mail was sent to " + m.email);
            case "/verifySid": {
                String owner = sidToUid.get(q.getOrDefault("sid", ""));
                return owner == null ? status("92001") : ok().fluentPut("uid", owner);
            }
            case "/a/surl":
                if (!byUid.containsKey(uid)) return status("91003");
                return ok().fluentPut("url", baseUrl() + "/share?uid=" + uid);
            case "/move": {
                JSONArray data = new JSONArray();
                data.add(new JSONObject(true).fluentPut("ID", "2").fluentPut("url", "/service?uid=" + uid));
                data.add(new JSONObject(true).fluentPut("ID", "1")
                        .fluentPut("url", "/webpay?uid=" + uid + "&serverId=" + q.getOrDefault("serverId", "")));
                return ok().fluentPut("msg", "ok").fluentPut("data", data);
            }
            default: // "/p/google"
                JSONObject buy;
                try {
                    String b64 = q.getOrDefault("receiptData", "").replace('-', '+').replace('_', '/');
                    buy = JSON.parseObject(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return status("94001");
                }
                if (buy == null || empty(buy.getString("orderId")) || empty(buy.getString("productId")))
                    return status("94001");
                if (buy.containsKey("purchaseState") && !"0".equals(buy.getString("purchaseState")))
                    return status("94001");
                String order = playOrders.computeIfAbsent(buy.getString("orderId"), k -> "YR" + nextOrder++);
                return ok().fluentPut("msg", order);
        }
    }

    private JSONObject bind(Member m, Map<String, String> q, boolean bound) {
        m.account = q.get("account");
        m.password = q.get("password");
        m.email = q.get("email");
        m.bound = bound;
        byAccount.put(m.account, m);
        return ok().fluentPut("uid", m.uid).fluentPut("sid", newSid(m));
    }

    private Member newMember(String uid) {
        Member m = new Member();
        m.uid = empty(uid) || byUid.containsKey(uid) ? String.valueOf(nextUid++) : uid;
        byUid.put(m.uid, m);
        return m;
    }

    private String newSid(Member m) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sidToUid.put(sid, m.uid);
        return sid;
    }

    /** Parses a multipart/form-data body into params (field -> value, file field -> file name). */
    private static JSONObject multipart(String contentType, byte[] body, Map<String, String> params) {
        int fields = 0, files = 0;
        long bytes = 0;
        String boundary = contentType == null ? null : headerAttr(contentType, "boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = boundary == null ? -1 : indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int len = Math.max(0, end - (headEnd + 4));
            String name = null, filename = null;
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n"))
                if (h.toLowerCase().startsWith("content-disposition:")) {
                    name = headerAttr(h, "name");
                    filename = headerAttr(h, "filename");
                }
            if (name != null && filename != null) {
                files++;
                bytes += len;
                params.put(name, filename);
            } else if (name != null) {
                fields++;
                params.put(name, new String(body, headEnd + 4, len, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return ok().fluentPut("params", fields).fluentPut("files", files).fluentPut("bytes", bytes);
    }

    /** Value of attr in a header like `form-data; name="x"; filename="y"` (quoted or not), or null. */
    private static String headerAttr(String header, String attr) {
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = part.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static JSONObject status(String s) { return new JSONObject(true).fluentPut("status", s); }

    private static JSONObject ok() { return status("0"); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
