// Stand-in of the tracker platform's server, written for tests and the start runner.
// In-memory state of that stand-in, seeded from seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Named lists of JSON objects ("users", "agents", "devices", "positions", "tracks", "alarms",
 * "fences", "messages", ... any top-level array of seed.json) plus the valid login tokens.
 *
 * <p>All methods are synchronized on the store. Objects handed out are the live ones: for a
 * read-modify-write over several calls, wrap it in {@code synchronized (store) { ... }}.
 */
public final class Store {

    /** Lists every module can rely on existing, even if the seed omits them. */
    public static final String[] LISTS =
            {"users", "agents", "devices", "positions", "tracks", "alarms", "fences", "messages"};

    private final Map<String, JsonArray> lists = new HashMap<>();
    /** token -> session {Token, UserId, LoginType, ClientMac, LoginTime}. */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    /** Builds a store from a seed object; keys starting with "_" (comments) are ignored. */
    public Store(JsonObject seed) {
        for (String name : LISTS) lists.put(name, new JsonArray());
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getKey().startsWith("_") && e.getValue().isJsonArray()) {
                lists.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
            }
        }
    }

    /** Loads class path resource "/seed.json", else the file stubs/server/seed.json (relative to the working dir). */
    public static Store load() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new Store(parse(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        Path file = Paths.get("stubs", "server", "seed.json");
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return new Store(parse(r));
            }
        }
        throw new IOException("seed.json found neither on the class path nor at " + file.toAbsolutePath());
    }

    private static JsonObject parse(Reader r) {
        return JsonParser.parseReader(r).getAsJsonObject();
    }

    // ---- generic lists ----

    /** The live array for a list name (created empty if unknown). */
    public synchronized JsonArray list(String name) {
        return lists.computeIfAbsent(name, k -> new JsonArray());
    }

    /** Snapshot of a list's objects, in order. */
    public synchronized List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** Objects of a list whose field {@code key} has the given value (compared as strings). */
    public synchronized List<JsonObject> where(String name, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) if (matches(o, key, value)) out.add(o);
        return out;
    }

    /** First object of a list whose field {@code key} has the given value, or null. */
    public synchronized JsonObject find(String name, String key, Object value) {
        for (JsonObject o : all(name)) if (matches(o, key, value)) return o;
        return null;
    }

    public synchronized void add(String name, JsonObject o) {
        list(name).add(o);
    }

    /** Removes every object whose field {@code key} has the given value; returns how many. */
    public synchronized int remove(String name, String key, Object value) {
        JsonArray arr = list(name);
        int n = 0;
        for (int i = arr.size() - 1; i >= 0; i--) {
            JsonElement e = arr.get(i);
            if (e.isJsonObject() && matches(e.getAsJsonObject(), key, value)) {
                arr.remove(i);
                n++;
            }
        }
        return n;
    }

    /** One more than the largest integer in field {@code key} of the list (1 if none). */
    public synchronized int nextId(String name, String key) {
        int max = 0;
        for (JsonObject o : all(name)) {
            if (o.has(key) && o.get(key).isJsonPrimitive()) {
                try {
                    max = Math.max(max, o.get(key).getAsInt());
                } catch (NumberFormatException ignored) {
                    // non-numeric id: skip
                }
            }
        }
        return max + 1;
    }

    private static boolean matches(JsonObject o, String key, Object value) {
        JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && value != null
                && (v.isJsonPrimitive() ? v.getAsString() : v.toString()).equals(String.valueOf(value));
    }

    // ---- users and tokens ----

    /** User whose UserAccount equals {@code account} ignoring case, or null. */
    public synchronized JsonObject userByAccount(String account) {
        if (account == null) return null;
        for (JsonObject u : all("users")) {
            if (u.has("UserAccount") && u.get("UserAccount").getAsString().equalsIgnoreCase(account.trim())) return u;
        }
        return null;
    }

    public synchronized JsonObject userById(int userId) {
        return find("users", "UserId", userId);
    }

    /** Creates a fresh random token for the user and remembers it as valid. */
    public synchronized String newToken(int userId, String loginType, String clientMac) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JsonObject s = new JsonObject();
        s.addProperty("Token", token);
        s.addProperty("UserId", userId);
        s.addProperty("LoginType", loginType);
        s.addProperty("ClientMac", clientMac);
        s.addProperty("LoginTime", System.currentTimeMillis());
        sessions.put(token, s);
        return token;
    }

    /** The user a valid token belongs to, or null (unknown, dropped or null token). */
    public synchronized JsonObject userByToken(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        return s == null ? null : userById(s.get("UserId").getAsInt());
    }

    /** Session data of a valid token (Token, UserId, LoginType, ClientMac, LoginTime), or null. */
    public synchronized JsonObject session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Invalidates a token; true if it was valid. */
    public synchronized boolean dropToken(String token) {
        return token != null && sessions.remove(token) != null;
    }
}
