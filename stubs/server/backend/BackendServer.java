// Stands in for the platform's backend (s-api, m-api, mpay-api, spay-api, pvt-api, stat-api): a small
// in-memory HTTPS server on 127.0.0.1:18443 that does the work for real (sign check, accounts, tokens,
// orders, delivery, statistics). Routes by path only; answers {"state","msg","data"}.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    private static final int PORT = 18443;
    private static final String PASS = "changeit";
    private static final String DELIVER = "/sdk/orderCallback/googlepay/";
    /** Game configuration: gid -> app key (the demo's game, partner pid "1"). */
    private static final Map<String, String> APP_KEYS = new HashMap<>();
    private static final String[] ROLE_KEYS = {"dsid", "dsname", "dviplevel", "drid", "drctime",
            "drlevelmtime", "drname", "drlevel", "dpname", "drbalance"};
    private static final SecureRandom RND = new SecureRandom();

    static {
        APP_KEYS.put("1001", "YOUR_APP_KEY");
    }

    private static final class User {
        String uid, uname, pwd, dname, ptoken;
        boolean unameBound = true;
    }

    private static final class Order {
        String moid, uuid, uid, product, paid, pway, pdata, gpOrderId, purchaseToken;
        boolean delivered;
    }

    private static HttpsServer server;
    private static final Map<String, User> byName = new HashMap<>(), byUid = new HashMap<>(),
            byToken = new HashMap<>(), byOpenId = new HashMap<>(), byPlayer = new HashMap<>();
    private static final Map<String, Map<String, String>> roles = new HashMap<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final Set<String> usedPurchaseTokens = new HashSet<>();
    private static final List<String> events = new ArrayList<>(), mediaEvents = new ArrayList<>();
    private static Map<String, String> urlMap = new HashMap<>();
    private static boolean trackControl = true, firebase = true, facebook = true;
    private static int seq = 100000;

    private BackendServer() {
    }

    /** Starts the server once (later calls do nothing); key store from -Dbackend.keystore. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASS.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", BackendServer::handle);
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend start failed", e);
        }
    }

    // ---- hooks for tests ----

    /** The URL map that activation answers (empty by default). */
    public static synchronized void setUrlMap(Map<String, String> map) {
        urlMap = new HashMap<>(map);
    }

    public static synchronized void setTrackControl(boolean on) {
        trackControl = on;
    }

    public static synchronized void setMediaConfig(boolean firebaseOn, boolean facebookOn) {
        firebase = firebaseOn;
        facebook = facebookOn;
    }

    /** The last role fields posted for a user (a new read-only map per post), or null. */
    public static synchronized Map<String, String> lastRole(String uid) {
        return roles.get(uid);
    }

    /** Names of the stat-api events received, in order. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Event codes of the media events received, in order. */
    public static synchronized List<String> mediaEvents() {
        return new ArrayList<>(mediaEvents);
    }

    /** Forgets all accounts, orders and events and restores the default configuration. */
    public static synchronized void reset() {
        byName.clear();
        byUid.clear();
        byToken.clear();
        byOpenId.clear();
        byPlayer.clear();
        roles.clear();
        orders.clear();
        usedPurchaseTokens.clear();
        events.clear();
        mediaEvents.clear();
        urlMap = new HashMap<>();
        trackControl = firebase = facebook = true;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String path = ex.getRequestURI().getPath();
            JSONObject answer;
            try {
                Map<String, String> p = parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                synchronized (BackendServer.class) {
                    answer = route(path, p);
                }
            } catch (Exception e) {
                answer = err(10003, "bad request: " + e);
            }
            int code = 200;
            if (answer == null) {
                code = 404;
                answer = err(10004, "no such path: " + path);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    /** A JSON object body or a url-encoded form, as strings (JSON null -> ""). */
    private static Map<String, String> parse(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        if (body.trim().startsWith("{")) {
            JSONObject jo = new JSONObject(body);
            for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = jo.opt(k);
                p.put(k, v == null || v == JSONObject.NULL ? "" : String.valueOf(v));
            }
        } else {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return p;
    }

    private static JSONObject route(String path, Map<String, String> p) throws JSONException {
        if (path.length() > 1 && path.endsWith("/") && !path.startsWith(DELIVER)) {
            path = path.substring(0, path.length() - 1);
        }
        String key = APP_KEYS.get(p.get("gid"));
        if (key == null) {
            return err(10001, "unknown game");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!md5Hex(sb + key).equals(p.get("sign"))) {
            return err(10001, "sign error");
        }
        if (path.startsWith(DELIVER)) {
            return deliver(path.substring(DELIVER.length()), p);
        }
        User u;
        switch (path) {
            case "/sdk/active":
                return ok(new JSONObject().put("urls", new JSONObject(urlMap)));
            case "/channel/userveReg": {
                String name = v(p, "uname"), pwd = aes(v(p, "upwd"), key);
                if (name.isEmpty() || byName.containsKey(name)) {
                    return err(20001, name.isEmpty() ? "account name is empty" : "account name is taken");
                }
                if (pwd == null) {
                    return err(20002, "bad password");
                }
                u = newUser(name, pwd, name);
                u.ptoken = rnd();
                return ok(new JSONObject().put("ptoken", u.ptoken).put("puid", u.uid));
            }
            case "/channel/userveLogin":
                if ((u = account(p, key)) == null) {
                    return err(20002, "wrong account or password");
                }
                u.ptoken = rnd();
                return ok(new JSONObject().put("ptoken", u.ptoken).put("puid", u.uid));
            case "/oauth/login":
                return oauth(p);
            case "/sdk/freg": {
                String name;
                do {
                    name = "sq" + (100000 + RND.nextInt(900000));
                } while (byName.containsKey(name));
                String pwd = rnd().substring(0, 8);
                u = newUser(name, pwd, name);
                u.unameBound = false;
                return ok(login(u).put("uname", name).put("upwd", pwd));
            }
            case "/sdk/login":
                if ((u = account(p, key)) == null) {
                    return err(20002, "wrong account or password");
                }
                return ok(login(u).put("isbinduname", u.unameBound ? "1" : "0"));
            case "/sdk/binduname": {
                if ((u = byToken.get(v(p, "token"))) == null) {
                    return badToken();
                }
                String name = v(p, "uname"), pwd = aes(v(p, "upwd"), key);
                if (name.isEmpty() || (byName.containsKey(name) && byName.get(name) != u)) {
                    return err(20001, name.isEmpty() ? "account name is empty" : "account name is taken");
                }
                if (pwd == null) {
                    return err(20002, "bad password");
                }
                byName.remove(u.uname);
                u.uname = u.dname = name;
                u.pwd = pwd;
                u.unameBound = true;
                byName.put(name, u);
                return ok(new JSONObject().put("uname", name));
            }
            case "/pgs/login":
                if (v(p, "auth_code").isEmpty()) {
                    return err(10003, "auth_code is empty");
                }
                u = byPlayer.get(v(p, "auth_code"));
                return ok(u == null ? new JSONObject().put("should_login", true) : login(u).put("should_login", false));
            case "/pgs/check_bind": {
                if ((u = byToken.get(v(p, "token"))) == null) {
                    return badToken();
                }
                User bound = byPlayer.get(v(p, "auth_code"));
                return ok(new JSONObject().put("is_bind", bound != null).put("is_self", bound == u));
            }
            case "/pgs/bind":
                if ((u = byToken.get(v(p, "token"))) == null) {
                    return badToken();
                }
                if (v(p, "auth_code").isEmpty()) {
                    return err(10003, "auth_code is empty");
                }
                byPlayer.put(v(p, "auth_code"), u);
                return ok(new JSONObject());
            case "/sdk/enter": {
                if ((u = byToken.get(v(p, "token"))) == null) {
                    return badToken();
                }
                Map<String, String> role = new HashMap<>();
                for (String k : ROLE_KEYS) {
                    role.put(k, v(p, k));
                }
                roles.put(u.uid, Collections.unmodifiableMap(role));
                return ok(new JSONObject());
            }
            case "/sdk/order": // mpay-api (M order) and spay-api (S order, has moid) share the path
                if ((u = byToken.get(v(p, "token"))) == null) {
                    return badToken();
                }
                return p.containsKey("moid") ? sOrder(u, p) : mOrder(u, p);
            case "/sdk/findOrder":
                return findOrder(p);
            case "/sdk/trackcontrol":
                return ok(new JSONObject().put("status", trackControl ? 1 : 0));
            case "/media/config":
                return ok(new JSONObject().put("firebase", firebase ? 1 : 0).put("facebook", facebook ? 1 : 0)
                        .put("ext_push_url", "https://m-api.localhost:" + PORT + "/media/event")
                        .put("events", new JSONObject().put("2day_retention", "1")
                                .put("3day_retention", "1").put("7day_retention", "1")));
            case "/media/event":
                mediaEvents.add(v(p, "event_code"));
                return ok(new JSONObject());
            case "/sdk/event": // stat-api: success is state 1
                events.add(v(p, "event"));
                return answer(1, "ok", new JSONObject());
            default:
                return null;
        }
    }

    private static JSONObject oauth(Map<String, String> p) throws JSONException {
        String otype = v(p, "otype"), puid = v(p, "puid"), ptoken = v(p, "ptoken");
        User u;
        if ("self".equals(otype)) {
            u = byUid.get(puid);
            if (u == null || u.ptoken == null || !u.ptoken.equals(ptoken)) {
                return err(20004, "ptoken invalid");
            }
        } else if ("google".equals(otype) || "facebook".equals(otype)) {
            if (puid.isEmpty() || ptoken.isEmpty()) {
                return err(20004, "sign-in token invalid");
            }
            u = byOpenId.get(otype + ":" + puid);
            if (u == null) {
                u = newUser(null, null, null);
                u.dname = otype + "_" + u.uid;
                byOpenId.put(otype + ":" + puid, u);
            }
        } else {
            return err(10003, "unknown otype");
        }
        return ok(login(u));
    }

    private static JSONObject mOrder(User u, Map<String, String> p) throws JSONException {
        if (v(p, "dpid").isEmpty()) {
            return err(10003, "product id is empty");
        }
        Order o = new Order();
        o.moid = "M" + (++seq);
        o.uuid = rnd();
        o.uid = u.uid;
        o.product = v(p, "dpid");
        orders.add(o);
        return ok(new JSONObject().put("moid", o.moid).put("uuid", o.uuid));
    }

    private static JSONObject sOrder(User u, Map<String, String> p) throws JSONException {
        Order o = null;
        for (Order each : orders) {
            if (each.moid.equals(v(p, "moid")) && each.uid.equals(u.uid)) {
                o = each;
            }
        }
        if (o == null) {
            return err(30004, "order not found");
        }
        String pway = v(p, "pway");
        if (!"googlepay".equals(pway) && !"mycard".equals(pway)) {
            return err(10003, "unknown pay way");
        }
        if (o.paid == null) {
            o.paid = rnd();
        }
        o.pway = pway;
        o.pdata = v(p, "pdata");
        return ok(new JSONObject().put("paid", o.paid));
    }

    /** Delivers an order once, after its verify string names the order's product. */
    private static JSONObject deliver(String gpOrderId, Map<String, String> p) throws JSONException {
        Order o = null;
        for (Order each : orders) {
            if (each.uuid.equals(v(p, "uuid"))) {
                o = each;
            }
        }
        if (o == null) {
            return err(10002, "verify failed: no order matches");
        }
        JSONObject verify = verify(p);
        String token = verify == null ? "" : verify.optString("token");
        if (verify == null || token.isEmpty() || !o.product.equals(verify.optString("sku"))) {
            return err(10002, "verify failed");
        }
        if (o.delivered && token.equals(o.purchaseToken)) { // the same purchase again: no second credit
            return ok(new JSONObject().put("uuid", o.uuid));
        }
        if (o.delivered || usedPurchaseTokens.contains(token)) {
            return err(30078, "already delivered");
        }
        o.delivered = true;
        o.gpOrderId = gpOrderId;
        o.purchaseToken = token;
        usedPurchaseTokens.add(token);
        return ok(new JSONObject().put("uuid", o.uuid));
    }

    /** The newest undelivered order of the token's user for the purchase's product. */
    private static JSONObject findOrder(Map<String, String> p) throws JSONException {
        User u = byToken.get(v(p, "token"));
        if (u == null) {
            return badToken();
        }
        JSONObject verify = verify(p);
        String sku = verify == null ? "" : verify.optString("sku");
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.delivered && o.uid.equals(u.uid) && o.product.equals(sku)) {
                return ok(new JSONObject().put("uuid", o.uuid).put("paid", o.paid == null ? "" : o.paid));
            }
        }
        return err(30004, "order not found");
    }

    // ---- helpers ----

    private static User newUser(String name, String pwd, String dname) {
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.uname = name;
        u.pwd = pwd;
        u.dname = dname;
        byUid.put(u.uid, u);
        if (name != null) {
            byName.put(name, u);
        }
        return u;
    }

    /** The account named by uname whose password is upwd (AES), or null. */
    private static User account(Map<String, String> p, String key) {
        User u = byName.get(v(p, "uname"));
        return u != null && u.pwd.equals(aes(v(p, "upwd"), key)) ? u : null;
    }

    /** A fresh login token for the user: uid, token, dname. */
    private static JSONObject login(User u) throws JSONException {
        String token = rnd();
        byToken.put(token, u);
        return new JSONObject().put("uid", u.uid).put("token", token).put("dname", u.dname);
    }

    private static JSONObject verify(Map<String, String> p) {
        try {
            return new JSONObject(v(p, "verify"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s;
    }

    /** AES/ECB/PKCS5Padding with the MD5 of the app key; null when it does not decrypt. */
    private static String aes(String base64, String appKey) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] k = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rnd() {
        return String.format("%032x", new java.math.BigInteger(128, RND));
    }

    private static JSONObject badToken() {
        return err(20003, "unknown token");
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return answer(0, "ok", data);
    }

    private static JSONObject err(int state, String msg) {
        try {
            return answer(state, msg, new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(int state, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("state", state).put("msg", msg).put("data", data);
    }
}
