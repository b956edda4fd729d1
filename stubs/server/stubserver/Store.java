// Stand-in for the app's server (its data side), written from the app's own calls: the in-memory
// store the stand-in server computes its replies from. Loaded at start from seed.json (class path
// stubserver/seed.json); tests read and change it through StubServer.data().
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    /** The live data, shaped as seed.json (relative dates filled in). Guard changes with synchronized (store). */
    public final JsonObject db;
    /** Sessions: udid header -> "USID@GROUP", bound at sign-in, dropped at sign-out. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Sodium handshakes: udid -> base64 secret agreed with that device. */
    public final Map<String, String> sodiumSecrets = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    Store(JsonObject db) {
        this.db = db;
        for (String k : new String[]{"events", "o365_bookings", "meeting_reserves", "tracking_requests", "tracking_templates", "chat_rooms"}) {
            arr(k);
        }
        for (String k : new String[]{"voip_log", "devices", "settings"}) {
            if (!db.has(k)) db.add(k, k.equals("settings") ? new JsonObject() : new JsonArray());
        }
    }

    /** Loads seed.json from the class path. */
    public static Store load() {
        try {
            String text = null;
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    StringBuilder sb = new StringBuilder();
                    char[] buf = new char[8192];
                    for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
                    text = sb.toString();
                }
            }
            if (text == null) throw new IllegalStateException("stubserver/seed.json not found on the class path");
            return new Store(fillDates(JsonParser.parseString(text)).getAsJsonObject());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern REL = Pattern.compile("\\{\\{([+-]\\d+)([dM])(?: (\\d\\d):(\\d\\d))?\\|([^}]+)\\}\\}");

    /** Replaces {{+Nd HH:mm|pattern}} / {{+NM|pattern}} in every string by the date relative to today. */
    static JsonElement fillDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : o.keySet().toArray(new String[0])) o.add(k, fillDates(o.get(k)));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, fillDates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("{{")) {
            Matcher m = REL.matcher(e.getAsString());
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(m.group(2).equals("d") ? Calendar.DATE : Calendar.MONTH, Integer.parseInt(m.group(1)));
                if (m.group(3) != null) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(new SimpleDateFormat(m.group(5)).format(c.getTime())));
            }
            m.appendTail(sb);
            return new com.google.gson.JsonPrimitive(sb.toString());
        }
        return e;
    }

    // ---- access helpers (all return live objects) ----

    public JsonArray arr(String key) {
        if (!db.has(key) || !db.get(key).isJsonArray()) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    public JsonObject obj(String key) {
        if (!db.has(key) || !db.get(key).isJsonObject()) db.add(key, new JsonObject());
        return db.getAsJsonObject(key);
    }

    /** First element of array `key` whose `field` equals `value` (string compare, case-insensitive), or null. */
    public JsonObject find(String key, String field, Object value) {
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) return o;
        }
        return null;
    }

    /** A new id for array `key`: one more than the largest `field` seen so far. */
    public synchronized int nextId(String key, String field) {
        int max = counters.getOrDefault(key + "." + field, 0);
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).isJsonPrimitive()) {
                try { max = Math.max(max, o.get(field).getAsInt()); } catch (NumberFormatException ignored) { }
            }
        }
        counters.put(key + "." + field, max + 1);
        return max + 1;
    }

    public static String userKey(JsonObject user) {
        return user.get("usid").getAsString().toUpperCase() + "@" + user.get("user_group").getAsString().toUpperCase();
    }

    public JsonObject user(String usid, String group) {
        if (usid == null || group == null) return null;
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("usid").getAsString().equalsIgnoreCase(usid) && u.get("user_group").getAsString().equalsIgnoreCase(group)) return u;
        }
        return null;
    }

    public JsonObject userByKey(String key) {
        if (key == null || !key.contains("@")) return null;
        int at = key.lastIndexOf('@');
        return user(key.substring(0, at), key.substring(at + 1));
    }

    public JsonObject userByEmail(String email) {
        return email == null ? null : find("users", "email", email.trim());
    }

    public JsonObject client(String code) {
        return code == null || code.isEmpty() ? null : find("clients", "code", code);
    }

    public JsonObject clientByDomain(String domain) {
        return domain == null ? null : find("clients", "domain", domain.trim());
    }

    /** The user bound to this udid, or null. */
    public JsonObject sessionUser(String udid) {
        return udid == null ? null : userByKey(sessions.get(udid));
    }

    /** Logs a VoIP web-socket event (open, message, closing) for tests to inspect. */
    public synchronized void logVoip(String event, String room, String text, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        o.addProperty("room", room);
        o.addProperty("text", text);
        o.addProperty("code", code);
        o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        arr("voip_log").add(o);
    }
}
