// Stand-in for the app's server (its request handling), written from the app's own calls: the
// Retrofit paths in adacore/retrofit, the bodies CallAPI builds
// and the reply keys the adacore.db classes and the screens read. One route table; each handler
// computes its reply from the request and the Store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.libsodium.jni.crypto.Box;
import org.libsodium.jni.crypto.SecretBox;
import org.libsodium.jni.keys.KeyPair;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class Routes extends Dispatcher {
    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Route> table = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** "METHOD /path?query" of every request, in arrival order. */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final List<Voip> sockets = new CopyOnWriteArrayList<>();

    interface Handler { MockResponse handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final String[] segs; final Handler h;
        Route(String method, String path, Handler h) { this.method = method; this.segs = path.split("/"); this.h = h; }
    }

    /** A business or request error: HTTP code (200 = result:false) and message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    Routes(Store store) {
        this.store = store;
        // start, login, session
        on("GET", "rest/system-config/app-version", this::appVersion);
        on("GET", "client-all", this::clientAll);
        on("GET", "rest/user/get-group-by-user", this::groupByUser);
        on("POST", "rest/user/signin", this::signIn);
        on("POST", "rest/user/signIn-with-token", this::signInWithToken);
        on("POST", "rest/msg-member/signout/{deviceID}/{userID}/{userGroup}", this::signOut);
        on("POST", "sodium-handshake", this::handshake);
        on("GET", "rest/user/validate-consent", this::validateConsent);
        on("POST", "rest/user/accept-consent", this::acceptConsent);
        on("GET", "rest/system-config/get-consent", this::getConsent);
        // profile, contacts, inbox, settings, devices
        on("GET", "rest/user/profile-new/{group}/{userID}", this::profile);
        on("GET", "rest/user/get-all-phonebook", this::phonebook);
        on("POST", "rest/user/search-contact-new", this::searchContact);
        on("GET", "rest/inbox/get-inbox", this::inbox);
        on("POST", "rest/user/set-setting", this::setSetting);
        on("POST", "rest/msg-member/register-device/{userGroup}/{userID}/android/{deviceID}", r -> registerDevice(r, false));
        on("POST", "rest/msg-member/register-voip/{userGroup}/{userID}/android/{deviceID}", r -> registerDevice(r, true));
        on("GET", "rest/features/get", this::features);
        on("GET", "rest/features/get-tutorial", r -> ok(store.arr("versions").deepCopy()));
        // home
        on("GET", "rest/news-feed/get", this::newsCategories);
        on("GET", "rest/news-feed/get-by-category/{siteID}/{seq}", this::newsList);
        on("GET", "rest/news-feed/get-detail-by-docno/{categoryID}", this::newsDetail);
        on("POST", "rest/proxy/translate", this::translate);
        on("GET", "rest/holiday/get-all-holiday", this::allHolidays);
        on("GET", "rest/holiday/get-next-holiday", this::nextHoliday);
        on("GET", "rest/ads/get-ads", this::ads);
        on("PATCH", "rest/ads/mark-as-viewed", this::markAdViewed);
        // chat
        on("GET", "rest/msg-groups/get-bot-room", this::botRooms);
        on("GET", "rest/msg-groups/get-unread-messages", this::unread);
        on("GET", "rest/msg-groups/get-related-rooms/{userGroup}/{userID}", this::relatedRooms);
        on("GET", "rest/msg-groups/get-private-room-members", this::privateRoom);
        on("POST", "rest/msg-groups/get-room-member/{userGroup}/{userID}", this::createPrivateRoom);
        on("POST", "rest/msg-groups/join-event-room/{eventID}", this::joinEventRoom);
        on("GET", "rest/msg-groups/get-event-room", this::eventRooms);
        on("POST", "rest/msg-groups/update-room/{roomID}", this::updateRoom);
        // services: events, quiz, bus
        on("GET", "rest/event-register/my-event", this::myEvents);
        on("GET", "rest/event-register/get-event/{eventID}", this::getEvent);
        on("POST", "rest/event-register/register/{eventID}", this::registerEvent);
        on("POST", "rest/event-register/review/{memberID}", this::reviewEvent);
        on("GET", "rest/quiz/get-all", this::quizSets);
        on("GET", "rest/quiz/get-result/{quizID}", this::quizResult);
        on("POST", "rest/quiz/submit-answers", this::quizSubmit);
        on("GET", "rest/shuttle-bus/get-station", this::busStations);
        on("GET", "rest/shuttle-bus/get-place", this::busRoutes);
        on("GET", "rest/shuttle-bus/get-time-table/{placeID}", this::busTimeTable);
        on("GET", "rest/shuttle-bus/tracking/{placeID}", this::busTracking);
        // Office 365 rooms
        on("GET", "rest/booking/get-rooms", this::o365Rooms);
        on("POST", "rest/booking/search-room", this::o365Search);
        on("POST", "rest/booking/appointment", this::o365Book);
        on("POST", "rest/booking/get-reserved", this::o365Reserved);
        on("POST", "rest/booking/cancel", this::o365Cancel);
        // the older Exchange room reservation
        on("GET", "rest/room-reservation/get-buildings", this::buildings);
        on("POST", "rest/room-reservation/search-room", this::ewsSearch);
        on("POST", "rest/room-reservation/get-reserved", this::ewsReserved);
        on("POST", "rest/room-reservation/create", r -> ewsSave(r, false));
        on("POST", "rest/room-reservation/edit", r -> ewsSave(r, true));
        on("POST", "rest/room-reservation/cancel", this::ewsCancel);
        on("POST", "rest/ews/verify", this::ewsVerify);
        // messenger tracking
        on("POST", "rest/tracking/get-request", this::trackingList);
        on("POST", "rest/tracking/get-favorite-template", this::templateList);
        on("GET", "rest/tracking/get-tracking-detail", this::trackingDetail);
        on("GET", "rest/tracking/get-favorite-template-detail", this::templateDetail);
        on("POST", "rest/tracking/cancel-tracking-request", this::trackingCancel);
        on("POST", "rest/messenger/update-rating-task", this::trackingRate);
        on("POST", "rest/tracking/unfavorite-template", this::unfavorite);
        on("POST", "rest/tracking/new-request", r -> trackingSave(r, false));
        on("POST", "rest/tracking/update-tracking-request", r -> trackingSave(r, true));
        // files and the VoIP socket
        on("GET", "file", this::file);
        on("GET", "view/{code}/{kind}/{name}", this::file);
        on("GET", "socket", r -> new MockResponse().withWebSocketUpgrade(new Voip()));
        // the pages the seeded web features, bots and update_url point at
        on("GET", "web/{page}", this::page);
        on("GET", "web/bot/{page}", this::page);
        on("GET", "web/chat/{page}", this::page);
        on("GET", "download/{page}", this::page);
        on("GET", "booking", this::page);   // the room schedule page (booking/?user=..#schedule)
    }

    private void on(String method, String path, Handler h) { table.add(new Route(method, path, h)); }

    // ------------------------------------------------------------------ dispatch

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        log.add(request.getMethod() + " " + request.getPath());
        String full = request.getPath() == null ? "/" : request.getPath();
        int q = full.indexOf('?');
        String path = q < 0 ? full : full.substring(0, q);
        try { path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"); } catch (Exception ignored) { }
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        Route best = null, wrongMethod = null;
        Map<String, String> bestParams = null;
        for (Route rt : table) {
            Map<String, String> params = match(rt, segs);
            if (params == null) continue;
            if (!rt.method.equalsIgnoreCase(request.getMethod())) { wrongMethod = rt; continue; }
            if (best == null || rt.segs.length > best.segs.length) { best = rt; bestParams = params; }
        }
        if (best == null) {
            return wrongMethod != null ? error(405, "Method not allowed") : error(404, "Not found: " + path);
        }
        StringBuilder prefix = new StringBuilder("/");
        for (int i = 0; i < segs.size() - best.segs.length; i++) prefix.append(segs.get(i)).append('/');
        Req r = new Req(request, bestParams, prefix.toString());
        try {
            synchronized (store) {
                return best.h.handle(r);
            }
        } catch (Fail f) {
            return f.code == 200 ? fail(f.getMessage()) : error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, "Server error: " + e);
        }
    }

    private static Map<String, String> match(Route rt, List<String> segs) {
        int n = rt.segs.length, off = segs.size() - n;
        if (off < 0) return null;
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String p = rt.segs[i], s = segs.get(off + i);
            if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), s);
            else if (!p.equals(s)) return null;
        }
        return params;
    }

    /** One request, with the helpers the handlers use. */
    final class Req {
        final RecordedRequest raw; final Map<String, String> params; final HttpUrl url; final byte[] body;
        final String base;
        private JsonObject json;

        Req(RecordedRequest raw, Map<String, String> params, String prefix) {
            this.raw = raw; this.params = params; this.url = raw.getRequestUrl();
            this.body = raw.getBody().clone().readByteArray();
            String host = "http://127.0.0.1:" + (url == null ? 0 : url.port());
            this.base = host + prefix;
        }

        String header(String name) { return raw.getHeader(name); }
        String q(String name) { return url == null ? null : url.queryParameter(name); }
        String p(String name) { return params.get(name); }
        String udid() { String u = header("udid"); return u == null ? "" : u; }
        boolean th() { return "th".equalsIgnoreCase(header("ada-language")); }

        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                if (s.isEmpty()) json = new JsonObject();
                else {
                    try {
                        JsonElement e = JsonParser.parseString(s);
                        if (!e.isJsonObject()) throw new Fail(400, "Body must be a JSON object");
                        json = e.getAsJsonObject();
                    } catch (com.google.gson.JsonParseException e) {
                        throw new Fail(400, "Body is not JSON");
                    }
                }
            }
            return json;
        }

        String form(String name) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    }
                } catch (Exception ignored) { }
            }
            return null;
        }

        /** The signed-in user (bound to the udid header); none -> HTTP 401. */
        JsonObject me() {
            JsonObject u = store.sessionUser(udid());
            if (u == null) throw new Fail(401, "Unauthorized");
            return u;
        }

        /** The client of the request: the ada-client header, else the signed-in user's group; none -> 401. */
        JsonObject client() {
            JsonObject c = store.client(header("ada-client"));
            if (c == null) {
                JsonObject u = store.sessionUser(udid());
                if (u != null) c = store.client(str(u, "user_group"));
            }
            if (c == null) throw new Fail(401, "Unauthorized");
            return c;
        }

        String code() { return str(client(), "code"); }

        String fileUrl(String id, String mediaType) {
            return id == null || id.isEmpty() ? null : base + "file?id=" + id + "&mediaType=" + mediaType;
        }

        /** {base} in seed strings -> this request's base URL. */
        String fill(String s) { return s == null ? null : s.replace("{base}", base); }
    }

    // ------------------------------------------------------------------ reply helpers

    private MockResponse json(int code, JsonObject o) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(o));
    }

    MockResponse ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return json(200, o);
    }

    private MockResponse ok(JsonElement data, JsonObject pageResult) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        o.add("pageResult", pageResult);
        return json(200, o);
    }

    private MockResponse fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", message);
        return json(200, o);
    }

    private MockResponse error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", message);
        return json(code, o);
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k, int def) {
        try { return o == null || !o.has(k) || o.get(k).isJsonNull() ? def : o.get(k).getAsInt(); }
        catch (RuntimeException e) { throw new Fail(400, "Bad number: " + k); }
    }

    static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static String need(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null) throw new Fail(400, "Missing field: " + k);
        return v;
    }

    static String needQ(Req r, String k) {
        String v = r.q(k);
        if (v == null) throw new Fail(400, "Missing field: " + k);
        return v;
    }

    static int toInt(String s, String what) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { throw new Fail(400, "Bad id: " + what); }
    }

    /** Copy of o with only the given keys (missing keys left out). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    /** Deep copy of o without the given keys. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject r = o.deepCopy();
        for (String k : keys) r.remove(k);
        return r;
    }

    private static boolean mine(JsonObject rec, JsonObject me) {
        return Store.userKey(me).equalsIgnoreCase(str(rec, "user"));
    }

    private List<JsonObject> ofClient(String key, String code) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (code.equalsIgnoreCase(str(o, "client"))) out.add(o);
        }
        return out;
    }

    static final String DAY = "yyyy-MM-dd", MIN = "yyyy-MM-dd HH:mm", SEC = "yyyy-MM-dd HH:mm:ss";

    static Date parse(String s, String pattern, String what) {
        if (s == null) throw new Fail(400, "Missing field: " + what);
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(s);
        } catch (ParseException e) {
            throw new Fail(400, "Bad date in " + what + ": " + s);
        }
    }

    static String fmt(Date d, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(d); }

    static int cmpVersion(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ------------------------------------------------------------------ start, login, session

    private MockResponse appVersion(Req r) {
        JsonObject cfg = store.obj("app_version");
        String latest = str(cfg, "latest_version"), min = str(cfg, "minimum_version");
        if (latest == null) latest = "1.0.0";
        if (min == null) min = latest;
        String v = str(cfg, "current_version");
        if (v == null) v = min;
        JsonObject d = new JsonObject();
        boolean need = cmpVersion(v, latest) < 0;
        d.addProperty("need_update", need);
        d.addProperty("force_update", need && (cmpVersion(v, min) < 0 || bool(cfg, "force_update")));
        d.addProperty("update_url", r.fill(str(cfg, "update_url")));
        d.addProperty("lastest_version", latest);
        return ok(d);
    }

    private MockResponse clientAll(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.arr("clients")) a.add(pick(e.getAsJsonObject(), "code", "domain", "name"));
        return ok(a);
    }

    private MockResponse groupByUser(Req r) {
        String user = needQ(r, "user").trim();
        String domain = user.contains("@") ? user.substring(user.lastIndexOf('@') + 1) : user;
        JsonObject c = store.clientByDomain(domain);
        return ok(c == null ? JsonNull.INSTANCE : new JsonPrimitive(str(c, "code")));
    }

    /** ADAUser keys for the sign-in reply. */
    private JsonObject adaUser(Req r, JsonObject u) {
        JsonObject o = pick(u, "id", "usid", "user_name", "create_date", "user_group", "user_name_th", "nickname", "unit");
        o.addProperty("login", 1);
        o.addProperty("picture", r.fileUrl("user-" + str(u, "usid").toLowerCase(), "profilePicture"));
        o.addProperty("raw", rawOf(r, u).toString());
        return o;
    }

    private MockResponse signedIn(Req r, JsonObject u) {
        store.sessions.put(r.udid(), Store.userKey(u));
        JsonObject client = store.client(str(u, "user_group"));
        JsonObject theme = client.getAsJsonObject("theme").deepCopy();
        theme.addProperty("code", str(client, "code"));
        for (String k : new ArrayList<>(theme.keySet())) {
            if (theme.get(k).isJsonPrimitive() && theme.get(k).getAsJsonPrimitive().isString()) theme.addProperty(k, r.fill(theme.get(k).getAsString()));
        }
        JsonObject d = new JsonObject();
        d.add("user", adaUser(r, u));
        d.add("theme", theme);
        return ok(d);
    }

    private MockResponse signIn(Req r) {
        JsonObject b = r.json();
        String id = need(b, "userID"), pw = need(b, "password"), group = need(b, "userGroup");
        JsonObject u = store.user(id.trim(), group.trim());
        if (u == null || !pw.equals(str(u, "password"))) throw new Fail(200, "Invalid username or password");
        return signedIn(r, u);
    }

    private MockResponse signInWithToken(Req r) {
        String token = need(r.json(), "token");
        JsonObject u = token.startsWith("msal:") ? store.userByEmail(token.substring(5)) : null;
        if (u == null) throw new Fail(200, "Invalid token");
        return signedIn(r, u);
    }

    private MockResponse signOut(Req r) {
        boolean had = store.sessions.remove(r.p("deviceID")) != null;
        had |= store.sessions.remove(r.udid()) != null;
        JsonObject d = new JsonObject();
        d.addProperty("signed_out", had);
        return ok(d);
    }

    /** Server side of LibsodiumHelper.handshake: body = the client's raw public key. */
    private MockResponse handshake(Req r) {
        if (r.body.length != 32) {
            JsonObject o = new JsonObject();
            o.addProperty("status", false);
            o.addProperty("message", "Body must be the 32-byte public key");
            return json(400, o);
        }
        KeyPair server = new KeyPair();
        byte[] secret = new byte[32], nonce = new byte[24];
        random.nextBytes(secret);
        random.nextBytes(nonce);
        byte[] boxed = new Box(r.body, server.getPrivateKey().toBytes()).encrypt(nonce, secret);
        byte[] done = new SecretBox(secret).encrypt(nonce, "SECURITY-DONE".getBytes(StandardCharsets.UTF_8));
        Base64.Encoder b64 = Base64.getEncoder();
        store.sodiumSecrets.put(r.udid(), b64.encodeToString(secret));
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("$1", b64.encodeToString(nonce));
        o.addProperty("$2", b64.encodeToString(server.getPublicKey().toBytes()));
        o.addProperty("$3", b64.encodeToString(boxed));
        o.addProperty("message", b64.encodeToString(done));
        return json(200, o);
    }

    private MockResponse validateConsent(Req r) {
        JsonObject me = r.me();
        JsonObject d = new JsonObject();
        d.addProperty("display", !bool(me, "consent_accepted"));
        d.addProperty("html", str(store.obj("consent"), r.th() ? "html_th" : "html_en"));
        return ok(d);
    }

    private MockResponse acceptConsent(Req r) {
        JsonObject me = r.me();
        me.addProperty("consent_accepted", true);
        me.addProperty("consent_date", fmt(new Date(), SEC));
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("message", "Consent accepted");
        o.add("data", JsonNull.INSTANCE);
        return json(200, o);
    }

    private MockResponse getConsent(Req r) {
        return ok(new JsonPrimitive(str(store.obj("consent"), r.th() ? "html_th" : "html_en")));
    }

    // ------------------------------------------------------------------ profile, contacts, inbox

    /** The raw attributes of a user (ADAContactUser.raw): profile + email + member (ADAUser). */
    private JsonObject rawOf(Req r, JsonObject u) {
        JsonObject raw = u.getAsJsonObject("profile").deepCopy();
        raw.addProperty("user_id", str(u, "usid"));
        raw.addProperty("user_group", str(u, "user_group"));
        raw.addProperty("email", str(u, "email"));
        JsonObject member = pick(u, "id", "usid", "user_name", "create_date", "user_group", "user_name_th", "nickname", "unit");
        member.addProperty("login", 0);
        raw.add("member", member);
        return raw;
    }

    /** ADAContactUser keys for a user. */
    JsonObject contact(Req r, JsonObject u) {
        JsonObject p = u.getAsJsonObject("profile");
        JsonObject client = store.client(str(u, "user_group"));
        JsonObject c = new JsonObject();
        c.addProperty("id", num(u, "id", 0));
        c.addProperty("user_id", str(u, "usid"));
        c.addProperty("user_group", str(u, "user_group"));
        c.addProperty("agent", num(p, "agent", 0));
        c.addProperty("contact_display", str(p, "firstname_th") + " " + str(p, "lastname_th") + " (" + str(p, "nickname_th") + ")");
        c.addProperty("contact_display_en", str(p, "firstname_en") + " " + str(p, "lastname_en") + " (" + str(u, "nickname") + ")");
        c.addProperty("group_seq", "1");
        c.addProperty("columns", client == null || !client.has("columns") ? "[]" : client.get("columns").toString());
        c.addProperty("company_th", str(p, "company_th"));
        c.addProperty("company_en", str(p, "company_en"));
        c.addProperty("user_image", r.fileUrl("user-" + str(u, "usid").toLowerCase(), "profilePicture"));
        c.addProperty("email", str(u, "email"));
        c.addProperty("firstname_th", str(p, "firstname_th"));
        c.addProperty("lastname_th", str(p, "lastname_th"));
        c.addProperty("firstname_en", str(p, "firstname_en"));
        c.addProperty("lastname_en", str(p, "lastname_en"));
        c.addProperty("nickname_th", str(p, "nickname_th"));
        c.addProperty("position", str(p, r.th() ? "position_th" : "position_en"));
        c.addProperty("phoneno", str(p, "phoneno"));
        c.addProperty("site", str(p, "site"));
        c.addProperty("mobile", str(p, "mobile"));
        c.addProperty("ext", str(p, "ext"));
        c.addProperty("unit", str(p, r.th() ? "unit_th" : "unit_en"));
        c.addProperty("unitid", str(p, "unitid"));
        c.addProperty("call_id", str(p, "call_id"));
        c.addProperty("raw", rawOf(r, u).toString());
        c.addProperty("insert_time", str(u, "create_date"));
        for (String k : new String[]{"contact_cover_image", "recent_cover_image", "message_cover_image", "service_cover_image", "people_cover_image"}) {
            c.addProperty(k, "cover-" + k.substring(0, k.indexOf('_')));
        }
        return c;
    }

    private MockResponse profile(Req r) {
        r.me();
        JsonObject u = store.user(r.p("userID"), r.p("group"));
        return ok(u == null ? JsonNull.INSTANCE : contact(r, u));
    }

    private List<JsonObject> usersOf(String group) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.arr("users")) {
            if (group.equalsIgnoreCase(str(e.getAsJsonObject(), "user_group"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private MockResponse phonebook(Req r) {
        JsonObject me = r.me();
        JsonArray a = new JsonArray();
        for (JsonObject u : usersOf(str(me, "user_group"))) {
            JsonObject p = u.getAsJsonObject("profile");
            JsonObject o = new JsonObject();
            o.addProperty("user_id", str(u, "usid"));
            o.addProperty("user_group", str(u, "user_group"));
            o.addProperty("contact_display", str(p, r.th() ? "firstname_th" : "firstname_en") + " " + str(p, r.th() ? "lastname_th" : "lastname_en"));
            o.addProperty("mobile", str(p, "mobile"));
            o.addProperty("email", str(u, "email"));
            o.addProperty("image_url", r.fileUrl("user-" + str(u, "usid").toLowerCase(), "profilePicture"));
            a.add(o);
        }
        return ok(a);
    }

    private MockResponse searchContact(Req r) {
        JsonObject me = r.me();
        String kw = r.form("keyword");
        String type = r.header("Content-Type");
        if (kw == null && type != null && type.contains("json")) kw = str(r.json(), "keyword");
        if (kw == null) throw new Fail(400, "Missing field: keyword");
        String k = kw.trim().toLowerCase();
        JsonArray a = new JsonArray();
        for (JsonObject u : usersOf(str(me, "user_group"))) {
            StringBuilder hay = new StringBuilder(str(u, "usid") + " " + str(u, "email") + " " + str(u, "user_name") + " " + str(u, "nickname"));
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("profile").entrySet()) hay.append(' ').append(e.getValue().getAsString());
            if (hay.toString().toLowerCase().contains(k)) a.add(contact(r, u));
        }
        return ok(a);
    }

    private MockResponse inbox(Req r) {
        JsonObject me = r.me();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.arr("inbox")) if (mine(e.getAsJsonObject(), me)) mine.add(e.getAsJsonObject());
        mine.sort((x, y) -> str(y, "date").compareTo(str(x, "date")));
        JsonArray a = new JsonArray();
        for (JsonObject o : mine) a.add(without(o, "user"));
        return ok(a);
    }

    private JsonObject settingsOf(JsonObject me) {
        JsonObject all = store.obj("settings");
        String key = Store.userKey(me);
        if (!all.has(key)) all.add(key, new JsonObject());
        return all.getAsJsonObject(key);
    }

    private MockResponse setSetting(Req r) {
        JsonObject me = r.me(), b = r.json();
        if (b.size() == 0) throw new Fail(400, "Missing field: setting");
        // check every inbox id first, so a bad id changes nothing
        for (String k : b.keySet()) {
            if (k.startsWith("inbox-read-") || k.startsWith("inbox-remove-")) {
                int id = toInt(k.substring(k.lastIndexOf('-') + 1), k);
                JsonObject m = store.find("inbox", "id", id);
                if (m == null || !mine(m, me)) throw new Fail(404, "Inbox message not found: " + id);
            }
        }
        int changed = 0;
        for (String k : b.keySet()) {
            if (k.startsWith("inbox-read-")) {
                store.find("inbox", "id", toInt(k.substring(11), k)).addProperty("read", bool(b, k));
            } else if (k.startsWith("inbox-remove-")) {
                if (bool(b, k)) store.arr("inbox").remove(store.find("inbox", "id", toInt(k.substring(13), k)));
            } else {
                settingsOf(me).add(k, b.get(k).deepCopy());
            }
            changed++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("updated", changed);
        return ok(d);
    }

    private MockResponse registerDevice(Req r, boolean voip) {
        JsonObject me = r.me(), b = r.json();
        String token = need(b, "token");
        JsonArray devices = store.arr("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject d = devices.get(i).getAsJsonObject();
            if (r.p("deviceID").equals(str(d, "device_id")) && voip == bool(d, "voip")) devices.remove(i);
        }
        JsonObject d = new JsonObject();
        d.addProperty("user", Store.userKey(me));
        d.addProperty("device_id", r.p("deviceID"));
        d.addProperty("platform", "android");
        d.addProperty("voip", voip);
        d.addProperty("token", token);
        d.addProperty("lat", str(b, "lat"));
        d.addProperty("lng", str(b, "lng"));
        devices.add(d);
        return ok(new JsonPrimitive(true));
    }

    private JsonObject feature(Req r, JsonObject f, int siteId) {
        JsonObject o = without(f, "client");
        o.addProperty("url", r.fill(str(f, "url")));
        o.addProperty("site_id", siteId);
        if (!o.has("sdk_version")) o.addProperty("sdk_version", 1.0);
        if (!o.has("enable")) o.addProperty("enable", 1);
        if (!o.has("permit")) o.addProperty("permit", 1);
        return o;
    }

    private MockResponse features(Req r) {
        JsonObject client = r.client();
        int site = num(client.getAsJsonObject("theme"), "config_id", 0);
        List<JsonObject> list = ofClient("features", str(client, "code"));
        list.sort((x, y) -> num(x, "seq", 0) - num(y, "seq", 0));
        JsonArray a = new JsonArray();
        for (JsonObject f : list) if (num(f, "enable", 1) == 1) a.add(feature(r, f, site));
        return ok(a);
    }

    // ------------------------------------------------------------------ home

    private MockResponse newsCategories(Req r) {
        List<JsonObject> list = ofClient("newsfeed_categories", r.code());
        list.sort((x, y) -> num(x, "display_no", 0) - num(y, "display_no", 0));
        JsonArray a = new JsonArray();
        for (JsonObject c : list) a.add(without(c, "client", "cat_id"));
        return ok(a);
    }

    private JsonObject newsItem(Req r, JsonObject n) {
        JsonObject o = pick(n, "docno", "title_th", "title_en", "detail_th", "detail_en", "date_from", "contact_detail",
                "location", "company", "date_to", "contact_name", "cate_id");
        o.addProperty("image", r.fileUrl(str(n, "image"), "news"));
        String attach = str(n, "attach_file");
        o.addProperty("attach_file", attach == null || attach.isEmpty() ? "" : r.fileUrl(attach, "pdf"));
        return o;
    }

    private MockResponse newsList(Req r) {
        String code = r.code();
        int site = toInt(r.p("siteID"), "siteID"), seq = toInt(r.p("seq"), "seq");
        JsonObject cat = null;
        for (JsonObject c : ofClient("newsfeed_categories", code)) {
            if (num(c, "site_id", -1) == site && num(c, "seq", -1) == seq) cat = c;
        }
        if (cat == null) throw new Fail(404, "Category not found");
        String period = r.q("period");
        if (period != null && !period.isEmpty()) parse(period, "yyyy-MM", "period");
        boolean upcoming = "1".equals(r.q("time"));
        String today = fmt(new Date(), DAY);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.arr("newsfeed_items")) {
            JsonObject n = e.getAsJsonObject();
            if (num(n, "cate_id", -1) != num(cat, "cat_id", -2)) continue;
            if (period != null && !period.isEmpty() && !str(n, "date_from").startsWith(period)) continue;
            if (upcoming && str(n, "date_to").compareTo(today) < 0) continue;
            list.add(n);
        }
        list.sort((x, y) -> upcoming ? str(x, "date_from").compareTo(str(y, "date_from")) : str(y, "date_from").compareTo(str(x, "date_from")));
        JsonArray a = new JsonArray();
        for (JsonObject n : list) a.add(newsItem(r, n));
        return ok(a);
    }

    private MockResponse newsDetail(Req r) {
        r.client();
        int cat = toInt(r.p("categoryID"), "categoryID");
        String docno = needQ(r, "docno");
        JsonObject n = store.find("newsfeed_items", "docno", docno);
        if (n == null || num(n, "cate_id", -1) != cat) throw new Fail(404, "News not found: " + docno);
        n.addProperty("read_count", num(n, "read_count", 0) + 1);
        JsonObject d = new JsonObject();
        d.addProperty("docno", docno);
        d.addProperty("detail", str(n, "detail"));
        JsonArray files = new JsonArray();
        for (JsonElement f : n.getAsJsonArray("item_file")) files.add(r.fileUrl(f.getAsString(), "news"));
        d.add("item_file", files);
        d.addProperty("has_file_content", bool(n, "has_file_content"));
        d.addProperty("read_count", num(n, "read_count", 0));
        JsonArray a = new JsonArray();
        a.add(d);
        return ok(a);
    }

    private MockResponse translate(Req r) {
        JsonObject b = r.json();
        String text = need(b, "text");
        String target = str(b, "target");
        if (target == null) target = r.th() ? "th" : "en";
        target = target.toLowerCase().startsWith("th") ? "th" : "en";
        JsonObject dict = store.obj("translations").has(target) ? store.obj("translations").getAsJsonObject(target) : new JsonObject();
        String out = dict.has(text.trim()) ? dict.get(text.trim()).getAsString() : "[" + target.toUpperCase() + "] " + text;
        return ok(new JsonPrimitive(out));
    }

    /** This year's and next year's holidays, by date. */
    private List<JsonObject> holidays() {
        List<JsonObject> out = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int y = year; y <= year + 1; y++) {
            for (JsonElement e : store.arr("holidays")) {
                JsonObject h = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("date", y + "-" + str(h, "md"));
                o.addProperty("holiday_date", str(h, "md").substring(3) + "/" + str(h, "md").substring(0, 2) + "/" + y);
                o.addProperty("holiday_name", str(h, "name"));
                out.add(o);
            }
        }
        out.sort((x, y) -> str(x, "date").compareTo(str(y, "date")));
        return out;
    }

    private MockResponse allHolidays(Req r) {
        r.client();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        JsonArray a = new JsonArray();
        for (JsonObject h : holidays()) if (str(h, "date").startsWith(year)) a.add(without(h, "date"));
        return ok(a);
    }

    private MockResponse nextHoliday(Req r) {
        r.client();
        String today = fmt(new Date(), DAY);
        for (JsonObject h : holidays()) if (str(h, "date").compareTo(today) >= 0) return ok(without(h, "date"));
        return ok(JsonNull.INSTANCE);
    }

    private MockResponse ads(Req r) {
        JsonObject me = r.me();
        String now = fmt(new Date(), SEC);
        JsonArray a = new JsonArray();
        for (JsonObject ad : ofClient("ads", str(me, "user_group"))) {
            if (num(ad, "status", 1) != 1 || now.compareTo(str(ad, "start_date")) < 0 || now.compareTo(str(ad, "end_date")) > 0) continue;
            JsonObject o = without(ad, "client", "viewed_by");
            o.addProperty("str_start_date", fmt(parse(str(ad, "start_date"), SEC, "start_date"), "dd/MM/yyyy"));
            o.addProperty("str_end_date", fmt(parse(str(ad, "end_date"), SEC, "end_date"), "dd/MM/yyyy"));
            o.addProperty("notification_stat", ad.getAsJsonArray("viewed_by").contains(new JsonPrimitive(Store.userKey(me))) ? 1 : 0);
            a.add(o);
        }
        return ok(a);
    }

    private MockResponse markAdViewed(Req r) {
        JsonObject me = r.me();
        int id = toInt(needQ(r, "id"), "id");
        JsonObject ad = store.find("ads", "id", id);
        if (ad == null || !str(me, "user_group").equalsIgnoreCase(str(ad, "client"))) throw new Fail(404, "Ad not found: " + id);
        JsonPrimitive key = new JsonPrimitive(Store.userKey(me));
        if (!ad.getAsJsonArray("viewed_by").contains(key)) ad.getAsJsonArray("viewed_by").add(key);
        return ok(new JsonPrimitive(true));
    }

    // ------------------------------------------------------------------ chat

    private MockResponse botRooms(Req r) {
        JsonObject me = r.me();
        String now = fmt(new Date(), SEC);
        JsonArray a = new JsonArray();
        for (JsonObject ev : ofClient("chat_events", str(me, "user_group"))) {
            if (num(ev, "bot", 0) != 1 || now.compareTo(str(ev, "start_date")) < 0 || now.compareTo(str(ev, "end_date")) > 0) continue;
            JsonObject o = without(ev, "client");
            o.addProperty("bot_url", r.fill(str(ev, "bot_url")));
            JsonObject room = store.find("chat_rooms", "id", num(ev, "room_id", -1));
            boolean joined = room != null && room.getAsJsonArray("members").contains(new JsonPrimitive(Store.userKey(me)));
            o.addProperty("join_date", joined ? str(room, "create_date") : "");
            a.add(o);
        }
        return ok(a);
    }

    private MockResponse unread(Req r) {
        JsonObject me = r.me();
        String user = r.q("user"), code = r.q("code");
        String key = user != null && code != null ? user.toUpperCase() + "@" + code.toUpperCase() : Store.userKey(me);
        int n = 0;
        for (JsonElement e : store.arr("chat_rooms")) {
            JsonObject un = e.getAsJsonObject().getAsJsonObject("unread");
            if (un != null && un.has(key)) n += un.get(key).getAsInt();
        }
        return ok(new JsonPrimitive(n));
    }

    private JsonObject room(JsonObject room, JsonObject me) {
        JsonObject o = pick(room, "id", "group_name", "group_desc", "group_type", "create_date", "create_by", "group_picture", "last_message", "last_message_date");
        o.addProperty("member_id", num(me, "id", 0));
        JsonArray members = new JsonArray();
        for (JsonElement m : room.getAsJsonArray("members")) {
            String k = m.getAsString();
            JsonObject mm = new JsonObject();
            mm.addProperty("user_id", k.substring(0, k.lastIndexOf('@')));
            mm.addProperty("user_group", k.substring(k.lastIndexOf('@') + 1));
            members.add(mm);
        }
        o.addProperty("members", members.toString());
        o.addProperty("join_status", "A");
        o.addProperty("status", "A");
        o.addProperty("invite_date", str(room, "create_date"));
        o.addProperty("join_date", str(room, "create_date"));
        o.addProperty("notify", 1);
        o.addProperty("online_members", 0);
        return o;
    }

    private boolean isMember(JsonObject room, String key) {
        return room.getAsJsonArray("members").contains(new JsonPrimitive(key));
    }

    private MockResponse relatedRooms(Req r) {
        JsonObject me = r.me();
        String key = r.p("userID").toUpperCase() + "@" + r.p("userGroup").toUpperCase();
        JsonArray a = new JsonArray();
        for (JsonElement e : store.arr("chat_rooms")) if (isMember(e.getAsJsonObject(), key)) a.add(room(e.getAsJsonObject(), me));
        return ok(a);
    }

    private JsonObject findPrivate(String a, String b) {
        for (JsonElement e : store.arr("chat_rooms")) {
            JsonObject room = e.getAsJsonObject();
            if ("1".equals(str(room, "group_type")) && room.getAsJsonArray("members").size() == 2 && isMember(room, a) && isMember(room, b)) return room;
        }
        return null;
    }

    private MockResponse privateRoom(Req r) {
        JsonObject me = r.me();
        String a = needQ(r, "member1").toUpperCase() + "@" + needQ(r, "group1").toUpperCase();
        String b = needQ(r, "member2").toUpperCase() + "@" + needQ(r, "group2").toUpperCase();
        JsonObject room = findPrivate(a, b);
        return ok(room == null ? JsonNull.INSTANCE : room(room, me));
    }

    private MockResponse createPrivateRoom(Req r) {
        JsonObject me = r.me(), b = r.json();
        if (!b.has("members") || !b.get("members").isJsonArray() || b.getAsJsonArray("members").size() == 0) throw new Fail(400, "Missing field: members");
        JsonArray out = new JsonArray();
        for (JsonElement m : b.getAsJsonArray("members")) {
            JsonObject other = store.user(str(m.getAsJsonObject(), "user_id"), str(m.getAsJsonObject(), "user_group"));
            if (other == null) throw new Fail(404, "User not found: " + str(m.getAsJsonObject(), "user_id"));
            JsonObject room = findPrivate(Store.userKey(me), Store.userKey(other));
            if (room == null) {
                room = new JsonObject();
                room.addProperty("id", store.nextId("chat_rooms", "id"));
                room.addProperty("group_name", "");
                room.addProperty("group_desc", "");
                room.addProperty("group_type", "1");
                room.addProperty("group_picture", "");
                JsonArray members = new JsonArray();
                members.add(Store.userKey(me));
                members.add(Store.userKey(other));
                room.add("members", members);
                room.addProperty("create_by", str(me, "usid"));
                room.addProperty("create_date", fmt(new Date(), SEC));
                room.addProperty("last_message", "");
                room.addProperty("last_message_date", "");
                room.add("unread", new JsonObject());
                store.arr("chat_rooms").add(room);
            }
            out.add(room(room, me));
        }
        return ok(out);
    }

    private MockResponse joinEventRoom(Req r) {
        JsonObject me = r.me();
        JsonObject ev = store.find("chat_events", "event_id", toInt(r.p("eventID"), "eventID"));
        if (ev == null) throw new Fail(404, "Event not found: " + r.p("eventID"));
        int roomId = num(r.json(), "room_id", num(ev, "room_id", -1));
        JsonObject room = store.find("chat_rooms", "id", roomId);
        if (room == null || roomId != num(ev, "room_id", -1)) throw new Fail(404, "Room not found: " + roomId);
        JsonPrimitive key = new JsonPrimitive(Store.userKey(me));
        if (!room.getAsJsonArray("members").contains(key)) room.getAsJsonArray("members").add(key);
        return ok(room(room, me));
    }

    private MockResponse eventRooms(Req r) {
        JsonObject me = r.me();
        JsonArray a = new JsonArray();
        for (JsonElement e : store.arr("chat_rooms")) {
            JsonObject room = e.getAsJsonObject();
            if ("4".equals(str(room, "group_type")) && isMember(room, Store.userKey(me))) a.add(room(room, me));
        }
        return ok(a);
    }

    private MockResponse updateRoom(Req r) {
        JsonObject me = r.me(), b = r.json();
        JsonObject room = store.find("chat_rooms", "id", toInt(r.p("roomID"), "roomID"));
        if (room == null) throw new Fail(404, "Room not found: " + r.p("roomID"));
        if (!isMember(room, Store.userKey(me))) throw new Fail(403, "Not a member of this room");
        if (!b.has("group_name") && !b.has("group_desc")) throw new Fail(400, "Missing field: group_name or group_desc");
        if (b.has("group_name")) room.addProperty("group_name", str(b, "group_name"));
        if (b.has("group_desc")) room.addProperty("group_desc", str(b, "group_desc"));
        return ok(room(room, me));
    }

    // ------------------------------------------------------------------ event register

    private JsonObject memberOf(JsonObject ev, JsonObject me) {
        for (JsonElement m : ev.getAsJsonArray("members")) {
            JsonObject o = m.getAsJsonObject();
            if (str(o, "user_id").equalsIgnoreCase(str(me, "usid")) && str(o, "user_group").equalsIgnoreCase(str(me, "user_group"))) return o;
        }
        return null;
    }

    /** The event as the screens read it; with the member, its seat and its reviews when registered. */
    private JsonObject event(JsonObject ev, JsonObject me) {
        JsonObject o = pick(ev, "id", "name", "detail", "event_image", "start_date", "end_date", "send_review_enable", "guest_enable", "topics");
        double sum = 0;
        int n = 0;
        for (JsonElement e : ev.getAsJsonArray("reviews")) {
            int rating = num(e.getAsJsonObject(), "rating", 0);
            if (rating > 0) { sum += rating; n++; }
        }
        o.addProperty("rating", n == 0 ? 0.0 : Math.round(sum / n * 10) / 10.0);
        JsonObject m = memberOf(ev, me);
        if (m != null) {
            o.add("member", without(m, "seat"));
            JsonObject seat = new JsonObject();
            seat.addProperty("seat", str(m, "seat"));
            o.add("seat", seat);
            JsonArray reviews = new JsonArray();
            for (JsonElement t : ev.getAsJsonArray("topics")) {
                for (JsonElement e : ev.getAsJsonArray("reviews")) {
                    JsonObject rv = e.getAsJsonObject();
                    if (num(rv, "member_id", -1) == num(m, "id", -2) && num(rv, "topic_id", -1) == num(t.getAsJsonObject(), "id", -2)) reviews.add(rv.deepCopy());
                }
            }
            o.add("reviews", reviews);
        }
        return o;
    }

    private JsonObject eventById(Req r, String id, JsonObject me) {
        JsonObject ev = store.find("events", "id", toInt(id, "eventID"));
        if (ev == null || !str(me, "user_group").equalsIgnoreCase(str(ev, "client"))) throw new Fail(404, "Event not found: " + id);
        return ev;
    }

    private MockResponse myEvents(Req r) {
        JsonObject me = r.me();
        JsonArray a = new JsonArray();
        for (JsonElement e : store.arr("events")) {
            JsonObject ev = e.getAsJsonObject();
            if (memberOf(ev, me) != null) a.add(event(ev, me));
        }
        return ok(a);
    }

    private MockResponse getEvent(Req r) {
        JsonObject me = r.me();
        return ok(event(eventById(r, r.p("eventID"), me), me));
    }

    private MockResponse registerEvent(Req r) {
        JsonObject me = r.me();
        JsonObject ev = eventById(r, r.p("eventID"), me);
        JsonObject m = memberOf(ev, me);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        if (m != null) {
            reply.addProperty("registered", true);
            reply.addProperty("message", "Already registered");
            reply.add("data", event(ev, me));
            return json(200, reply);
        }
        Set<String> taken = new HashSet<>();
        for (JsonElement e : ev.getAsJsonArray("members")) taken.add(str(e.getAsJsonObject(), "seat"));
        String seat = null;
        for (JsonElement s : ev.getAsJsonArray("seats")) if (!taken.contains(s.getAsString())) { seat = s.getAsString(); break; }
        if (seat == null) throw new Fail(200, "This event is full");
        m = new JsonObject();
        int id = 0;
        for (JsonElement e : store.arr("events")) for (JsonElement x : e.getAsJsonObject().getAsJsonArray("members")) id = Math.max(id, num(x.getAsJsonObject(), "id", 0));
        m.addProperty("id", id + 1);
        m.addProperty("event_id", num(ev, "id", 0));
        m.addProperty("user_id", str(me, "usid"));
        m.addProperty("user_group", str(me, "user_group"));
        m.addProperty("member_type", 1);
        m.addProperty("register_date", fmt(new Date(), SEC));
        m.addProperty("seat", seat);
        JsonObject b = r.json();
        if (b.has("lat")) m.add("lat", b.get("lat"));
        if (b.has("lng")) m.add("lng", b.get("lng"));
        ev.getAsJsonArray("members").add(m);
        reply.addProperty("registered", false);
        reply.add("data", event(ev, me));
        return json(200, reply);
    }

    private MockResponse reviewEvent(Req r) {
        JsonObject me = r.me(), b = r.json();
        int memberId = toInt(r.p("memberID"), "memberID");
        JsonObject ev = null, m = null;
        for (JsonElement e : store.arr("events")) {
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("members")) {
                if (num(x.getAsJsonObject(), "id", -1) == memberId) { ev = e.getAsJsonObject(); m = x.getAsJsonObject(); }
            }
        }
        if (m == null) throw new Fail(404, "Member not found: " + memberId);
        if (!str(m, "user_id").equalsIgnoreCase(str(me, "usid")) || !str(m, "user_group").equalsIgnoreCase(str(me, "user_group"))) throw new Fail(403, "Not your registration");
        if (!b.has("reviews") || !b.get("reviews").isJsonArray()) throw new Fail(400, "Missing field: reviews");
        for (JsonElement e : ev.getAsJsonArray("reviews")) if (num(e.getAsJsonObject(), "member_id", -1) == memberId) throw new Fail(200, "Already reviewed");
        Map<Integer, JsonObject> byTopic = new LinkedHashMap<>();
        for (JsonElement e : b.getAsJsonArray("reviews")) byTopic.put(num(e.getAsJsonObject(), "topic_id", -1), e.getAsJsonObject());
        int next = 0;
        for (JsonElement e : store.arr("events")) for (JsonElement x : e.getAsJsonObject().getAsJsonArray("reviews")) next = Math.max(next, num(x.getAsJsonObject(), "id", 0));
        List<JsonObject> add = new ArrayList<>();
        for (JsonElement t : ev.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            JsonObject in = byTopic.get(num(topic, "id", -2));
            if (in == null) throw new Fail(400, "Missing review for topic " + num(topic, "id", 0));
            JsonObject rv = new JsonObject();
            rv.addProperty("id", ++next);
            rv.addProperty("topic_id", num(topic, "id", 0));
            rv.addProperty("member_id", memberId);
            if ("comment".equals(str(topic, "topic_type"))) {
                rv.addProperty("rating", 0);
                rv.addProperty("comment", need(in, "comment"));
            } else {
                int rating = num(in, "rating", 0);
                if (rating < 1 || rating > 5) throw new Fail(400, "Rating must be 1 to 5");
                rv.addProperty("rating", rating);
            }
            rv.addProperty("review_date", fmt(new Date(), SEC));
            add.add(rv);
        }
        for (JsonObject rv : add) ev.getAsJsonArray("reviews").add(rv);
        return ok(event(ev, me));
    }

    // ------------------------------------------------------------------ quiz and poll

    private JsonObject submissionOf(JsonObject set, JsonObject me) {
        for (JsonElement e : set.getAsJsonArray("submissions")) if (mine(e.getAsJsonObject(), me)) return e.getAsJsonObject();
        return null;
    }

    private static Set<Integer> chosen(JsonObject sub, int questionId) {
        Set<Integer> s = new HashSet<>();
        if (sub != null) for (JsonElement a : sub.getAsJsonArray("answers")) {
            if (num(a.getAsJsonObject(), "questions_id", -1) == questionId) s.add(num(a.getAsJsonObject(), "questions_choice_id", -1));
        }
        return s;
    }

    /** Questions answered exactly right (every correct choice and no other). */
    private static int score(JsonObject set, JsonObject sub) {
        if (sub == null || num(set, "questions_set_type", 1) != 1) return 0;
        int score = 0;
        for (JsonElement q : set.getAsJsonArray("questions")) {
            Set<Integer> right = new HashSet<>();
            for (JsonElement c : q.getAsJsonObject().getAsJsonArray("choices")) if (bool(c.getAsJsonObject(), "correct")) right.add(num(c.getAsJsonObject(), "questions_choice_id", 0));
            if (right.equals(chosen(sub, num(q.getAsJsonObject(), "questions_id", 0)))) score++;
        }
        return score;
    }

    private boolean expired(JsonObject set) { return fmt(new Date(), SEC).compareTo(str(set, "questions_set_end_time")) > 0; }

    private JsonObject quizSet(Req r, JsonObject set, JsonObject me) {
        JsonObject sub = submissionOf(set, me);
        boolean reveal = sub != null || expired(set);
        boolean quiz = num(set, "questions_set_type", 1) == 1;
        JsonObject o = pick(set, "questions_set_id", "questions_set_th", "questions_set_en", "questions_set_detail_th", "questions_set_detail_en",
                "questions_set_start_time", "questions_set_end_time", "questions_set_type", "questions_set_image");
        JsonObject creator = store.userByKey(str(set, "creator"));
        JsonObject cp = creator == null ? new JsonObject() : creator.getAsJsonObject("profile");
        for (String k : new String[]{"firstname_th", "firstname_en", "lastname_th", "lastname_en"}) o.addProperty(k, str(cp, k));
        o.addProperty("member_answered", String.valueOf(set.getAsJsonArray("submissions").size()));
        o.addProperty("answered", sub != null);
        JsonArray qs = new JsonArray();
        for (JsonElement qe : set.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            int qid = num(q, "questions_id", 0);
            JsonObject qo = pick(q, "questions_id", "questions_th", "questions_en", "seq", "questions_hint_text_th", "questions_hint_text_en");
            Set<Integer> mineChosen = chosen(sub, qid);
            JsonArray mineArr = new JsonArray();
            for (Integer c : mineChosen) mineArr.add(c);
            qo.addProperty("answers", sub == null ? null : mineArr.toString());
            JsonArray cs = new JsonArray();
            List<String> th = new ArrayList<>(), en = new ArrayList<>();
            int correct = 0;
            for (JsonElement ce : q.getAsJsonArray("choices")) {
                JsonObject c = ce.getAsJsonObject();
                int cid = num(c, "questions_choice_id", 0);
                JsonObject co = pick(c, "questions_choice_id", "questions_choice_th", "questions_choice_en", "seq");
                JsonArray votes = new JsonArray();
                for (JsonElement se : set.getAsJsonArray("submissions")) {
                    JsonObject s = se.getAsJsonObject();
                    if (!chosen(s, qid).contains(cid)) continue;
                    String k = str(s, "user");
                    JsonObject v = new JsonObject();
                    v.addProperty("user_id", k.substring(0, k.lastIndexOf('@')));
                    v.addProperty("user_group", k.substring(k.lastIndexOf('@') + 1));
                    v.addProperty("questions_id", qid);
                    v.addProperty("questions_choice_id", cid);
                    v.addProperty("answer_date", str(s, "answer_date"));
                    v.addProperty("questions_answer_id", votes.size() + 1);
                    votes.add(v);
                }
                co.add("answers", votes);
                boolean isRight = bool(c, "correct");
                if (isRight) correct++;
                if (quiz) co.add("correctAnswer", reveal ? new JsonPrimitive(isRight) : JsonNull.INSTANCE);
                if ((quiz && isRight) || (!quiz && mineChosen.contains(cid))) { th.add(str(c, "questions_choice_th")); en.add(str(c, "questions_choice_en")); }
                cs.add(co);
            }
            qo.add("choices", cs);
            qo.addProperty("answerTH", reveal ? String.join(", ", th) : null);
            qo.addProperty("answerEN", reveal ? String.join(", ", en) : null);
            qo.addProperty("singleChoice", quiz ? correct <= 1 : !q.has("single_choice") || bool(q, "single_choice"));
            qs.add(qo);
        }
        o.add("questions", qs);
        return o;
    }

    private MockResponse quizSets(Req r) {
        JsonObject me = r.me();
        Set<String> states = new HashSet<>();
        if (r.url != null) for (String s : r.url.queryParameterValues("state")) if (s != null) for (String p : s.split("[,;|\\s]+")) if (!p.isEmpty()) states.add(p.toUpperCase());
        String now = fmt(new Date(), SEC);
        JsonArray a = new JsonArray();
        for (JsonObject set : ofClient("quizzes", str(me, "user_group"))) {
            if (now.compareTo(str(set, "questions_set_start_time")) < 0) continue;
            boolean answered = submissionOf(set, me) != null, exp = expired(set);
            boolean keep = states.isEmpty()
                    || (states.contains("A") && !exp)
                    || (states.contains("S") && answered)
                    || (states.contains("N") && !answered && !exp)
                    || (states.contains("E") && exp);
            if (keep) a.add(quizSet(r, set, me));
        }
        return ok(a);
    }

    private JsonObject quizById(String id, JsonObject me) {
        JsonObject set = store.find("quizzes", "questions_set_id", toInt(id, "quizID"));
        if (set == null || !str(me, "user_group").equalsIgnoreCase(str(set, "client"))) throw new Fail(404, "Quiz not found: " + id);
        return set;
    }

    private MockResponse quizResult(Req r) {
        JsonObject me = r.me();
        JsonObject set = quizById(r.p("quizID"), me);
        JsonObject sub = submissionOf(set, me);
        JsonObject d = new JsonObject();
        d.addProperty("answered", sub != null);
        d.addProperty("point", score(set, sub));
        d.addProperty("total", set.getAsJsonArray("questions").size());
        JsonArray winners = new JsonArray();
        if (num(set, "questions_set_type", 1) == 1) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonElement e : set.getAsJsonArray("submissions")) subs.add(e.getAsJsonObject());
            subs.sort((x, y) -> str(x, "answer_date").compareTo(str(y, "answer_date")));
            for (JsonObject s : subs) {
                JsonObject u = store.userByKey(str(s, "user"));
                if (u != null && score(set, s) == set.getAsJsonArray("questions").size()) winners.add(contact(r, u));
            }
        }
        d.add("winners", winners);
        return ok(d);
    }

    private MockResponse quizSubmit(Req r) {
        JsonObject me = r.me(), b = r.json();
        JsonObject set = quizById(need(b, "questions_set_id"), me);
        if (!b.has("answers") || !b.get("answers").isJsonArray() || b.getAsJsonArray("answers").size() == 0) throw new Fail(400, "Missing field: answers");
        String now = fmt(new Date(), SEC);
        if (now.compareTo(str(set, "questions_set_start_time")) < 0) throw new Fail(200, "This quiz has not started yet");
        if (expired(set)) throw new Fail(200, "This quiz is closed");
        if (submissionOf(set, me) != null) throw new Fail(200, "Already answered");
        JsonArray answers = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("answers")) {
            int qid = num(e.getAsJsonObject(), "questions_id", -1), cid = num(e.getAsJsonObject(), "questions_choice_id", -1);
            boolean found = false;
            for (JsonElement q : set.getAsJsonArray("questions")) {
                if (num(q.getAsJsonObject(), "questions_id", -2) != qid) continue;
                for (JsonElement c : q.getAsJsonObject().getAsJsonArray("choices")) found |= num(c.getAsJsonObject(), "questions_choice_id", -2) == cid;
            }
            if (!found) throw new Fail(400, "Unknown question or choice: " + qid + "/" + cid);
            answers.add(pick(e.getAsJsonObject(), "questions_id", "questions_choice_id"));
        }
        JsonObject sub = new JsonObject();
        sub.addProperty("user", Store.userKey(me));
        sub.addProperty("answer_date", now);
        sub.add("answers", answers);
        set.getAsJsonArray("submissions").add(sub);
        JsonObject d = new JsonObject();
        d.addProperty("point", score(set, sub));
        d.addProperty("total", set.getAsJsonArray("questions").size());
        return ok(d);
    }

    // ------------------------------------------------------------------ shuttle bus

    private MockResponse busStations(Req r) {
        String code = r.code();
        boolean onlyStart = "true".equalsIgnoreCase(r.q("onlyStartStation"));
        Set<Integer> starts = new HashSet<>();
        for (JsonObject rt : ofClient("bus_routes", code)) starts.add(num(rt, "start_station_id", -1));
        JsonArray a = new JsonArray();
        for (JsonObject s : ofClient("bus_stations", code)) if (!onlyStart || starts.contains(num(s, "id", 0))) a.add(pick(s, "id", "name"));
        return ok(a);
    }

    private MockResponse busRoutes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject rt : ofClient("bus_routes", r.code())) a.add(without(rt, "client", "times", "vehicle"));
        return ok(a);
    }

    private JsonObject route(Req r) {
        JsonObject rt = store.find("bus_routes", "id", toInt(r.p("placeID"), "placeID"));
        if (rt == null || !r.code().equalsIgnoreCase(str(rt, "client"))) throw new Fail(404, "Route not found: " + r.p("placeID"));
        return rt;
    }

    private MockResponse busTimeTable(Req r) {
        JsonObject rt = route(r);
        JsonArray a = new JsonArray();
        for (JsonElement e : rt.getAsJsonArray("times")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("place_id", num(rt, "id", 0));
            a.add(o);
        }
        return ok(a);
    }

    private MockResponse busTracking(Req r) {
        JsonObject rt = route(r);
        return ok(rt.has("vehicle") && rt.get("vehicle").isJsonObject() ? rt.get("vehicle").deepCopy() : JsonNull.INSTANCE);
    }

    // ------------------------------------------------------------------ Office 365 rooms

    private JsonObject o365Room(JsonObject room) {
        JsonObject o = without(room, "client");
        o.addProperty("room_id", num(room, "id", 0));
        o.addProperty("numberOfSeat", String.valueOf(num(room, "seats", 0)));
        return o;
    }

    private boolean o365Free(int roomId, Date begin, Date end) {
        for (JsonElement e : store.arr("o365_bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (num(b, "room_id", -1) != roomId) continue;
            if (parse(str(b, "start"), MIN, "start").before(end) && parse(str(b, "end"), MIN, "end").after(begin)) return false;
        }
        return true;
    }

    private MockResponse o365Rooms(Req r) {
        String type = r.q("room_type");
        JsonArray a = new JsonArray();
        for (JsonObject room : ofClient("o365_rooms", r.me().get("user_group").getAsString())) {
            if (type == null || type.isEmpty() || type.equalsIgnoreCase(str(room, "room_type"))) a.add(o365Room(room));
        }
        return ok(a);
    }

    private MockResponse o365Search(Req r) {
        JsonObject me = r.me(), b = r.json();
        Date begin = parse(str(b, "beginTime"), MIN, "beginTime"), end = parse(str(b, "endTime"), MIN, "endTime");
        if (!end.after(begin)) throw new Fail(400, "endTime must be after beginTime");
        int seats = num(b, "seats", 1);
        String type = str(b, "type");
        if ("allTime".equals(type)) {
            int roomId = toInt(need(b, "room_id"), "room_id");
            JsonObject room = store.find("o365_rooms", "id", roomId);
            if (room == null || !str(me, "user_group").equalsIgnoreCase(str(room, "client"))) throw new Fail(404, "Room not found: " + roomId);
            long during = num(b, "duringTime", (int) ((end.getTime() - begin.getTime()) / 60000));
            if (during <= 0) throw new Fail(400, "duringTime must be positive");
            JsonArray slots = new JsonArray();
            for (long t = begin.getTime(); t + during * 60000 <= end.getTime(); t += 30 * 60000) {
                Date s = new Date(t), e = new Date(t + during * 60000);
                if (!o365Free(roomId, s, e)) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("start", fmt(s, MIN));
                slot.addProperty("end", fmt(e, MIN));
                slots.add(slot);
            }
            if (slots.size() == 0) throw new Fail(200, "No free time in this room");
            return ok(slots);
        }
        JsonArray a = new JsonArray();
        for (JsonObject room : ofClient("o365_rooms", str(me, "user_group"))) {
            if (num(room, "seats", 0) < seats || !o365Free(num(room, "id", 0), begin, end)) continue;
            JsonObject o = o365Room(room);
            o.addProperty("start", fmt(begin, MIN));
            o.addProperty("end", fmt(end, MIN));
            o.addProperty("date_start", fmt(begin, MIN));
            o.addProperty("date_end", fmt(end, MIN));
            a.add(o);
        }
        if (a.size() == 0) throw new Fail(200, "No room is free at that time");
        return ok(a);
    }

    private JsonObject o365Booking(JsonObject bk) {
        JsonObject room = store.find("o365_rooms", "id", num(bk, "room_id", -1));
        JsonObject o = room == null ? new JsonObject() : o365Room(room);
        o.addProperty("id", num(bk, "id", 0));
        o.addProperty("room_id", num(bk, "room_id", 0));
        o.addProperty("subject", str(bk, "subject"));
        o.addProperty("detail", str(bk, "detail"));
        o.addProperty("start", str(bk, "start"));
        o.addProperty("end", str(bk, "end"));
        o.addProperty("date_start", str(bk, "start"));
        o.addProperty("date_end", str(bk, "end"));
        return o;
    }

    private MockResponse o365Book(Req r) {
        JsonObject me = r.me(), b = r.json();
        Date begin = parse(str(b, "beginTime"), MIN, "beginTime"), end = parse(str(b, "endTime"), MIN, "endTime");
        if (!end.after(begin)) throw new Fail(400, "endTime must be after beginTime");
        int roomId = toInt(need(b, "room_id"), "room_id");
        JsonObject room = store.find("o365_rooms", "id", roomId);
        if (room == null || !str(me, "user_group").equalsIgnoreCase(str(room, "client"))) throw new Fail(404, "Room not found: " + roomId);
        int people = num(b, "people", 1);
        if (people > num(room, "seats", 0)) throw new Fail(200, "The room has only " + num(room, "seats", 0) + " seats");
        if (!o365Free(roomId, begin, end)) throw new Fail(200, "The room is already booked at that time");
        JsonObject bk = new JsonObject();
        bk.addProperty("id", store.nextId("o365_bookings", "id"));
        bk.addProperty("room_id", roomId);
        bk.addProperty("user", Store.userKey(me));
        bk.addProperty("subject", str(b, "usedTitle"));
        bk.addProperty("detail", str(b, "usedDetail"));
        bk.addProperty("people", people);
        bk.addProperty("start", fmt(begin, MIN));
        bk.addProperty("end", fmt(end, MIN));
        store.arr("o365_bookings").add(bk);
        return ok(o365Booking(bk));
    }

    private MockResponse o365Reserved(Req r) {
        JsonObject me = r.me();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.arr("o365_bookings")) if (mine(e.getAsJsonObject(), me)) mine.add(e.getAsJsonObject());
        mine.sort((x, y) -> str(x, "start").compareTo(str(y, "start")));
        JsonArray a = new JsonArray();
        for (JsonObject bk : mine) a.add(o365Booking(bk));
        return ok(a);
    }

    private MockResponse o365Cancel(Req r) {
        JsonObject me = r.me();
        int id = toInt(need(r.json(), "id"), "id");
        JsonObject bk = store.find("o365_bookings", "id", id);
        if (bk == null) throw new Fail(404, "Booking not found: " + id);
        if (!mine(bk, me)) throw new Fail(403, "Not your booking");
        store.arr("o365_bookings").remove(bk);
        return ok(o365Booking(bk));
    }

    // ------------------------------------------------------------------ Exchange room reservation

    private MockResponse buildings(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject b : ofClient("buildings", r.me().get("user_group").getAsString())) a.add(without(b, "client"));
        return ok(a);
    }

    private JsonObject meetingRoom(Req r, JsonObject room, boolean withReserves) {
        JsonObject o = without(room, "building_id");
        JsonObject b = store.find("buildings", "id", num(room, "building_id", -1));
        if (b != null) o.add("building", without(b, "client"));
        if (withReserves) {
            JsonArray rs = new JsonArray();
            for (JsonElement e : store.arr("meeting_reserves")) if (num(e.getAsJsonObject(), "roomID", -1) == num(room, "roomID", -2)) rs.add(reserve(r, e.getAsJsonObject(), false));
            o.add("reserve", rs);
        }
        return o;
    }

    private JsonObject reserve(Req r, JsonObject rs, boolean withRoom) {
        JsonObject o = pick(rs, "beginTime", "endTime", "usedTitle", "usedDetail");
        JsonObject u = store.userByKey(str(rs, "user"));
        if (u != null) o.add("reserveBy", contact(r, u));
        if (withRoom) {
            JsonObject room = store.find("meeting_rooms", "roomID", num(rs, "roomID", -1));
            if (room != null) {
                JsonObject mr = meetingRoom(r, room, false);
                mr.add("attendees", rs.has("attendees") ? rs.get("attendees").deepCopy() : new JsonArray());
                o.add("room", mr);
            }
        }
        return o;
    }

    private boolean ewsFree(int roomId, Date begin, Date end, JsonObject except) {
        for (JsonElement e : store.arr("meeting_reserves")) {
            JsonObject rs = e.getAsJsonObject();
            if (rs == except || num(rs, "roomID", -1) != roomId) continue;
            if (parse(str(rs, "beginTime"), MIN, "beginTime").before(end) && parse(str(rs, "endTime"), MIN, "endTime").after(begin)) return false;
        }
        return true;
    }

    private MockResponse ewsSearch(Req r) {
        JsonObject me = r.me(), b = r.json();
        Date begin = parse(str(b, "beginTime"), MIN, "beginTime"), end = parse(str(b, "endTime"), MIN, "endTime");
        Set<Integer> wanted = new HashSet<>();
        if (b.has("buildings") && b.get("buildings").isJsonArray()) for (JsonElement e : b.getAsJsonArray("buildings")) {
            wanted.add(e.isJsonObject() ? num(e.getAsJsonObject(), "id", -1) : e.getAsInt());
        }
        JsonArray free = new JsonArray(), busy = new JsonArray();
        for (JsonElement e : store.arr("meeting_rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonObject bld = store.find("buildings", "id", num(room, "building_id", -1));
            if (bld == null || !str(me, "user_group").equalsIgnoreCase(str(bld, "client"))) continue;
            if (!wanted.isEmpty() && !wanted.contains(num(room, "building_id", -1))) continue;
            if (ewsFree(num(room, "roomID", 0), begin, end, null)) free.add(meetingRoom(r, room, true));
            else if (bool(b, "checkReserved")) busy.add(meetingRoom(r, room, true));
        }
        JsonObject d = new JsonObject();
        d.add("rooms", free);
        d.add("roomShowHides", busy);
        return ok(d);
    }

    private MockResponse ewsReserved(Req r) {
        JsonObject me = r.me(), b = r.json();
        Date begin = parse(str(b, "beginTime"), MIN, "beginTime"), end = parse(str(b, "endTime"), MIN, "endTime");
        boolean owner = bool(b, "isOwner");
        JsonArray a = new JsonArray();
        for (JsonElement e : store.arr("meeting_reserves")) {
            JsonObject rs = e.getAsJsonObject();
            if (owner && !mine(rs, me)) continue;
            if (!parse(str(rs, "beginTime"), MIN, "beginTime").before(end) || !parse(str(rs, "endTime"), MIN, "endTime").after(begin)) continue;
            a.add(reserve(r, rs, true));
        }
        return ok(a);
    }

    /** EWS credentials: a user's e-mail and that user's password. */
    private JsonObject ewsUser(JsonObject b) {
        JsonObject u = store.userByEmail(need(b, "email"));
        if (u == null || !need(b, "password").equals(str(u, "password"))) throw new Fail(200, "Invalid e-mail or password");
        return u;
    }

    private MockResponse ewsVerify(Req r) {
        JsonObject u = ewsUser(r.json());
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("message", "Verified");
        o.addProperty("data", str(u, "email"));
        return json(200, o);
    }

    /** The room of an Exchange booking body: "roomID", or room.roomID. */
    private int roomIdOf(JsonObject b) {
        if (b.has("roomID")) return toInt(need(b, "roomID"), "roomID");
        if (!b.has("room") || !b.get("room").isJsonObject()) throw new Fail(400, "Missing field: roomID");
        return toInt(need(b.getAsJsonObject("room"), "roomID"), "roomID");
    }

    private JsonObject ewsFind(JsonObject me, int roomId, String beginTime) {
        for (JsonElement e : store.arr("meeting_reserves")) {
            JsonObject rs = e.getAsJsonObject();
            if (mine(rs, me) && num(rs, "roomID", -1) == roomId && str(rs, "beginTime").equals(beginTime)) return rs;
        }
        return null;
    }

    private MockResponse ewsSave(Req r, boolean edit) {
        JsonObject me = r.me(), b = r.json();
        ewsUser(b);
        int roomId = roomIdOf(b);
        if (store.find("meeting_rooms", "roomID", roomId) == null) throw new Fail(404, "Room not found: " + roomId);
        Date begin = parse(str(b, "beginTime"), MIN, "beginTime"), end = parse(str(b, "endTime"), MIN, "endTime");
        if (!end.after(begin)) throw new Fail(400, "endTime must be after beginTime");
        JsonObject rs = edit ? ewsFind(me, roomId, str(b, "beginTime")) : null;
        if (edit && rs == null) throw new Fail(404, "Reservation not found");
        if (!ewsFree(roomId, begin, end, rs)) throw new Fail(200, "The room is already booked at that time");
        if (rs == null) {
            rs = new JsonObject();
            rs.addProperty("id", store.nextId("meeting_reserves", "id"));
            rs.addProperty("roomID", roomId);
            rs.addProperty("user", Store.userKey(me));
            store.arr("meeting_reserves").add(rs);
        }
        rs.addProperty("beginTime", fmt(begin, MIN));
        rs.addProperty("endTime", fmt(end, MIN));
        rs.addProperty("usedTitle", str(b, "usedTitle"));
        rs.addProperty("usedDetail", str(b, "usedDetail"));
        rs.add("attendees", b.has("attendees") ? b.get("attendees").deepCopy() : new JsonArray());
        return ok(reserve(r, rs, true));
    }

    private MockResponse ewsCancel(Req r) {
        JsonObject me = r.me(), b = r.json();
        ewsUser(b);
        JsonObject rs = ewsFind(me, roomIdOf(b), str(b, "beginTime"));
        if (rs == null) throw new Fail(404, "Reservation not found");
        store.arr("meeting_reserves").remove(rs);
        JsonObject d = reserve(r, rs, true);
        d.addProperty("cancelDetail", str(b, "cancelDetail"));
        return ok(d);
    }

    // ------------------------------------------------------------------ messenger tracking
    // Replies hold exactly the fields of the adacore.db classes (the app re-reads them with Jackson).

    private static JsonObject location(JsonObject loc) {
        return loc == null ? null : pick(loc, "name", "address", "latitude", "longitude", "targetName");
    }

    private static JsonObject party(JsonObject p) {
        JsonObject o = pick(p, "user_id", "name", "user_group", "phone", "location_detail");
        o.add("location", p.has("location") && p.get("location").isJsonObject() ? location(p.getAsJsonObject("location")) : JsonNull.INSTANCE);
        return o;
    }

    private static String locField(JsonObject party, String k) {
        return party.has("location") && party.get("location").isJsonObject() ? str(party.getAsJsonObject("location"), k) : null;
    }

    private static JsonObject listItem(JsonObject t) {
        JsonObject o = pick(t, "id", "tracking_code", "parcel_status", "update_date", "is_favorite", "template_id");
        o.addProperty("sender_address", locField(t.getAsJsonObject("sender"), "address"));
        o.addProperty("receiver_address", locField(t.getAsJsonObject("receiver"), "address"));
        o.addProperty("sender_location_name", locField(t.getAsJsonObject("sender"), "name"));
        o.addProperty("receiver_location_name", locField(t.getAsJsonObject("receiver"), "name"));
        return o;
    }

    private static JsonObject favItem(JsonObject t) {
        JsonObject o = pick(t, "template_id", "is_favorite");
        o.addProperty("sender_location_detail", str(t.getAsJsonObject("sender"), "location_detail"));
        o.add("sender", location(t.getAsJsonObject("sender").getAsJsonObject("location")));
        o.addProperty("receiver_location_detail", str(t.getAsJsonObject("receiver"), "location_detail"));
        o.add("receiver", location(t.getAsJsonObject("receiver").getAsJsonObject("location")));
        return o;
    }

    private static boolean matches(JsonObject t, String search) {
        if (search == null || search.trim().isEmpty()) return true;
        String k = search.trim().toLowerCase();
        String hay = (str(t, "tracking_code") + " " + str(t, "remark") + " " + t.get("sender") + " " + t.get("receiver")).toLowerCase();
        return hay.contains(k);
    }

    private MockResponse page(List<JsonObject> items, JsonObject b, java.util.function.Function<JsonObject, JsonObject> view) {
        int page = Math.max(0, num(b, "page", 0)), size = num(b, "pageSize", 0);
        boolean recent = num(b, "recent", 0) == 1;
        if (size <= 0) size = recent ? 5 : 10;
        int from = recent ? 0 : Math.min(items.size(), page * size), to = Math.min(items.size(), from + size);
        JsonArray a = new JsonArray();
        for (JsonObject t : items.subList(from, to)) a.add(view.apply(t));
        JsonObject pr = new JsonObject();
        pr.addProperty("total", items.size());
        pr.addProperty("page", recent ? 0 : page);
        pr.addProperty("pageSize", size);
        pr.addProperty("totalPage", (items.size() + size - 1) / size);
        pr.addProperty("search", str(b, "search"));
        pr.add("sortBy", new JsonPrimitive("update_date"));
        pr.add("sortDirection", new JsonPrimitive("desc"));
        pr.add("parcel_status", new JsonArray());
        pr.addProperty("recent", recent);
        return ok(a, pr);
    }

    private MockResponse trackingList(Req r) {
        JsonObject me = r.me(), b = r.json();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.arr("tracking_requests")) {
            JsonObject t = e.getAsJsonObject();
            if (mine(t, me) && matches(t, str(b, "search"))) mine.add(t);
        }
        mine.sort((x, y) -> str(y, "update_date").compareTo(str(x, "update_date")));
        return page(mine, b, Routes::listItem);
    }

    private MockResponse templateList(Req r) {
        JsonObject me = r.me(), b = r.json();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.arr("tracking_templates")) {
            JsonObject t = e.getAsJsonObject();
            if (mine(t, me) && bool(t, "is_favorite") && matches(t, str(b, "search"))) mine.add(t);
        }
        mine.sort((x, y) -> num(y, "template_id", 0) - num(x, "template_id", 0));
        return page(mine, b, Routes::favItem);
    }

    private JsonObject myRequest(JsonObject me, int id) {
        JsonObject t = store.find("tracking_requests", "id", id);
        if (t == null || !mine(t, me)) throw new Fail(404, "Request not found: " + id);
        return t;
    }

    private MockResponse trackingDetail(Req r) {
        JsonObject me = r.me();
        JsonObject t = myRequest(me, toInt(needQ(r, "id"), "id"));
        JsonObject tracing = pick(t, "id", "tracking_code", "update_date", "parcel_status", "has_return_pacel", "notify_when_update",
                "remark", "scheduled_send", "is_favorite", "send_flag");
        tracing.add("sender", party(t.getAsJsonObject("sender")));
        tracing.add("receiver", party(t.getAsJsonObject("receiver")));
        JsonObject d = new JsonObject();
        d.add("tracing", tracing);
        d.addProperty("parcel_status", num(t, "parcel_status", 0));
        d.addProperty("can_update", num(t, "parcel_status", 0) < 4);
        d.add("task", pick(t.getAsJsonObject("task"), "task_id", "accept_date", "signature", "task_rating", "remark"));
        JsonObject m = store.find("messengers", "id", num(t, "messenger_id", -1));
        d.add("messenger", m == null ? new JsonObject() : pick(m, "id", "login_code", "full_name", "phone", "url_image", "active_flg", "zone_id", "zone_name"));
        return ok(d);
    }

    private JsonObject myTemplate(JsonObject me, int id) {
        JsonObject t = store.find("tracking_templates", "template_id", id);
        if (t == null || !mine(t, me)) throw new Fail(404, "Template not found: " + id);
        return t;
    }

    private MockResponse templateDetail(Req r) {
        JsonObject me = r.me();
        JsonObject t = myTemplate(me, toInt(needQ(r, "id"), "id"));
        JsonObject d = new JsonObject();
        d.addProperty("template_id", num(t, "template_id", 0));
        d.add("sender", party(t.getAsJsonObject("sender")));
        d.add("receiver", party(t.getAsJsonObject("receiver")));
        List<JsonObject> reqs = new ArrayList<>();
        for (JsonElement e : store.arr("tracking_requests")) {
            JsonObject q = e.getAsJsonObject();
            if (mine(q, me) && num(q, "template_id", -1) == num(t, "template_id", -2)) reqs.add(q);
        }
        reqs.sort((x, y) -> str(y, "update_date").compareTo(str(x, "update_date")));
        JsonArray a = new JsonArray();
        for (JsonObject q : reqs) a.add(pick(q, "id", "tracking_code", "update_date", "parcel_status"));
        d.add("requests", a);
        JsonObject pr = new JsonObject();
        pr.addProperty("total", a.size());
        pr.addProperty("page", 0);
        pr.addProperty("pageSize", a.size());
        pr.addProperty("totalPage", 1);
        return ok(d, pr);
    }

    private void touch(JsonObject t, int status) {
        t.addProperty("parcel_status", status);
        t.addProperty("update_date", fmt(new Date(), "yyyy-MM-dd HH:mm:ss.S"));
    }

    private MockResponse trackingCancel(Req r) {
        JsonObject me = r.me(), b = r.json();
        JsonObject t = myRequest(me, toInt(need(b, "id"), "id"));
        if (num(t, "parcel_status", 0) >= 4) throw new Fail(200, "This request can no longer be cancelled");
        touch(t, 8);
        t.addProperty("cancel_remark", str(b, "remark"));
        return ok(listItem(t));
    }

    private MockResponse trackingRate(Req r) {
        JsonObject me = r.me(), b = r.json();
        int taskId = toInt(need(b, "task_id"), "task_id");
        JsonObject t = null;
        for (JsonElement e : store.arr("tracking_requests")) {
            JsonObject q = e.getAsJsonObject();
            if (mine(q, me) && num(q.getAsJsonObject("task"), "task_id", -1) == taskId) t = q;
        }
        if (t == null) throw new Fail(404, "Task not found: " + taskId);
        int rating = num(b, "task_rating", 0);
        if (rating < 1 || rating > 5) throw new Fail(400, "task_rating must be 1 to 5");
        if (num(t, "parcel_status", 0) != 5) throw new Fail(200, "Only a completed request can be rated");
        t.getAsJsonObject("task").addProperty("task_rating", rating);
        t.getAsJsonObject("task").addProperty("remark", str(b, "remark"));
        touch(t, 6);
        return ok(listItem(t));
    }

    private MockResponse unfavorite(Req r) {
        JsonObject me = r.me(), b = r.json();
        if (!b.has("templates") || !b.get("templates").isJsonArray() || b.getAsJsonArray("templates").size() == 0) throw new Fail(400, "Missing field: templates");
        List<JsonObject> ts = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("templates")) ts.add(myTemplate(me, e.getAsInt()));
        for (JsonObject t : ts) {
            t.addProperty("is_favorite", false);
            for (JsonElement e : store.arr("tracking_requests")) {
                if (num(e.getAsJsonObject(), "template_id", -1) == num(t, "template_id", -2)) e.getAsJsonObject().addProperty("is_favorite", false);
            }
        }
        return ok(new JsonPrimitive(ts.size()));
    }

    private JsonObject partyIn(JsonObject b, String k) {
        if (!b.has(k) || !b.get(k).isJsonObject()) throw new Fail(400, "Missing field: " + k);
        JsonObject p = b.getAsJsonObject(k);
        need(p, "name");
        JsonObject o = pick(p, "user_id", "name", "user_group", "phone", "location_detail");
        if (!p.has("location") || !p.get("location").isJsonObject()) throw new Fail(400, "Missing field: " + k + ".location");
        o.add("location", location(p.getAsJsonObject("location")));
        return o;
    }

    /** new-request (update=false) and update-tracking-request; the reply is ResponseNewRequest {result, id, tracking_code}. */
    private MockResponse trackingSave(Req r, boolean update) {
        JsonObject me = r.me(), b = r.json();
        JsonObject sender = partyIn(b, "sender"), receiver = partyIn(b, "receiver");
        Integer templateId = b.has("template_id") && !b.get("template_id").isJsonNull() ? b.get("template_id").getAsInt() : null;
        JsonObject t;
        if (update && b.has("id") && !b.get("id").isJsonNull()) {
            t = myRequest(me, b.get("id").getAsInt());
            if (num(t, "parcel_status", 0) >= 4) throw new Fail(200, "This request can no longer be changed");
        } else if (update) {
            if (templateId == null) throw new Fail(400, "Missing field: id");
            JsonObject tpl = myTemplate(me, templateId);
            tpl.add("sender", sender);
            tpl.add("receiver", receiver);
            tpl.addProperty("is_favorite", bool(b, "is_favorite") || bool(tpl, "is_favorite"));
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            o.addProperty("id", templateId);
            o.add("tracking_code", JsonNull.INSTANCE);
            return json(200, o);
        } else {
            t = new JsonObject();
            int id = store.nextId("tracking_requests", "id");
            t.addProperty("id", id);
            t.addProperty("tracking_code", String.format("TRK%06d", id));
            t.addProperty("user", Store.userKey(me));
            t.addProperty("messenger_id", store.arr("messengers").size() > 0 ? num(store.arr("messengers").get(0).getAsJsonObject(), "id", 0) : 0);
            JsonObject task = new JsonObject();
            int taskId = 0;
            for (JsonElement e : store.arr("tracking_requests")) taskId = Math.max(taskId, num(e.getAsJsonObject().getAsJsonObject("task"), "task_id", 0));
            task.addProperty("task_id", taskId + 1);
            task.add("accept_date", JsonNull.INSTANCE);
            task.add("signature", JsonNull.INSTANCE);
            task.addProperty("task_rating", 0);
            task.add("remark", JsonNull.INSTANCE);
            t.add("task", task);
            store.arr("tracking_requests").add(t);
        }
        t.add("sender", sender);
        t.add("receiver", receiver);
        t.addProperty("has_return_pacel", bool(b, "has_return_pacel"));
        t.addProperty("notify_when_update", bool(b, "notify_when_update"));
        t.addProperty("remark", str(b, "remark"));
        Long when = b.has("scheduled_send") && !b.get("scheduled_send").isJsonNull() ? b.get("scheduled_send").getAsLong() : null;
        t.addProperty("scheduled_send", when == null ? null : fmt(new Date(when), SEC) + ".0");
        t.addProperty("send_flag", str(b, "send_flag") == null ? "S" : str(b, "send_flag"));
        boolean fav = bool(b, "is_favorite");
        if (!update || templateId != null) {
            JsonObject tpl = templateId == null || templateId == 0 ? null : store.find("tracking_templates", "template_id", templateId);
            if (tpl != null && !mine(tpl, me)) tpl = null;
            if (tpl == null && fav) {
                tpl = new JsonObject();
                tpl.addProperty("template_id", store.nextId("tracking_templates", "template_id"));
                tpl.addProperty("user", Store.userKey(me));
                store.arr("tracking_templates").add(tpl);
            }
            if (tpl != null) {
                tpl.add("sender", sender.deepCopy());
                tpl.add("receiver", receiver.deepCopy());
                if (fav) tpl.addProperty("is_favorite", true);
                t.addProperty("template_id", num(tpl, "template_id", 0));
                fav = bool(tpl, "is_favorite");
            } else {
                t.addProperty("template_id", 0);
            }
        }
        t.addProperty("is_favorite", fav);
        touch(t, update ? num(t, "parcel_status", 1) : 1);
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("id", num(t, "id", 0));
        o.addProperty("tracking_code", str(t, "tracking_code"));
        return json(200, o);
    }

    // ------------------------------------------------------------------ files

    private MockResponse file(Req r) {
        String code = r.header("ada-client");
        if (store.client(code) == null) code = r.q("client-code");
        if (store.client(code) == null) return error(403, "Forbidden");
        String id = r.p("name") != null ? r.p("name") : r.q("id");
        if (id == null || id.isEmpty()) throw new Fail(400, "Missing field: id");
        boolean pdf = Media.isPdf(id, r.q("mediaType"));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", pdf ? "application/pdf" : "image/png")
                .setBody(new Buffer().write(pdf ? Media.pdf(id) : Media.png(id)));
    }

    private MockResponse page(Req r) {
        String name = (r.p("page") == null ? "booking" : r.p("page")).replaceAll("[^A-Za-z0-9_-]", "");
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
    }

    // ------------------------------------------------------------------ VoIP web socket

    /**
     * The VoIP socket at /socket/: greets with "Hello"; the app answers {"roomName": room} and gets
     * {"sessionCnt": n}, n = the caller (when the room's call in voip_calls is active) + the
     * sockets joined to the room. Everything the app sends is kept in voip_log.
     */
    final class Voip extends WebSocketListener {
        volatile WebSocket ws;
        volatile String room;

        @Override public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            sockets.add(this);
            synchronized (store) { store.logVoip("open", null, null, 0); }
            webSocket.send("Hello");
        }

        @Override public void onMessage(WebSocket webSocket, String text) {
            synchronized (store) {
                store.logVoip("message", room, text, 0);
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject() && e.getAsJsonObject().has("roomName")) {
                        room = str(e.getAsJsonObject(), "roomName");
                        webSocket.send(sessionCount(room));
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: only logged
                }
            }
        }

        @Override public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(this);
            synchronized (store) { store.logVoip("closing", room, reason, code); }
            webSocket.close(1000, null);
        }

        @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(this);
        }
    }

    private String sessionCount(String room) {
        int n = 0;
        JsonObject call = store.find("voip_calls", "room_id", room);
        if (call != null && bool(call, "active")) n++;
        for (Voip v : sockets) if (room != null && room.equals(v.room)) n++;
        JsonObject o = new JsonObject();
        o.addProperty("sessionCnt", n);
        return o.toString();
    }

    /** The caller leaves the room: marks the call inactive and tells the joined sockets. */
    void hangUp(String room) {
        synchronized (store) {
            JsonObject call = store.find("voip_calls", "room_id", room);
            if (call != null) call.addProperty("active", false);
            String msg = sessionCount(room);
            for (Voip v : sockets) if (room.equals(v.room) && v.ws != null) v.ws.send(msg);
        }
    }
}
