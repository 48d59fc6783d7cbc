// Stand-in of the tracker platform's server, written for tests and the start runner.
// Message endpoints of that stand-in: alarms, alarm subscriptions, alarm sound settings, push binding.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers AlarmService/v1.0/Alarm/{PagingByUserId, PagingByIMEI, NewCountByUserId, NewCountByIMEI,
 * GetAlarmSubscription, SetAlarmSubscription}, UserService/v1.0/UserDeviceSetting/{GetSetting, Set}
 * and UserService/v1.0/Authentication/BindGetuiInfo.
 *
 * <p>Alarms live in the "alarms" list (the seed's "msgAlarms" join it at start) with AlarmTime in UTC
 * ("yyyy-MM-ddTHH:mm:ss"); a seeded alarm may give "MinutesAgo" instead, which becomes its AlarmTime
 * when the server starts. The windows the
 * app sends (StartTime, EndTime) are UTC "yyyy-MM-dd HH:mm:ss" and include both ends.
 */
public final class MsgApi {

    private static final String ALARM = "AlarmService/v1.0/Alarm/";
    private static final String SETTING = "UserService/v1.0/UserDeviceSetting/";

    private MsgApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        synchronized (store) {
            for (JsonObject a : store.all("msgAlarms")) store.add("alarms", a.deepCopy());
            for (JsonObject a : store.all("alarms")) {
                if (a.has("MinutesAgo") && !a.has("AlarmTime")) {
                    a.addProperty("AlarmTime", utc(System.currentTimeMillis() - a.get("MinutesAgo").getAsLong() * 60_000L));
                }
            }
        }
        routes.put(ALARM + "PagingByUserId", r -> paging(r, store, "UserId", r.param("UserId")));
        routes.put(ALARM + "PagingByIMEI", r -> paging(r, store, "IMEI", r.param("IMEI")));
        routes.put(ALARM + "NewCountByUserId", r -> count(r, store, "UserId", r.param("UserId")));
        routes.put(ALARM + "NewCountByIMEI", r -> count(r, store, "IMEI", r.param("IMEI")));
        routes.put(ALARM + "GetAlarmSubscription", r -> getSubscription(r, store));
        routes.put(ALARM + "SetAlarmSubscription", r -> setSubscription(r, store));
        routes.put(SETTING + "GetSetting", r -> getSetting(r, store));
        routes.put(SETTING + "Set", r -> setSetting(r, store));
        routes.put("UserService/v1.0/Authentication/BindGetuiInfo", r -> bind(r, store));
    }

    /** UTC "yyyy-MM-ddTHH:mm:ss" of a time in milliseconds. */
    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The signed-in user of the request's token, or null. */
    static JsonObject user(StubServer.Request r, Store store) {
        return store.userByToken(r.token());
    }

    /** Alarms whose field key has the value, inside [StartTime, EndTime], newest first. */
    private static List<JsonObject> window(StubServer.Request r, Store store, String key, String value) {
        String start = r.param("StartTime", "").replace('T', ' ');
        String end = r.param("EndTime", "").replace('T', ' ');
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.where("alarms", key, value)) {
            String time = a.get("AlarmTime").getAsString().replace('T', ' ');
            if (time.compareTo(start) >= 0 && (end.isEmpty() || time.compareTo(end) <= 0)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparing((JsonObject a) -> a.get("AlarmTime").getAsString())
                .thenComparing(a -> a.get("AlarmId").getAsLong()).reversed());
        return out;
    }

    /** A page of alarms; AlarmId other than 0 asks for the alarms older than that one. */
    private static Object paging(StubServer.Request r, Store store, String key, String value) {
        if (user(r, store) == null) return fail("Token is invalid");
        if (value == null || value.isEmpty()) return fail(key + " is required");
        long before = Long.parseLong(r.param("AlarmId", "0"));
        int size = Integer.parseInt(r.param("pageSize", "20"));
        JsonArray page = new JsonArray();
        synchronized (store) {
            for (JsonObject a : window(r, store, key, value)) {
                if (page.size() >= size) break;
                if (before == 0 || a.get("AlarmId").getAsLong() < before) page.add(a.deepCopy());
            }
        }
        return ok(page);
    }

    private static Object count(StubServer.Request r, Store store, String key, String value) {
        if (user(r, store) == null) return fail("Token is invalid");
        if (value == null || value.isEmpty()) return fail(key + " is required");
        synchronized (store) {
            return ok(window(r, store, key, value).size());
        }
    }

    /** The user's saved subscription, else every alarm type of "alarmTypes" pushed, no quiet hours. */
    private static JsonObject subscription(Store store, String userId) {
        JsonObject saved = store.find("alarmSubscriptions", "UserId", userId);
        if (saved != null) return saved;
        JsonObject s = new JsonObject();
        s.addProperty("UserId", userId);
        s.addProperty("NoDisturbTime", "");
        JsonArray models = new JsonArray();
        for (JsonObject type : store.all("alarmTypes")) {
            JsonObject m = type.deepCopy();
            m.addProperty("PushTag", 1);
            models.add(m);
        }
        s.add("AlarmSubscriptionModels", models);
        return s;
    }

    /** Param UserId. */
    private static Object getSubscription(StubServer.Request r, Store store) {
        JsonObject u = user(r, store);
        if (u == null) return fail("Token is invalid");
        synchronized (store) {
            return ok(subscription(store, r.param("UserId", u.get("UserId").getAsString())));
        }
    }

    /** JSON {UserId, NoDisturbTime "HH:mm-HH:mm" or "", AlarmSubscriptionModels[{AmId, AlarmName, PushTag}]}. */
    private static Object setSubscription(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        JsonObject body = r.json();
        String userId = str(body, "UserId");
        String quiet = str(body, "NoDisturbTime");
        if (userId.isEmpty()) return fail("UserId is required");
        if (!quiet.isEmpty() && !quiet.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}")) return fail("NoDisturbTime must be HH:mm-HH:mm");
        synchronized (store) {
            JsonObject s = subscription(store, userId);
            s.addProperty("NoDisturbTime", quiet);
            if (body.has("AlarmSubscriptionModels") && body.get("AlarmSubscriptionModels").isJsonArray()) {
                s.add("AlarmSubscriptionModels", body.getAsJsonArray("AlarmSubscriptionModels").deepCopy());
            }
            store.remove("alarmSubscriptions", "UserId", userId);
            store.add("alarmSubscriptions", s);
        }
        return ok(null);
    }

    /** JSON {SettingCode, UserId, DeviceId}; SettingValue is "" until one is set. */
    private static Object getSetting(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        JsonObject body = r.json();
        synchronized (store) {
            JsonObject found = findSetting(store, body);
            JsonObject out = found != null ? found.deepCopy() : body.deepCopy();
            if (found == null) out.addProperty("SettingValue", "");
            return ok(out);
        }
    }

    /** JSON {SettingCode, SettingValue, UserId, DeviceId}. */
    private static Object setSetting(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        JsonObject body = r.json();
        if (str(body, "SettingCode").isEmpty() || str(body, "UserId").isEmpty()) return fail("SettingCode and UserId are required");
        synchronized (store) {
            JsonObject found = findSetting(store, body);
            if (found == null) {
                found = body.deepCopy();
                store.add("userDeviceSettings", found);
            }
            found.addProperty("SettingValue", str(body, "SettingValue"));
            return ok(found.deepCopy());
        }
    }

    private static JsonObject findSetting(Store store, JsonObject key) {
        for (JsonObject s : store.all("userDeviceSettings")) {
            if (str(s, "SettingCode").equals(str(key, "SettingCode")) && str(s, "UserId").equals(str(key, "UserId"))
                    && str(s, "DeviceId").equals(str(key, "DeviceId"))) {
                return s;
            }
        }
        return null;
    }

    /**
     * Form {DeviceId, DeviceType, AppId, AppVer, SysId, UserId, ClientId, PushToken, Account}: binds
     * the phone's push client id to the user; PushToken "close" unbinds it.
     */
    private static Object bind(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        String deviceId = r.param("DeviceId", "");
        String clientId = r.param("ClientId", "");
        if (deviceId.isEmpty() || clientId.isEmpty()) return fail("DeviceId and ClientId are required");
        synchronized (store) {
            if (store.userById(Integer.parseInt(r.param("UserId", "0"))) == null) return fail("User does not exist");
            store.remove("pushBindings", "DeviceId", deviceId);
            if (!"close".equals(r.param("PushToken"))) {
                JsonObject b = new JsonObject();
                r.params.forEach(b::addProperty);
                store.add("pushBindings", b);
            }
        }
        return ok(null);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
