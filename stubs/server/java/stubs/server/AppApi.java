// Stand-in of the tracker platform's server, written for tests and the start runner.
// Main-screen endpoints of that stand-in: home functions, device and alarm statistics, alarm
// settings, and vital signs by device and by region.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
 * else the first four types) and appDistricts ({DistrictId, DistrictName}). Devices come from
 * "devices" of the agent and those below it (AgentId, RS, IA), follows from "attentions", alarms from "alarms"
 * (AMId, UserId or AgentId), and the vital signs of those devices from "vital_signs"
 * (latest readings, DistrictId, Readings at HoursAgo), read as StatisticsApi reads them.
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

    /**
     * Vital sign states (the SignsStatus codes of StatisticsApi), in the order of the sign list's
     * pages: code, name. 0 counts every device, 10000 the normal ones, 10001 the abnormal ones.
     */
    private static final Object[][] SIGN_STATUS = {
            {0, "All"}, {StatisticsApi.NORMAL, "Normal"}, {StatisticsApi.ABNORMAL, "Abnormal"},
            {StatisticsApi.BT_EXC, "Temperature"}, {StatisticsApi.HR_EXC, "Heart rate"},
            {StatisticsApi.BO_EXC, "SpO2"}, {StatisticsApi.BP_EXC, "Blood pressure"},
            {StatisticsApi.RR_EXC, "Respiration"}, {StatisticsApi.CO_EXC, "Cough"}};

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

    /** Device counts of the user's agent per run status, Count as text. */
    private static Object vehicleStatis(StubServer.Request r, Store store) {
        JsonObject user = store.userById(intParam(r, "UserId"));
        if (user == null) return fail("User does not exist");
        List<JsonObject> devices = StatisticsApi.devicesOf(store, num(user, "AgentId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] status : RUN_STATUS) {
            int count = 0;
            for (JsonObject d : devices) {
                int rs = num(d, "RS");
                switch (status[0]) {
                    case "0": count++; break;
                    case "5": if (DeviceApi.attended(store, num(user, "UserId"), d)) count++; break;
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

    /** The vital signs ("vital_signs") of the agent's own devices. */
    private static List<JsonObject> signsOf(Store store, int agentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.all("vital_signs")) {
            if (StatisticsApi.device(store, agentId, s.get("IMEI").getAsString()) != null) out.add(s);
        }
        return out;
    }

    /** Param AgentId: devices per sign state (a device may count under several states). */
    private static Object signStatis(StubServer.Request r, Store store) {
        List<JsonObject> signs = signsOf(store, intParam(r, "AgentId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] status : SIGN_STATUS) {
            int code = (Integer) status[0];
            int count = 0;
            for (JsonObject s : signs) {
                int bits = StatisticsApi.signBits(s);
                if (code == 0 || (code == StatisticsApi.NORMAL && bits == 0)
                        || (code == StatisticsApi.ABNORMAL && bits != 0)
                        || (code < StatisticsApi.NORMAL && (bits & code) != 0)) {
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
            for (JsonObject s : signsOf(store, intParam(r, "AgentId"))) {
                if (num(s, "DistrictId") != id) continue;
                int bits = StatisticsApi.signBits(s);
                vs++;
                if ((bits & StatisticsApi.HR_EXC) != 0) hr++;
                if ((bits & StatisticsApi.BP_EXC) != 0) bp++;
                if ((bits & StatisticsApi.BT_EXC) != 0) bt++;
                if ((bits & StatisticsApi.BO_EXC) != 0) bo++;
                if ((bits & StatisticsApi.CO_EXC) != 0) co++;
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

    /** Params IMEI, Tag ("0" = the day), Date yyyyMMdd, Fields: the device's readings of that day, oldest first. */
    private static Object vitalSignList(StubServer.Request r, Store store) {
        LocalDate day = date(r.param("Date", ""));
        if (day == null) return fail("Invalid Date");
        List<String> fields = List.of(r.param("Fields", "").split(","));
        JsonObject signs = store.find("vital_signs", "IMEI", r.param("IMEI", ""));
        List<JsonObject> samples = new ArrayList<>();
        if (signs != null && signs.has("Readings")) {
            for (JsonElement e : signs.getAsJsonArray("Readings")) samples.add(e.getAsJsonObject());
        }
        samples.sort((a, b) -> Double.compare(dbl(b, "HoursAgo"), dbl(a, "HoursAgo")));
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject s : samples) {
            LocalDateTime at = now.minusMinutes((long) (dbl(s, "HoursAgo") * 60));
            if (!at.toLocalDate().equals(day)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("DT", UTC.format(at.atZone(ZoneId.systemDefault())));
            for (String f : new String[]{"BT", "HR", "BO", "RR", "CO"}) {
                m.put(f, fields.contains(f) ? s.get(f) : 0);
            }
            m.put("BP", fields.contains("BP") && s.has("BP") ? s.get("BP").getAsString() : "");
            out.add(m);
        }
        return ok(out);
    }

    // ---- helpers ----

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
