// Stand-in of the tracker platform's server, written for tests and the start runner.
// Guardian (shouhu) and qiweishi endpoints of that stand-in: device status and vital sign curves.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers TerService/v1.0/Ter/GetTerStatus and StatisService/v1.0/Statis/VitalSignList (for the
 * devices that hold VitalSigns; the others go to the handler registered before, if any).
 *
 * <p>Seed: guardianUsers join "users", guardianDevices join "devices", guardianTrips and
 * guardianTracks join "trips" and "tracks" with times counted back from now (see seed.json
 * "_guardian"). Both endpoints need a valid token and a device of the user's agent.
 */
public final class ShouHuApi {

    private static final String VITAL_SIGN_LIST = "StatisService/v1.0/Statis/VitalSignList";
    private static final String[] SIGN_FIELDS = {"BT", "HR", "BO", "RR", "CO"};

    private ShouHuApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        seed(store);
        routes.put("TerService/v1.0/Ter/GetTerStatus", r -> terStatus(r, store));
        StubServer.Handler before = routes.get(VITAL_SIGN_LIST);
        routes.put(VITAL_SIGN_LIST, r -> {
            JsonObject d = store.find("devices", "II", r.param("IMEI", "").trim());
            if ((d == null || !d.has("VitalSigns")) && before != null) return before.handle(r);
            return vitalSignList(r, store);
        });
    }

    /** The device of that IMEI if the signed-in user's agent owns it; else the reply to send. */
    private static Object device(StubServer.Request r, Store store, JsonObject[] out) {
        JsonObject user = store.userByToken(r.token());
        if (user == null) return fail("Token is invalid");
        JsonObject d = store.find("devices", "II", r.param("IMEI", "").trim());
        if (d == null || !str(d, "AgentId").equals(str(user, "AgentId"))) return fail("Device does not exist");
        out[0] = d;
        return null;
    }

    /** Form {IMEI}: the vehicle's temperature, output voltage, remaining charge and range. */
    private static Object terStatus(StubServer.Request r, Store store) {
        synchronized (store) {
            JsonObject[] d = new JsonObject[1];
            Object refused = device(r, store, d);
            if (refused != null) return refused;
            JsonObject s = d[0].has("TerStatus") ? d[0].getAsJsonObject("TerStatus") : new JsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("EnduranceMileage", s.has("EnduranceMileage") ? str(s, "EnduranceMileage") : "0");
            m.put("RemainOilPer", s.has("RemainOilPer") ? str(s, "RemainOilPer") : "0");
            m.put("Temp", s.has("Temp") ? str(s, "Temp") : "0");
            m.put("OutVoltage", s.has("OutVoltage") ? s.get("OutVoltage").getAsDouble() : 0);
            m.put("IMEI", d[0].get("II").getAsLong());
            return ok(m);
        }
    }

    /**
     * Form {IMEI, Tag ("0" = one day), Date yyyyMMdd (local), Fields "BT,HR,..."}: the samples of
     * that day, oldest first, DT in UTC; fields not asked for are 0 (BP "").
     */
    private static Object vitalSignList(StubServer.Request r, Store store) {
        synchronized (store) {
            JsonObject[] d = new JsonObject[1];
            Object refused = device(r, store, d);
            if (refused != null) return refused;
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            day.setLenient(false);
            String date = r.param("Date", "");
            try {
                day.parse(date);
            } catch (ParseException e) {
                return fail("Invalid Date");
            }
            List<String> fields = List.of(r.param("Fields", "").split(","));
            long now = System.currentTimeMillis();
            List<JsonObject> samples = new ArrayList<>();
            if (d[0].has("VitalSigns")) {
                for (JsonElement e : d[0].getAsJsonArray("VitalSigns")) {
                    JsonObject s = e.getAsJsonObject();
                    if (day.format(new Date(ago(now, s))).equals(date)) samples.add(s);
                }
            }
            samples.sort((a, b) -> Long.compare(ago(now, a), ago(now, b)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject s : samples) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("DT", utc(ago(now, s), "yyyy-MM-dd'T'HH:mm:ss"));
                for (String f : SIGN_FIELDS) {
                    m.put(f, fields.contains(f) && s.has(f) ? s.get(f).getAsNumber() : 0);
                }
                m.put("BP", fields.contains("BP") && s.has("BP") ? str(s, "BP") : "");
                out.add(m);
            }
            return ok(out);
        }
    }

    /** Adds the guardian accounts, devices, trips and track points to the shared lists. */
    private static void seed(Store store) {
        synchronized (store) {
            for (JsonObject u : store.all("guardianUsers")) {
                if (store.userByAccount(str(u, "UserAccount")) == null) store.add("users", u.deepCopy());
            }
            for (JsonObject d : store.all("guardianDevices")) {
                if (store.find("devices", "II", str(d, "II")) == null) store.add("devices", d.deepCopy());
            }
            long now = System.currentTimeMillis();
            for (JsonObject t : store.all("guardianTrips")) {
                JsonObject trip = t.deepCopy();
                trip.addProperty("ST", utc(now - minutes(t, "StartMinutesAgo"), "yyyy-MM-dd HH:mm:ss"));
                trip.addProperty("ET", utc(now - minutes(t, "EndMinutesAgo"), "yyyy-MM-dd HH:mm:ss"));
                trip.remove("StartMinutesAgo");
                trip.remove("EndMinutesAgo");
                store.add("trips", trip);
            }
            for (JsonObject p : store.all("guardianTracks")) {
                JsonObject point = p.deepCopy();
                point.addProperty("LT", utc(now - minutes(p, "MinutesAgo"), "yyyy-MM-dd HH:mm:ss"));
                point.remove("MinutesAgo");
                store.add("tracks", point);
            }
        }
    }

    private static long ago(long now, JsonObject sample) {
        return now - minutes(sample, "MinutesAgo");
    }

    private static long minutes(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() * 60_000L : 0;
    }

    private static String utc(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
