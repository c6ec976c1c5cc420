/*
 * ServerStandIn: a stand-in for the app's server, which is not available. It was written from the
 * client code (net/RequestData, activity/*, synchronous/*, db/*; summarised in ../shared/api.md),
 * not from the real server, and keeps all state in memory:
 * - accounts: register by phone with an SMS code (the "SMS" is printed as `SMS to <phone>: <code>`),
 *   login issues a fresh token and makes the old one stale (stale token -> result 100);
 * - one data store per user (owner "<id>") or per guest device (owner "guest-<mobileId>"):
 *   books, categories, records, auto configs and budgets keyed by uuid, with updateTime and a
 *   deleted flag, fed by the uploads, backups and single-row edits and read by the downloads.
 *
 * POST <any path>/API.jhtml: body is JSON, or multipart/form-data with a text part "json" plus file
 * parts. Reply: {"result":int,"message":string,"data":{...}} (some replies add top-level arrays).
 * GET /file/<key> serves uploaded photos and record images; any other GET path is looked up in the
 * files folder (2nd argument or -Dstandin.files, or the filesDir field), e.g. an update APK.
 *
 * Run: java stubs/server/standin/ServerStandIn.java [port, default 10885] [filesDir]  (binds 127.0.0.1)
 * In-process: ServerStandIn s = ServerStandIn.start(0); ... s.port() ... s.stop();
 */

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStandIn implements HttpHandler {
    static final int MAX_BODY = 32 << 20;
    /** Common request params, never stored in rows. */
    static final Set<String> META = Set.of("requestId", "appType", "osType", "apiVersion", "mobileId", "token");
    /**
     * Per table: name; 1038 add, update, delete keys; 1037 key; download request id, its uuid-list
     * param and its add, update, delete keys; 1992 key. Equal add/update keys share one list.
     */
    static final String[][] TABLES = {
        {"book", "addBook", "addBook", "deleteBook", "accountBook", "1139", "bookUuids", "addBooks", "addBooks", "deleteBooks", "bookUuids"},
        {"category", "bookCategory", "updateCategory", "deleteCategory", "bookCategory", "1141", "categoryUuids", "addCategorys", "updateCategorys", "deleteCategorys", "categoryUuids"},
        {"account", "addGeneralCount", "updateGeneralCount", "deleteGeneralCount", "generalCount", "1137", "accountUuids", "addGeneralCounts", "updateGeneralCounts", "deleteGeneralCounts", "accountsUuids"},
        {"auto", "saveAutoConfig", "updateAutoConfig", "deleteAutoConfig", "autoConfig", "1138", "autoConfigUuids", "addAutoConfigs", "updateAutoConfigs", "deleteAutoConfigs", "autoConfigUuids"},
        {"budget", "addBudget", "updateBudget", null, "budget", "1140", "budgetUuids", "addBudgets", "updateBudgets", null, "budgetUuids"}};
    /** Incremental uploads: user id, guest id, table, then param:replyKey:op (S save, D delete). */
    static final String[][] UPLOADS = {
        {"1116", "1125", "book", "newbooks:newbooks:S", "delbooks:delbooks:D"},
        {"1111", "1123", "category", "newc:newCatBack:S", "editc:editCatBack:S", "delc:delCatBack:D"},
        {"1113", "1124", "account", "newitems:newitems:S", "edititems:edititems:S", "delitems:delitems:D"},
        {"1121", "1126", "auto", "newitems:newitems:S", "edititems:edititems:S", "delitems:delitems:D"},
        {"1122", "1127", "budget", "newitems:newitems:S", "edititems:edititems:S"}};
    /** Full backup 1035/1008: param:table:op. */
    static final String[] BACKUP = {"saveBook:book:S", "deleteBook:book:D", "saveCategory:category:S",
        "updateCategory:category:S", "deleteCategory:category:D", "saveCount:account:S", "deleteCount:account:D",
        "updataCount:account:S", "saveBudget:budget:S", "updataBudget:budget:S", "saveAutoConfig:auto:S",
        "updataAutoConfig:auto:S", "deleteAutoConfig:auto:D"};
    /** Single-row edits, all echoing data.uuid: id:table:op. */
    static final String[] EDITS = {"1011:category:S", "1043:category:S", "1012:category:D", "1013:account:S",
        "1015:account:S", "1014:account:D", "1016:book:S", "1017:book:D", "1019:auto:S", "1020:auto:S",
        "1021:auto:D", "1022:budget:S", "1023:budget:S"};
    /** Names of the client's built-in books and categories (SqliteHelper.initDb), by uuid. */
    static final Map<String, String> DEFAULTS = new HashMap<>();
    static {
        String[] books = {"日常", "校园", "出差", "装修"}, cats = {
            "餐饮,零食,交通,服饰,健身,医疗,美容,购物,居家,通讯,烟酒,学习,日用,旅游,烂账,关系,电子,娱乐,宠物,其它",
            "饭卡,腐败,水电,网费,活动,电影,图书,通讯,旅游,KTV,日用,零食,交通,服饰,健身,医疗,美容,电子,娱乐,其它",
            "餐饮,礼品,烟酒,酒店,打车,火车,机票,客车,公关,通讯",
            "沙发,床,电视柜,衣柜,冰箱,洗衣机,空调,电视,桌椅,门窗,地板,瓷砖,灯具,厨具,水电,轻辅,墙漆,洁具,灶具,其它"};
        for (int i = 0; i < 4; i++) {
            DEFAULTS.put(String.valueOf(11111111 * (i + 1)), books[i]);
            String[] c = cats[i].split(",");
            for (int j = 0; j < c.length; j++) DEFAULTS.put("6666666" + (i + 1) + j, c[j]);
        }
    }

    /** Users by id: id, name, email, pwd, photoURL, token, phoneCode, autoCount, wifi, backUpType, imgPwd, pushToken. */
    public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    /** Current (valid) tokens to user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Last SMS code "sent" to each phone. */
    public final Map<String, String> lastSms = new HashMap<>();
    /** owner -> table (book, category, account, auto, budget, history) -> uuid -> row. */
    public final Map<String, Map<String, Map<String, Map<String, Object>>>> stores = new HashMap<>();
    /** Uploaded files by key, served at GET /file/<key>. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Push tokens by mobileId (1041 follows a successful login, with the new token). */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** Folder whose files are served by GET (null: none). */
    public volatile Path filesDir;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> pulls = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private long seq;
    private int nextId = 1;
    private String base, owner, mobileId;

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("standin.files", args[1]);
        ServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 10885);
        System.out.println("ServerStandIn on http://127.0.0.1:" + s.port() + "/<context>/API.jhtml");
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ServerStandIn start(int port) throws IOException {
        ServerStandIn s = new ServerStandIn();
        String dir = System.getProperty("standin.files");
        if (dir != null) s.filesDir = Paths.get(dir);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSms(String phone) {
        return lastSms.get(phone);
    }

    public synchronized Map<String, Object> user(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.get("phoneCode"))).findFirst().orElse(null);
    }

    /** A copy of one table; owner is the user id as a string, or "guest-" + mobileId. */
    public synchronized Map<String, Map<String, Object>> rows(String owner, String table) {
        return new LinkedHashMap<>(table(owner, table));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("POST") && path.endsWith("/API.jhtml")) {
                byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
                if (body.length > MAX_BODY) {
                    send(ex, 413, "text/plain", new byte[0]);
                    return;
                }
                String host = ex.getRequestHeaders().getFirst("Host"), ct = ex.getRequestHeaders().getFirst("Content-Type");
                base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                Map<String, Object> r;
                try {
                    List<Object[]> up = new ArrayList<>();
                    String json = ct != null && ct.toLowerCase().startsWith("multipart/") ? multipart(body, ct, up) : new String(body, UTF_8);
                    r = api(obj(new Json(json == null ? "{}" : json).parse()), up);
                } catch (RuntimeException e) {
                    r = reply(1, "请求格式错误: " + e);
                }
                StringBuilder b = new StringBuilder();
                json(b, r);
                send(ex, 200, "application/json; charset=UTF-8", b.toString().getBytes(UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                byte[] b = fetch(path);
                String type = URLConnection.guessContentTypeFromName(path);
                if (b == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : type != null ? type : "application/octet-stream", method.equals("HEAD") ? null : b);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b == null || b.length == 0 ? -1 : b.length);
        if (b != null && b.length > 0) ex.getResponseBody().write(b);
    }

    private byte[] fetch(String path) throws IOException {
        if (path.startsWith("/file/") && files.containsKey(path.substring(6))) return files.get(path.substring(6));
        Path dir = filesDir;
        if (dir == null) return null;
        dir = dir.toAbsolutePath().normalize();
        for (String rel : new String[]{path.substring(1), path.substring(path.lastIndexOf('/') + 1)}) {
            Path f = dir.resolve(rel).normalize();
            if (!rel.isEmpty() && f.startsWith(dir) && Files.isRegularFile(f)) return Files.readAllBytes(f);
        }
        return null;
    }

    private Map<String, Object> api(Map<String, Object> p, List<Object[]> up) {
        int id = (int) num(p.get("requestId"));
        String ids = String.valueOf(id), tok = str(p.get("token"));
        mobileId = str(p.get("mobileId"));
        Integer uid = tokens.get(tok);
        Map<String, Object> u = uid == null ? null : users.get(uid), r = reply(0, "操作成功"), d = obj(r.get("data"));
        switch (id) {
            case 1002 -> {
                String phone = str(p.get("mobile"));
                boolean known = user(phone) != null;
                if (phone.isEmpty()) return reply(1, "请填写手机号");
                // type 0 registers; type 1 is a password reset (no user) or a phone change (signed in)
                if (known && (num(p.get("type")) == 0 || u != null)) return reply(1, "该手机号已注册");
                if (!known && num(p.get("type")) == 1 && u == null) return reply(1, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                lastSms.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return r;
            }
            case 1001 -> {
                String phone = str(p.get("phoneCode"));
                if (phone.isEmpty() || str(p.get("pwd")).isEmpty()) return reply(1, "请填写手机号和密码");
                if (user(phone) != null) return reply(1, "该手机号已注册");
                if (!checkCode(phone, p)) return reply(1, "验证码错误");
                Map<String, Object> nu = new LinkedHashMap<>();
                Object[][] init = {{"id", nextId++}, {"name", str(p.get("name"))}, {"email", ""}, {"pwd", str(p.get("pwd"))},
                    {"photoURL", ""}, {"token", ""}, {"phoneCode", phone}, {"autoCount", 1}, {"wifi", 1}, {"backUpType", 0}, {"imgPwd", ""}};
                for (Object[] kv : init) nu.put((String) kv[0], kv[1]);
                users.put((Integer) nu.get("id"), nu);
                if (!up.isEmpty()) nu.put("photoURL", saveFile("photo/" + nu.get("id") + "/" + (++seq) + "_", up.get(0)));
                return login(nu, r);
            }
            case 1003 -> {
                Map<String, Object> lu = user(str(p.get("phoneCode")));
                if (lu == null || !str(p.get("pwd")).equals(lu.get("pwd"))) return reply(1, "手机号或密码错误");
                return login(lu, r);
            }
            case 1007 -> {
                Map<String, Object> ru = user(str(p.get("phoneCode")));
                if (ru == null) return reply(1, "该手机号未注册");
                if (str(p.get("newpwd")).isEmpty() || !checkCode(str(p.get("phoneCode")), p)) return reply(1, "验证码错误");
                ru.put("pwd", str(p.get("newpwd")));
                return r;
            }
            case 1041 -> {
                pushTokens.put(mobileId, str(p.get("pushToken")));
                if (u != null) u.put("pushToken", str(p.get("pushToken")));
                return r;
            }
            case 1042 -> {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("mobileId", mobileId);
                f.put("userId", u == null ? null : u.get("id"));
                for (String k : new String[]{"content", "contact", "insertTime"}) f.put(k, p.get(k));
                if (!up.isEmpty()) f.put("image", saveFile("feedback/" + (feedback.size() + 1) + "_", up.get(0)));
                feedback.add(f);
                return r;
            }
            case 1027 -> {
                if (u != null) {
                    tokens.remove(tok);
                    u.put("token", "");
                }
                return r;
            }
            default -> {
            }
        }
        boolean guest = id == 1008;
        for (String[] t : UPLOADS) guest |= t[1].equals(ids);
        if (guest) owner = "guest-" + mobileId;
        else if (u == null) return tok.isEmpty() ? reply(1, "请先登录") : reply(100, "您的账号已在别的设备登录");
        else owner = String.valueOf(u.get("id"));
        switch (id) {
            case 1004 -> {
                if (!str(p.get("email")).contains("@")) return reply(1, "邮箱格式错误");
                u.put("email", str(p.get("email")));
                d.put("autoCount", u.get("autoCount"));
            }
            case 1005 -> u.put("email", "");
            case 1009 -> {
                if (up.isEmpty()) return reply(1, "请选择头像");
                u.put("photoURL", saveFile("photo/" + owner + "/" + (++seq) + "_", up.get(0)));
                d.put("photoURL", u.get("photoURL"));
            }
            case 1010 -> {
                String name = str(p.get("name"));
                if (name.isEmpty() || name.length() > 20) return reply(1, "昵称长度应为1-20个字");
                u.put("name", name);
            }
            case 1024 -> u.put("imgPwd", str(p.get("imgpwd")));
            case 1034 -> u.put("autoCount", (int) num(p.get("autoCount")));
            case 1040 -> {
                String phone = str(p.get("mobile"));
                if (phone.isEmpty() || user(phone) != null) return reply(1, "该手机号已注册");
                if (!checkCode(phone, p)) return reply(1, "验证码错误");
                u.put("phoneCode", phone);
            }
            case 1036 -> claim();
            case 1992 -> {
                for (String[] t : TABLES) {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> row : table(owner, t[0]).values()) l.add(map("uuid", row.get("uuid"), "updateTime", row.get("updateTime")));
                    r.put(t[10], l);
                }
            }
            case 1997 -> {
                List<Object> back = new ArrayList<>();
                for (Object[] f : up) {
                    String part = (String) f[0], name = (String) f[1];
                    saveFile("img/" + owner + "/", f);
                    Map<String, Object> row = table(owner, "account").get(part);
                    if (!part.matches("File\\d+")) {
                        if (row != null) row.put("photoName", name);
                        back.add(map("uuid", part, "status", 1));
                    } else {
                        for (Map<String, Object> a : table(owner, "account").values())
                            if (name.equals(a.get("photoName"))) back.add(map("uuid", a.get("uuid"), "status", 1));
                    }
                }
                r.put("uploadFilesBack", back);
            }
            case 1035, 1008 -> {
                for (String b : BACKUP) {
                    String[] s = b.split(":");
                    for (Object o : list(p.get(s[0]))) apply(s[1], s[2], obj(o), false);
                }
                for (Object[] f : up) saveFile("img/" + owner + "/", f);
                String[][] settings = {{"imgpwd", "imgPwd"}, {"backUpType", "backUpType"}, {"wifi", "wifi"}, {"autoCount", "autoCount"}};
                if (id == 1035) for (String[] kv : settings) if (p.containsKey(kv[0])) u.put(kv[1], p.get(kv[0]));
            }
            case 1037, 1038 -> pull(u, d, id == 1037);
            default -> {
                return table(id, ids, p, up, r, d);
            }
        }
        return r;
    }

    /** The table-driven requests: uploads, downloads and single-row edits. */
    private Map<String, Object> table(int id, String ids, Map<String, Object> p, List<Object[]> up, Map<String, Object> r, Map<String, Object> d) {
        for (String[] t : UPLOADS) {
            if (!t[0].equals(ids) && !t[1].equals(ids)) continue;
            for (int k = 3; k < t.length; k++) {
                String[] s = t[k].split(":");
                List<Object> back = new ArrayList<>();
                for (Object o : list(p.get(s[0]))) {
                    apply(t[2], s[2], obj(o), false);
                    back.add(map("uuid", obj(o).get("uuid"), "status", 0));
                }
                r.put(s[1], back);
            }
            return r;
        }
        for (String[] t : TABLES) {
            if (!t[5].equals(ids)) continue;
            Map<String, Long> have = new HashMap<>();
            for (Object o : list(p.get(t[6]))) have.put(str(obj(o).get("uuid")), num(obj(o).get("updateTime")));
            List<Object> add = new ArrayList<>(), upd = t[7].equals(t[8]) ? add : new ArrayList<>(), del = new ArrayList<>();
            for (Map<String, Object> row : table(owner, t[0]).values()) {
                Long c = have.get(str(row.get("uuid")));
                if (Boolean.TRUE.equals(row.get("deleted"))) {
                    if (c != null) del.add(view(t[0], row, true));
                } else if (c == null) add.add(view(t[0], row, false));
                else if (num(row.get("updateTime")) > c) upd.add(view(t[0], row, false));
            }
            d.put(t[7], add);
            d.put(t[8], upd);
            if (t[9] != null) d.put(t[9], del);
            return r;
        }
        for (String e : EDITS) {
            String[] s = e.split(":");
            if (!s[0].equals(ids)) continue;
            Map<String, Object> item = new LinkedHashMap<>(p);
            Object noPhoto = item.remove("isDeletePhoto");
            apply(s[1], s[2], item, true);
            Map<String, Object> row = table(owner, s[1]).get(str(p.get("uuid")));
            if (id == 1015 && row != null) {
                if (num(noPhoto) == 1) row.put("photoName", "");
                if (!up.isEmpty()) {
                    saveFile("img/" + owner + "/", up.get(0));
                    row.put("photoName", up.get(0)[1]);
                }
            }
            d.put("uuid", str(p.get("uuid")));
            return r;
        }
        return reply(1, "未知的请求: " + id);
    }

    private Map<String, Object> login(Map<String, Object> u, Map<String, Object> r) {
        tokens.remove(str(u.get("token")));
        String token = UUID.randomUUID().toString().replace("-", "");
        u.put("token", token);
        tokens.put(token, (Integer) u.get("id"));
        for (String k : new String[]{"id", "name", "email", "pwd", "photoURL", "token", "phoneCode", "autoCount", "wifi", "backUpType"})
            obj(r.get("data")).put(k, u.get(k));
        return r;
    }

    private boolean checkCode(String phone, Map<String, Object> p) {
        if (!str(p.get("code")).equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** Stores an uploaded part under prefix + file name and returns its URL. */
    private String saveFile(String prefix, Object[] part) {
        String key = prefix + part[1];
        files.put(key, (byte[]) part[2]);
        return url(key);
    }

    /** The URL at which GET serves files.get(key), on the host the client used. */
    private String url(String key) {
        StringBuilder b = new StringBuilder(base).append("/file");
        for (String seg : key.split("/")) b.append('/').append(URLEncoder.encode(seg, UTF_8).replace("+", "%20"));
        return b.toString();
    }

    /** 1036: the guest data of this mobileId becomes the user's. */
    private void claim() {
        Map<String, Map<String, Map<String, Object>>> g = stores.remove("guest-" + mobileId);
        if (g != null) g.forEach((t, rows) -> rows.forEach((k, row) -> {
            row.put("_m", ++seq);
            table(owner, t).put(k, row);
        }));
        String from = "img/guest-" + mobileId + "/";
        for (String k : new ArrayList<>(files.keySet()))
            if (k.startsWith(from)) files.put("img/" + owner + "/" + k.substring(from.length()), files.remove(k));
    }

    /**
     * 1037 (all live rows) and 1038 (rows changed by other devices since this device's last pull;
     * the request carries no time, so the server remembers it per user and mobileId).
     */
    private void pull(Map<String, Object> u, Map<String, Object> d, boolean all) {
        String key = owner + "|" + mobileId;
        long since = all ? 0 : pulls.getOrDefault(key, 0L);
        for (String[] t : TABLES) {
            List<Object> add = new ArrayList<>(), upd = t[1].equals(t[2]) ? add : new ArrayList<>(), del = new ArrayList<>();
            for (Map<String, Object> row : table(owner, t[0]).values()) {
                boolean gone = Boolean.TRUE.equals(row.get("deleted"));
                if (all ? gone : num(row.get("_m")) <= since || mobileId.equals(row.get("_by"))) continue;
                if (gone) del.add(view(t[0], row, true));
                else (num(row.get("_c")) > since ? add : upd).add(view(t[0], row, false));
            }
            if (all) {
                d.put(t[4], add);
                continue;
            }
            d.put(t[1], add);
            d.put(t[2], upd);
            if (t[3] != null) d.put(t[3], del);
        }
        if (all) d.put("historyBudget", new ArrayList<>(table(owner, "history").values()));
        pulls.put(key, seq);
        for (String[] kv : new String[][]{{"autoCount", "autoCount"}, {"userPhoto", "photoURL"}, {"imgPwd", "imgPwd"}, {"wifi", "wifi"}, {"backUpType", "backUpType"}})
            d.put(kv[0], u.get(kv[1]));
    }

    private void apply(String t, String op, Map<String, Object> item, boolean force) {
        if (op.equals("S")) save(t, item, force);
        else delete(t, str(item.get("uuid")), num(item.get("updateTime")));
    }

    /**
     * Upserts a row. A bulk upload older than the stored row only fills missing fields; a
     * single-row edit (force) always applies and never moves updateTime back.
     */
    private void save(String t, Map<String, Object> item, boolean force) {
        String uuid = str(item.get("uuid"));
        if (uuid.isEmpty()) return;
        if (item.containsKey("accountBookUuid")) item.put("bookUuid", item.remove("accountBookUuid"));
        Map<String, Object> row = table(owner, t).get(uuid);
        long ut = num(item.getOrDefault("updateTime", item.getOrDefault("insertTime", System.currentTimeMillis())));
        long old = row == null ? 0 : num(row.get("updateTime"));
        boolean newer = row == null || force || ut >= old;
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("_c", ++seq);
            table(owner, t).put(uuid, row);
        }
        for (Map.Entry<String, Object> e : item.entrySet()) {
            if (META.contains(e.getKey())) continue;
            if (newer) row.put(e.getKey(), e.getValue());
            else row.putIfAbsent(e.getKey(), e.getValue());
        }
        if (!newer) return;
        row.put("updateTime", Math.max(ut, force ? old : 0));
        row.putIfAbsent("insertTime", ut);
        row.put("deleted", false);
        row.put("_m", ++seq);
        row.put("_by", mobileId);
        if (t.equals("budget")) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            c.setTimeInMillis(num(row.get("updateTime")));
            row.put("month", c.get(Calendar.MONTH) + 1);
            // the daily book keeps a budget per month (BugsetDbManger): remember the latest per month
            if ("11111111".equals(row.get("bookUuid"))) table(owner, "history").put(String.valueOf(row.get("month")), view(t, row, false));
        }
    }

    /** Marks a row deleted (a tombstone if unknown); deleting a book deletes its categories and records. */
    private void delete(String t, String uuid, long ut) {
        if (uuid.isEmpty()) return;
        Map<String, Object> row = table(owner, t).computeIfAbsent(uuid, k -> map("uuid", k, "_c", ++seq));
        row.put("deleted", true);
        row.put("updateTime", ut > 0 ? ut : System.currentTimeMillis());
        row.put("_m", ++seq);
        row.put("_by", mobileId);
        if (t.equals("book")) for (String c : new String[]{"category", "account"})
            for (Map<String, Object> r : new ArrayList<>(table(owner, c).values()))
                if (uuid.equals(r.get("bookUuid")) && !Boolean.TRUE.equals(r.get("deleted"))) delete(c, str(r.get("uuid")), ut);
    }

    /** A row in the shape the client's download code reads. */
    private Map<String, Object> view(String t, Map<String, Object> r, boolean deleted) {
        Map<String, Object> v = new LinkedHashMap<>();
        if (t.equals("category")) v.put("categoryUuid", r.get("uuid"));
        v.put("uuid", r.get("uuid"));
        if (deleted) return v;
        long insert = num(r.get("insertTime")), update = num(r.get("updateTime"));
        switch (t) {
            case "book" -> v.put("name", str(r.get("name")));
            case "category" -> {
                v.put("categoryName", str(r.get("name")));
                v.put("bookUuid", str(r.get("bookUuid")));
                v.put("bookName", name("book", r.get("bookUuid")));
                v.put("type", r.getOrDefault("type", 1));
                insert = update; // the client keeps a category's insertTime as its updateDate
            }
            case "account" -> {
                for (String k : new String[]{"cost", "bookUuid", "categoryUuid", "description"}) v.put(k, str(r.get(k)));
                v.put("bookName", name("book", r.get("bookUuid")));
                v.put("categoryName", name("category", r.get("categoryUuid")));
                v.put("isAuto", r.getOrDefault("isAuto", 0));
                v.put("type", r.getOrDefault("type", 0));
                String key = "img/" + owner + "/" + str(r.get("photoName"));
                v.put("photoURL", str(r.get("photoName")).isEmpty() || !files.containsKey(key) ? "" : url(key));
            }
            case "auto" -> {
                v.put("cost", str(r.get("cost")));
                v.put("categoryUuid", str(r.get("categoryUuid")));
                v.put("categoryName", name("category", r.get("categoryUuid")));
                v.put("day", r.getOrDefault("day", 1));
                v.put("period", r.getOrDefault("period", 1));
            }
            default -> {
                v.put("bookUuid", str(r.get("bookUuid")));
                v.put("budget", str(r.get("budget")));
                v.put("month", r.get("month"));
            }
        }
        v.put("insertTime", insert);
        v.put("updateTime", update);
        return v;
    }

    private String name(String t, Object uuid) {
        Map<String, Object> row = table(owner, t).get(str(uuid));
        return row != null && row.get("name") != null ? str(row.get("name")) : DEFAULTS.getOrDefault(str(uuid), "");
    }

    private Map<String, Map<String, Object>> table(String owner, String t) {
        return stores.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(t, k -> new LinkedHashMap<>());
    }

    static Map<String, Object> reply(int result, String message) {
        return map("result", result, "message", message, "data", new LinkedHashMap<String, Object>());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new IllegalArgumentException("object expected");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- multipart/form-data: the "json" text part (or the first text part holding an object) and the file parts ----

    static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** Returns the JSON text and adds {partName, baseFileName, bytes} per file part. */
    static String multipart(byte[] body, String ct, List<Object[]> out) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) throw new IllegalArgumentException("no boundary");
        byte[] b = new byte[body.length + 2], delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1), end = "\r\n\r\n".getBytes(ISO_8859_1);
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        String json = null;
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start), head = indexOf(b, end, start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next);
            Matcher n = NAME.matcher(h), f = FILENAME.matcher(h);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) out.add(new Object[]{name, f.group(1).replaceAll(".*[/\\\\]", ""), content});
            else if (name.equals("json") || json == null && content.length > 0 && content[0] == '{') json = new String(content, UTF_8);
            pos = next;
        }
        return json;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON: maps, lists, strings, numbers (Long or Double), booleans, null ----

    static void json(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object e : c) {
                b.append(sep);
                json(b, e);
                sep = ",";
            }
            b.append(']');
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            quote(b, o.toString());
        }
    }

    static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            ws();
            if (i < s.length()) throw error();
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (skip(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip(']')) return l;
                do l.add(value()); while (skip(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw error();
            try {
                return Long.parseLong(n);
            } catch (NumberFormatException e) {
                return Double.parseDouble(n);
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i++) != '"') throw error();
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    default -> b.append(c);
                }
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean skip(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!skip(c)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }
}
