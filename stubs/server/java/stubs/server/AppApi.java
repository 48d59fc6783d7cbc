// Stand-in of the tracker platform's server, written for tests and the start runner.
// Main-screen endpoints of that stand-in: home functions, device and alarm statistics, alarm
// settings, vital signs by device and by region, and trip statistics.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers the StatisService endpoints of the main screen. Seed lists: appFuns (the function
 * catalogue; Default marks the functions a new user starts with), appUserFuns ({UserId, FCs} once a
 * user saved a grid), appAlarmTypes ({AMId, AlarmName}), appAlarmCfg ({UserId, AMIds} once saved;
 * else the first four types), appVitalSigns (samples {IMEI, AgentId, DistrictId, MinutesAgo, BT, HR,
 * BO, BP, RR, CO}), appDistricts ({DistrictId, DistrictName}) and appTrips ({IMEI, MinutesAgo,
 * DurationSec, Mileage, StartLatitude, StartLongitude, EndLatitude, EndLongitude}). Devices come
 * from "devices" (agent in AgentId or AID, RS, IA, IAT), alarms from "alarms" (AMId, UserId or
 * AgentId).
 */
public final class AppApi {

    private static final String STATIS = "StatisService/v1.0/Statis/";
    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final int MAX_ALARM_TYPES = 8;

    /** Device tiles of the home page: run status code, name. */
    private static final String[][] RUN_STATUS = {
            {"0", "All"}, {"1", "Moving"}, {"2", "Stopped"}, {"3", "Offline"},
            {"4", "Sleeping"}, {"10", "Alarm"}, {"5", "Followed"}, {"9", "Other"}};

    /** Vital sign states: code, name. 0 counts every device; 10001 those with no sample today. */
    private static final Object[][] SIGN_STATUS = {
            {0, "All"}, {4, "Heart rate"}, {8, "Blood pressure"}, {16, "Temperature"},
            {32, "Low SpO2"}, {64, "Cough"}, {128, "Respiration"}, {10000, "Normal"}, {10001, "No data"}};

    private AppApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        Map<String, StubServer.Handler> mine = new LinkedHashMap<>();
        mine.put(STATIS + "UserAPPFuns", r -> ok(userFuns(store, intParam(r, "UserId"))));
        mine.put(STATIS + "APPFuns", r -> ok(store.all("appFuns")));
        mine.put(STATIS + "SaveUserAPPFuns", r -> saveUserFuns(r, store));
        mine.put("StatisService/v1.2/Statis/VehicleStatis", r -> vehicleStatis(r, store));
        mine.put("StatisService/v1.1/Statis/AlarmStatis", r -> alarmStatis(r, store, true));
        mine.put(STATIS + "AllAlarmStatis", r -> alarmStatis(r, store, false));
        mine.put(STATIS + "GetAgentOfAlarmTypes", r -> alarmTypes(r, store));
        mine.put(STATIS + "SaveAlarmCfg", r -> saveAlarmCfg(r, store));
        mine.put(STATIS + "GetVitalSignStatis", r -> signStatis(r, store));
        mine.put("StatisService/v1.0/DistrictStat/DistrictSigns", r -> districtSigns(r, store));
        mine.put(STATIS + "VitalSignList", r -> vitalSignList(r, store));
        mine.put("StatisService/v1.2/Statis/TrackStatisByDwm", r -> trackStatis(r, store));
        // Every one of them needs a signed-in token.
        for (Map.Entry<String, StubServer.Handler> e : mine.entrySet()) {
            StubServer.Handler h = e.getValue();
            routes.put(e.getKey(), r -> store.userByToken(r.token()) == null ? fail("Please sign in again") : h.handle(r));
        }
    }

    // ---- home functions ----

    /** The user's saved grid in order (FNO 1, 2, ...), else the default functions. */
    private static List<JsonObject> userFuns(Store store, int userId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject saved = store.find("appUserFuns", "UserId", userId);
        if (saved != null) {
            for (JsonElement fc : saved.getAsJsonArray("FCs")) {
                JsonObject fun = store.find("appFuns", "FC", fc.getAsString());
                if (fun != null) out.add(fun.deepCopy());
            }
        } else {
            for (JsonObject fun : store.all("appFuns")) {
                if (fun.has("Default") && fun.get("Default").getAsBoolean()) out.add(fun.deepCopy());
            }
        }
        for (int i = 0; i < out.size(); i++) out.get(i).addProperty("FNO", i + 1);
        return out;
    }

    /** JSON body {UserId, APPFuns: [{FC, FNO, ...}]}; the grid is kept in FNO order. */
    private static Object saveUserFuns(StubServer.Request r, Store store) {
        JsonObject body = r.json();
        if (!body.has("UserId") || !body.has("APPFuns")) return fail("UserId and APPFuns are required");
        int userId = body.get("UserId").getAsInt();
        if (store.userById(userId) == null) return fail("User does not exist");
        List<JsonObject> funs = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("APPFuns")) {
            JsonObject fun = e.getAsJsonObject();
            if (!fun.has("FC") || store.find("appFuns", "FC", fun.get("FC").getAsString()) == null) {
                return fail("Unknown function");
            }
            funs.add(fun);
        }
        funs.sort((a, b) -> Integer.compare(num(a, "FNO"), num(b, "FNO")));
        JsonArray fcs = new JsonArray();
        for (JsonObject fun : funs) fcs.add(fun.get("FC").getAsString());
        synchronized (store) {
            store.remove("appUserFuns", "UserId", userId);
            JsonObject saved = new JsonObject();
            saved.addProperty("UserId", userId);
            saved.add("FCs", fcs);
            store.add("appUserFuns", saved);
        }
        return ok(null);
    }

    // ---- devices and alarms ----

    private static List<JsonObject> agentDevices(Store store, int agentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : store.all("devices")) {
            if (num(d, d.has("AgentId") ? "AgentId" : "AID") == agentId) out.add(d);
        }
        return out;
    }

    /** Device counts of the user's agent per run status, Count as text. */
    private static Object vehicleStatis(StubServer.Request r, Store store) {
        JsonObject user = store.userById(intParam(r, "UserId"));
        if (user == null) return fail("User does not exist");
        List<JsonObject> devices = agentDevices(store, num(user, "AgentId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] status : RUN_STATUS) {
            int count = 0;
            for (JsonObject d : devices) {
                int rs = num(d, "RS");
                switch (status[0]) {
                    case "0": count++; break;
                    case "5": if (num(d, "IAT") == 1) count++; break;
                    case "10": if (num(d, "IA") == 1) count++; break;
                    case "9": if (rs < 1 || rs > 4) count++; break;
                    default: if (rs == Integer.parseInt(status[0])) count++; break;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("RunStatus", status[0]);
            m.put("Count", String.valueOf(count));
            m.put("ShowName", status[1]);
            m.put("Rate", devices.isEmpty() ? 0 : (double) count / devices.size());
            out.add(m);
        }
        return ok(out);
    }

    /** The alarm type ids the user chose, else the first four types. */
    private static List<String> chosenTypes(Store store, int userId) {
        List<String> ids = new ArrayList<>();
        JsonObject cfg = store.find("appAlarmCfg", "UserId", userId);
        if (cfg != null) {
            for (String id : cfg.get("AMIds").getAsString().split(",")) {
                if (!id.trim().isEmpty()) ids.add(id.trim());
            }
        } else {
            for (JsonObject t : store.all("appAlarmTypes")) {
                if (ids.size() < 4) ids.add(t.get("AMId").getAsString());
            }
        }
        return ids;
    }

    /**
     * Alarms of the user (or the user's agent) per type: the chosen types, or all of them. Notices
     * in the alarms list (no alarm type, e.g. AMId 0) are not alarms and count nowhere.
     */
    private static Object alarmStatis(StubServer.Request r, Store store, boolean chosenOnly) {
        int userId = intParam(r, "UserId");
        JsonObject user = store.userById(userId);
        if (user == null) return fail("User does not exist");
        List<String> chosen = chosenTypes(store, userId);
        List<JsonObject> alarms = new ArrayList<>();
        for (JsonObject a : store.all("alarms")) {
            if (!a.has("AMId") || store.find("appAlarmTypes", "AMId", a.get("AMId").getAsString()) == null) continue;
            if (num(a, "UserId") == userId || num(a, "AgentId") == num(user, "AgentId")) alarms.add(a);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject type : store.all("appAlarmTypes")) {
            String id = type.get("AMId").getAsString();
            if (chosenOnly && !chosen.contains(id)) continue;
            int count = 0;
            for (JsonObject a : alarms) {
                if (a.has("AMId") && id.equals(a.get("AMId").getAsString())) count++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ShowName", type.get("AlarmName").getAsString());
            m.put("Count", count);
            m.put("Color", "");
            m.put("Rate", alarms.isEmpty() ? 0 : (double) count / alarms.size());
            out.add(m);
        }
        return ok(out);
    }

    private static Object alarmTypes(StubServer.Request r, Store store) {
        int userId = intParam(r, "UserId");
        if (store.userById(userId) == null) return fail("User does not exist");
        List<String> chosen = chosenTypes(store, userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject type : store.all("appAlarmTypes")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("AMId", type.get("AMId").getAsInt());
            m.put("AlarmName", type.get("AlarmName").getAsString());
            m.put("IsCheck", chosen.contains(type.get("AMId").getAsString()) ? 1 : 0);
            out.add(m);
        }
        return ok(out);
    }

    /** Params UserId, AlarmIdString "3,7" (at most eight known type ids; empty clears the choice). */
    private static Object saveAlarmCfg(StubServer.Request r, Store store) {
        int userId = intParam(r, "UserId");
        if (store.userById(userId) == null) return fail("User does not exist");
        String ids = r.param("AlarmIdString", "").trim();
        String[] parts = ids.isEmpty() ? new String[0] : ids.split(",");
        if (parts.length > MAX_ALARM_TYPES) return fail("At most 8 alarm types");
        for (String id : parts) {
            if (store.find("appAlarmTypes", "AMId", id.trim()) == null) return fail("Unknown alarm type " + id);
        }
        synchronized (store) {
            store.remove("appAlarmCfg", "UserId", userId);
            JsonObject cfg = new JsonObject();
            cfg.addProperty("UserId", userId);
            cfg.addProperty("AMIds", ids);
            store.add("appAlarmCfg", cfg);
        }
        return ok(null);
    }

    // ---- vital signs ----

    /** The newest sample of each device of the agent. */
    private static Map<String, JsonObject> latestSigns(Store store, int agentId) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject s : store.all("appVitalSigns")) {
            if (num(s, "AgentId") != agentId) continue;
            String imei = s.get("IMEI").getAsString();
            JsonObject old = latest.get(imei);
            if (old == null || num(s, "MinutesAgo") < num(old, "MinutesAgo")) latest.put(imei, s);
        }
        return latest;
    }

    /** The sign states a sample shows (bit values of SIGN_STATUS); 0 when all is normal. */
    private static int signBits(JsonObject s) {
        int bits = 0;
        double hr = dbl(s, "HR");
        if (hr != 0 && (hr < 60 || hr > 100)) bits |= 4;
        String bp = s.has("BP") ? s.get("BP").getAsString() : "";
        if (bp.contains("/")) {
            String[] p = bp.split("/");
            if (Double.parseDouble(p[0]) > 140 || Double.parseDouble(p[1]) > 90) bits |= 8;
        }
        if (dbl(s, "BT") > 37.3) bits |= 16;
        double bo = dbl(s, "BO");
        if (bo != 0 && bo < 95) bits |= 32;
        if (num(s, "CO") > 0) bits |= 64;
        double rr = dbl(s, "RR");
        if (rr != 0 && (rr < 12 || rr > 20)) bits |= 128;
        return bits;
    }

    private static boolean isToday(JsonObject sample) {
        return time(sample).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }

    /** Param AgentId: devices per sign state (a device may count under several states). */
    private static Object signStatis(StubServer.Request r, Store store) {
        Map<String, JsonObject> latest = latestSigns(store, intParam(r, "AgentId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] status : SIGN_STATUS) {
            int code = (Integer) status[0];
            int count = 0;
            for (JsonObject s : latest.values()) {
                int bits = signBits(s);
                if (code == 0 || (code == 10001 && !isToday(s)) || (code == 10000 && bits == 0)
                        || (code < 10000 && (bits & code) != 0)) {
                    count++;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("SignStatus", code);
            m.put("Count", count);
            m.put("ShowName", status[1]);
            out.add(m);
        }
        return ok(out);
    }

    /** Params AgentId, DistrictId (100000 = the provinces): abnormal devices per region. */
    private static Object districtSigns(StubServer.Request r, Store store) {
        int parent = intParam(r, "DistrictId");
        if (parent != 100000) return ok(new ArrayList<>());
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject district : store.all("appDistricts")) {
            int id = num(district, "DistrictId");
            int vs = 0, hr = 0, bp = 0, bt = 0, bo = 0, co = 0;
            for (JsonObject s : latestSigns(store, intParam(r, "AgentId")).values()) {
                if (num(s, "DistrictId") != id) continue;
                int bits = signBits(s);
                vs++;
                if ((bits & 4) != 0) hr++;
                if ((bits & 8) != 0) bp++;
                if ((bits & 16) != 0) bt++;
                if ((bits & 32) != 0) bo++;
                if ((bits & 64) != 0) co++;
            }
            if (vs == 0) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("DistrictLevel", 1);
            m.put("DistrictId", id);
            m.put("DistrictName", district.get("DistrictName").getAsString());
            m.put("Code", String.valueOf(id));
            m.put("DParentId", parent);
            m.put("HasChild", 0);
            m.put("TotalCount", hr + bp + bt + bo + co);
            m.put("SHRCount", hr);
            m.put("SBPCount", bp);
            m.put("SBTCount", bt);
            m.put("LBOCount", bo);
            m.put("VSCount", vs);
            m.put("CoughCount", co);
            out.add(m);
        }
        return ok(out);
    }

    /** Params IMEI, Tag ("0" = the day), Date yyyyMMdd, Fields: the device's samples of that day, oldest first. */
    private static Object vitalSignList(StubServer.Request r, Store store) {
        LocalDate day = date(r.param("Date", ""));
        if (day == null) return fail("Invalid Date");
        List<String> fields = List.of(r.param("Fields", "").split(","));
        List<JsonObject> samples = new ArrayList<>();
        for (JsonObject s : store.where("appVitalSigns", "IMEI", r.param("IMEI", ""))) {
            if (time(s).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) samples.add(s);
        }
        samples.sort((a, b) -> Integer.compare(num(b, "MinutesAgo"), num(a, "MinutesAgo")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject s : samples) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("DT", UTC.format(time(s)));
            for (String f : new String[]{"BT", "HR", "BO", "RR", "CO"}) {
                m.put(f, fields.contains(f) ? s.get(f) : 0);
            }
            m.put("BP", fields.contains("BP") && s.has("BP") ? s.get("BP").getAsString() : "");
            out.add(m);
        }
        return ok(out);
    }

    // ---- trips ----

    /** Params IMEI, QueryTag ("1" the day, "3" the week from Date), Date yyyyMMdd: the trips then. */
    private static Object trackStatis(StubServer.Request r, Store store) {
        LocalDate from = date(r.param("Date", ""));
        if (from == null) return fail("Invalid Date");
        LocalDate to = from.plusDays("3".equals(r.param("QueryTag")) ? 7 : 1);
        JsonObject last = null;
        int trips = 0, seconds = 0;
        double mileage = 0;
        for (JsonObject t : store.where("appTrips", "IMEI", r.param("IMEI", ""))) {
            LocalDate day = time(t).atZone(ZoneId.systemDefault()).toLocalDate();
            if (day.isBefore(from) || !day.isBefore(to)) continue;
            trips++;
            seconds += num(t, "DurationSec");
            mileage += dbl(t, "Mileage");
            if (last == null || num(t, "MinutesAgo") < num(last, "MinutesAgo")) last = t;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("II", Long.parseLong(r.param("IMEI", "0")));
        m.put("TT", trips);
        m.put("TD", seconds);
        m.put("TM", mileage);
        m.put("AS", seconds == 0 ? 0 : mileage / (seconds / 3600.0));
        m.put("TrackCount", trips);
        // With no trip the times are the start of the period and the places 0.
        Instant start = last != null ? time(last) : from.atStartOfDay(ZoneId.systemDefault()).toInstant();
        m.put("StartTime", UTC.format(start));
        m.put("EndTime", UTC.format(start.plusSeconds(last != null ? num(last, "DurationSec") : 0)));
        for (String f : new String[]{"StartLatitude", "StartLongitude", "EndLatitude", "EndLongitude"}) {
            m.put(f, last != null ? dbl(last, f) : 0);
        }
        return ok(m);
    }

    // ---- helpers ----

    private static Instant time(JsonObject o) {
        return Instant.now().minusSeconds(60L * num(o, "MinutesAgo"));
    }

    private static LocalDate date(String yyyyMMdd) {
        try {
            return LocalDateTime.parse(yyyyMMdd + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intParam(StubServer.Request r, String name) {
        try {
            return Integer.parseInt(r.param(name, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
