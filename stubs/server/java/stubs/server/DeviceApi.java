// Stand-in of the tracker platform's server, written for tests and the start runner.
// Device endpoints of that stand-in: device lists and counts, details and edits, pictures, agents,
// addresses, live locations, function menus, commands, voice recordings and the video service.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Devices ("devices", keyed by II, owned by "AgentId") are seen by the users of their agent and of
 * every agent above it ("agents", ParentId). Device states follow RS: 1 moving, 2 stopped, 3
 * offline, 4 sleeping, 0 not in use; IA 1 is an alarm. Followed devices are in "attentions"
 * {UserId, II}; menus in "funs" {FC, FN, FU, FIU2, TTID}; geocoder places in "places" {Name, LA,
 * LO}; sent commands in "commands"; recordings in "recordings", each served as a file under
 * media/. Calls of the platform need a valid Token; the picture service (api/SetupInfo), the media
 * server (api/media, api/SendOrder) and the video service (open/v1) answer by key or account, as
 * theirs do.
 */
public final class DeviceApi {

    private static final String TER = "TerService/";

    private DeviceApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        routes.put(TER + "v1.2/Ter/TerList", r -> withUser(r, store, u -> terList(r, store, u)));
        routes.put(TER + "v1.3/Ter/TerCount", r -> withUser(r, store, u -> terCount(r, store, u)));
        routes.put(TER + "v1.0/Ter/Detail", r -> withUser(r, store, u -> detail(r, store, u)));
        routes.put(TER + "v1.0/Ter/Modify", r -> withUser(r, store, u -> modify(r, store, u)));
        routes.put(TER + "v1.0/Ter/ModifyCar", r -> withUser(r, store, u -> modifyCar(r, store, u)));
        routes.put(TER + "v1.0/Ter/Attent", r -> withUser(r, store, u -> attent(r, store, u)));
        routes.put(TER + "v1.0/Ter/UploadHead", r -> upload(r, store, "HPU"));
        routes.put(TER + "v1.0/Ter/DeleteHead", r -> withUser(r, store, u -> deleteHead(r, store, u)));
        routes.put(TER + "v1.2/Ter/AppFun", r -> withUser(r, store, u -> appFun(r, store, u)));
        routes.put(TER + "v1.0/SendCommand/Send", r -> withUser(r, store, u -> sendCommand(r, store, u)));
        routes.put("api/SetupInfo/GetCatImg", r -> carImages(r, store));
        routes.put("api/SetupInfo/UploadCatImg", r -> upload(r, store, "CarImg"));
        routes.put("api/SetupInfo/UploadCatImg2", r -> upload(r, store, "CarImg2"));
        routes.put("UserService/v1.0/Agent/GetAll", r -> withUser(r, store, u -> agents(r, store, u)));
        routes.put("LocationService/v1.0/Geocoder/Address", r -> withUser(r, store, u -> address(r, store)));
        routes.put("LocationService/v1.0/Location/LiveLocation", r -> withUser(r, store, u -> liveLocation(r, store, u)));
        routes.put("AlarmService/v1.0/Alarm/NewCountByIMEI", r -> withUser(r, store, u -> newCount(r, store, u)));
        routes.put("api/SendOrder/PostSoundRecord", r -> postSoundRecord(r, store, routes));
        routes.put("api/media/getstatus", r -> soundRecordStatus(r, store));
        routes.put("api/media/getpaging", r -> soundRecords(r, store));
        routes.put("open/v1/getdevicebaseinfo", r -> video(r, store, "base"));
        routes.put("open/v1/getdeviceonlinestatus", r -> video(r, store, "online"));
        routes.put("open/v1/getdeviceliveaddr", r -> video(r, store, "live"));
    }

    private interface UserCall {
        Object handle(JsonObject user) throws Exception;
    }

    private static Object withUser(StubServer.Request r, Store store, UserCall call) throws Exception {
        JsonObject user = store.userByToken(r.token());
        return user == null ? fail("Token is invalid, sign in again") : call.handle(user);
    }

    // ---- agents and visibility ----

    /** The agent and every agent below it. */
    static Set<Integer> subtree(Store store, int agentId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(agentId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject a : store.all("agents")) {
                if (ids.contains(num(a, "ParentId")) && ids.add(num(a, "AgentId"))) grown = true;
            }
        }
        return ids;
    }

    private static int level(Store store, int agentId) {
        int level = 1;
        JsonObject a = store.find("agents", "AgentId", agentId);
        while (a != null && num(a, "ParentId") != 0) {
            level++;
            a = store.find("agents", "AgentId", num(a, "ParentId"));
        }
        return level;
    }

    static List<JsonObject> devicesOf(Store store, Set<Integer> agents) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : store.all("devices")) if (agents.contains(num(d, "AgentId"))) out.add(d);
        return out;
    }

    /** The device of that IMEI if the user's agent (or one above it) owns it, else null. */
    private static JsonObject visibleDevice(Store store, JsonObject user, String imei) {
        JsonObject d = imei == null ? null : store.find("devices", "II", imei.trim());
        return d != null && subtree(store, num(user, "AgentId")).contains(num(d, "AgentId")) ? d : null;
    }

    static boolean attended(Store store, int userId, JsonObject d) {
        for (JsonObject a : store.where("attentions", "UserId", userId)) {
            if (str(a, "II").equals(str(d, "II"))) return true;
        }
        return false;
    }

    /** Condition codes of the list: 0 all, 1 moving, 2 stopped, 3 offline, 4 sleeping, 9 not in use, 10 alarm. */
    private static boolean matches(JsonObject d, String rs) {
        switch (rs) {
            case "1": return num(d, "RS") == 1;
            case "2": return num(d, "RS") == 2;
            case "3": return num(d, "RS") == 3;
            case "4": return num(d, "RS") == 4;
            case "9": return num(d, "RS") == 0;
            case "10": return num(d, "IA") == 1;
            default: return true;
        }
    }

    private static Map<String, Object> deviceItem(Store store, JsonObject d, int userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v.isJsonPrimitive() ? (v.getAsJsonPrimitive().isNumber() ? v.getAsNumber() : v.getAsString()) : v.isJsonNull() ? null : v.toString());
        }
        m.put("IAT", attended(store, userId, d) ? 1 : 0);
        m.put("AID", num(d, "AgentId"));
        // The extra data: the device's TerStatus as JSON text of [{Key, Value}].
        JsonArray extra = new JsonArray();
        if (d.has("TerStatus")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("TerStatus").entrySet()) {
                JsonObject kv = new JsonObject();
                kv.addProperty("Key", e.getKey());
                kv.addProperty("Value", e.getValue().getAsString());
                extra.add(kv);
            }
        }
        m.put("EI", extra.toString());
        return m;
    }

    // ---- lists ----

    /** JSON {PageIndex, PageSize, AgentId, UserId, MapType, Condition{RS, TN, IAT}}. */
    private static Object terList(StubServer.Request r, Store store, JsonObject user) {
        JsonObject q = r.json();
        int agentId = parse(str(q, "AgentId"), num(user, "AgentId"));
        if (!subtree(store, num(user, "AgentId")).contains(agentId)) return fail("No such agent under this account");
        int page = Math.max(1, parse(str(q, "PageIndex"), 1));
        int size = Math.max(1, parse(str(q, "PageSize"), 15));
        JsonObject cond = q.has("Condition") && q.get("Condition").isJsonObject() ? q.getAsJsonObject("Condition") : new JsonObject();
        String rs = str(cond, "RS").isEmpty() ? "0" : str(cond, "RS");
        String tn = str(cond, "TN").trim().toLowerCase(Locale.ROOT);
        boolean onlyAttended = "1".equals(str(cond, "IAT"));
        int userId = num(user, "UserId");
        List<JsonObject> hits = new ArrayList<>();
        Set<Integer> types = new HashSet<>();
        synchronized (store) {
            for (JsonObject d : devicesOf(store, subtree(store, agentId))) {
                if (!matches(d, rs)) continue;
                if (onlyAttended && !attended(store, userId, d)) continue;
                if (!tn.isEmpty() && !str(d, "TN").toLowerCase(Locale.ROOT).contains(tn) && !str(d, "II").contains(tn)) continue;
                hits.add(d);
            }
            List<Object> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                items.add(deviceItem(store, hits.get(i), userId));
                types.add(num(hits.get(i), "TTID"));
            }
            List<JsonObject> funs = new ArrayList<>();
            for (JsonObject f : store.all("funs")) if (types.contains(num(f, "TTID"))) funs.add(f);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("TotalCount", hits.size());
            data.put("TerItems", items);
            data.put("FunItems", funs);
            return ok(data);
        }
    }

    /** Form {UserId, AgentId}: the devices of the agent's tree counted by state. */
    private static Object terCount(StubServer.Request r, Store store, JsonObject user) {
        int agentId = parse(r.param("AgentId"), num(user, "AgentId"));
        if (!subtree(store, num(user, "AgentId")).contains(agentId)) return fail("No such agent under this account");
        Map<String, Object> c = new LinkedHashMap<>();
        synchronized (store) {
            List<JsonObject> all = devicesOf(store, subtree(store, agentId));
            int[] byState = new int[5];
            int alarm = 0, attention = 0;
            for (JsonObject d : all) {
                int rs = num(d, "RS");
                if (rs >= 0 && rs < 5) byState[rs]++;
                if (num(d, "IA") == 1) alarm++;
                if (attended(store, num(user, "UserId"), d)) attention++;
            }
            c.put("AgentId", agentId);
            c.put("TerAllCount", all.size());
            c.put("TerRunCount", byState[1]);
            c.put("TerStopCount", byState[2]);
            c.put("TerOfflineCount", byState[3]);
            c.put("TerSleepCount", byState[4]);
            c.put("TerUnUseCount", byState[0]);
            c.put("TerOnlineCount", byState[1] + byState[2] + byState[4]);
            c.put("TerAlarmCount", alarm);
            c.put("AttentionTerCount", attention);
        }
        return ok(c);
    }

    /** Form {AgentId}: that agent and the agents below it, in the short keys of the app. */
    private static Object agents(StubServer.Request r, Store store, JsonObject user) {
        int agentId = parse(r.param("AgentId"), -1);
        if (!subtree(store, num(user, "AgentId")).contains(agentId)) return fail("No such agent under this account");
        List<Object> list = new ArrayList<>();
        synchronized (store) {
            for (int id : subtree(store, agentId)) {
                JsonObject a = store.find("agents", "AgentId", id);
                int online = 0, total = 0;
                for (JsonObject d : devicesOf(store, subtree(store, id))) {
                    total++;
                    int rs = num(d, "RS");
                    if (rs == 1 || rs == 2 || rs == 4) online++;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("AID", id);
                m.put("PID", num(a, "ParentId"));
                m.put("AN", str(a, "AgentName"));
                m.put("AL", level(store, id));
                m.put("TOC", online);
                m.put("TAC", total);
                list.add(m);
            }
        }
        return ok(list);
    }

    // ---- one device ----

    private static Object detail(StubServer.Request r, Store store, JsonObject user) {
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, r.param("IMEI"));
            if (d == null) return fail("Device does not exist");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("II", d.get("II").getAsLong());
            for (String k : new String[]{"TN", "TTC", "TTI", "Icon", "HPU", "ET", "IID", "INT", "UM", "TMB", "PN",
                    "RK", "T1356", "T24G", "VIN", "ORN", "OP"}) {
                m.put(k, d.has(k) && !d.get(k).isJsonNull() ? str(d, k) : null);
            }
            m.put("TTID", num(d, "TTID"));
            m.put("IOL", num(d, "IOL"));
            m.put("VID", num(d, "VID"));
            m.put("UID", num(user, "UserId"));
            m.put("UA", str(user, "UserAccount"));
            m.put("UN", str(user, "NickName"));
            return ok(m);
        }
    }

    /** Form {IMEI, TerName | Icon | TerMobile}. */
    private static Object modify(StubServer.Request r, Store store, JsonObject user) {
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, r.param("IMEI"));
            if (d == null) return fail("Device does not exist");
            String name = r.param("TerName");
            if (name != null) {
                if (name.trim().isEmpty()) return fail("The name cannot be empty");
                d.addProperty("TN", name.trim());
            }
            if (r.param("Icon") != null) d.addProperty("Icon", r.param("Icon"));
            if (r.param("TerMobile") != null) d.addProperty("TMB", r.param("TerMobile"));
            return envelope("Saved");
        }
    }

    /** Form {IMEI, Contact, Telphone, PlateNo, VIN, Remark, CarrierId}: each one sent is stored. */
    private static Object modifyCar(StubServer.Request r, Store store, JsonObject user) {
        String[][] keys = {{"Contact", "ORN"}, {"Telphone", "OP"}, {"PlateNo", "PN"}, {"VIN", "VIN"}, {"Remark", "RK"}};
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, r.param("IMEI"));
            if (d == null) return fail("Device does not exist");
            for (String[] k : keys) if (r.param(k[0]) != null) d.addProperty(k[1], r.param(k[0]));
            if (r.param("CarrierId") != null) d.addProperty("VID", parse(r.param("CarrierId"), 0));
            return envelope("Saved");
        }
    }

    /** JSON {Flag 1 follow | 0 unfollow, UserId, IMEIs[]}. */
    private static Object attent(StubServer.Request r, Store store, JsonObject user) {
        JsonObject q = r.json();
        int userId = num(user, "UserId");
        boolean follow = "1".equals(str(q, "Flag"));
        if (!q.has("IMEIs") || !q.get("IMEIs").isJsonArray()) return fail("IMEIs are required");
        synchronized (store) {
            for (JsonElement e : q.getAsJsonArray("IMEIs")) {
                JsonObject d = visibleDevice(store, user, e.getAsString());
                if (d == null) return fail("Device does not exist: " + e.getAsString());
                JsonArray list = store.list("attentions");
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonObject a = list.get(i).getAsJsonObject();
                    if (num(a, "UserId") == userId && str(a, "II").equals(str(d, "II"))) list.remove(i);
                }
                if (follow) {
                    JsonObject a = new JsonObject();
                    a.addProperty("UserId", userId);
                    a.addProperty("II", str(d, "II"));
                    list.add(a);
                }
            }
        }
        return envelope("OK");
    }

    private static Object deleteHead(StubServer.Request r, Store store, JsonObject user) {
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, r.param("IMEI"));
            if (d == null) return fail("Device does not exist");
            d.addProperty("HPU", "");
            return envelope("OK");
        }
    }

    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n");

    /**
     * Multipart {IMEI, Token, ..., file}: the picture is kept as a path of this server, in the
     * device's field (HPU for the head photo, CarImg/CarImg2 for installation pictures).
     */
    private static Object upload(StubServer.Request r, Store store, String field) {
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        Matcher m = PART.matcher(r.body);
        while (m.find()) {
            // Only the file name of the picture part is taken, and the picture's bytes are never
            // read or kept, so the URL stored below points at nothing this method saved, unlike
            // the platform, which keeps the uploaded picture.
            if (m.group(2) != null) {
                fileName = m.group(2);
            } else {
                int end = r.body.indexOf("\r\n--", m.end());
                fields.put(m.group(1), end < 0 ? "" : r.body.substring(m.end(), end));
            }
        }
        if (fileName == null || fileName.isEmpty()) return fail("No picture");
        synchronized (store) {
            JsonObject d = store.find("devices", "II", fields.getOrDefault("IMEI", "").trim());
            if (d == null) return fail("Device does not exist");
            if ("HPU".equals(field)) {
                JsonObject user = store.userByToken(fields.get("Token"));
                if (user == null || visibleDevice(store, user, str(d, "II")) == null) return fail("Token is invalid");
            }
            String url = "http://127.0.0.1:" + localPort(r) + "/files/" + str(d, "II") + "/" + field + "/" + fileName;
            d.addProperty(field, url);
            return envelope("Uploaded");
        }
    }

    private static String localPort(StubServer.Request r) {
        String host = r.header("Host");
        return host != null && host.contains(":") ? host.substring(host.indexOf(':') + 1) : "80";
    }

    /** Form {terid, key}: the installation pictures, not in an envelope. */
    private static Object carImages(StubServer.Request r, Store store) {
        if (r.param("key", "").isEmpty()) return fail("A key is required");
        JsonObject d = store.find("devices", "II", r.param("terid", "").trim());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CarImg", d == null || !d.has("CarImg") ? null : str(d, "CarImg"));
        m.put("CarImg2", d == null || !d.has("CarImg2") ? null : str(d, "CarImg2"));
        return m;
    }

    /** Form {IMEI}: the menus of the device's type. */
    private static Object appFun(StubServer.Request r, Store store, JsonObject user) {
        JsonObject d = visibleDevice(store, user, r.param("IMEI"));
        if (d == null) return fail("Device does not exist");
        return ok(store.where("funs", "TTID", num(d, "TTID")));
    }

    /** Form {IMEI, MapType}: where the device is now. */
    private static Object liveLocation(StubServer.Request r, Store store, JsonObject user) {
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, r.param("IMEI"));
            return d == null ? fail("Device does not exist") : ok(deviceItem(store, d, num(user, "UserId")));
        }
    }

    /** Form {latitude, longitude, coordArea, MapType}: the nearest seeded place and how far it is. */
    private static Object address(StubServer.Request r, Store store) {
        double la, lo;
        try {
            la = Double.parseDouble(r.param("latitude", ""));
            lo = Double.parseDouble(r.param("longitude", ""));
        } catch (NumberFormatException e) {
            return fail("latitude and longitude are required");
        }
        if (la == 0 && lo == 0) return fail("No location");
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject p : store.all("places")) {
            double km = km(la, lo, p.get("LA").getAsDouble(), p.get("LO").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        String near = best == null ? "" : String.format(Locale.ROOT, "%.1f km from %s, ", bestKm, str(best, "Name"));
        return ok(near + String.format(Locale.ROOT, "%.5f, %.5f", la, lo));
    }

    private static double km(double la1, double lo1, double la2, double lo2) {
        double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Form {IMEI, StartTime, EndTime} (UTC): the device's alarms in that time, as a number. */
    private static Object newCount(StubServer.Request r, Store store, JsonObject user) {
        JsonObject d = visibleDevice(store, user, r.param("IMEI"));
        if (d == null) return fail("Device does not exist");
        String start = time(r.param("StartTime", "")), end = time(r.param("EndTime", ""));
        int n = 0;
        for (JsonObject a : store.where("alarms", "IMEI", str(d, "II"))) {
            String t = time(str(a, "AlarmTime"));
            if (t.compareTo(start) >= 0 && (end.isEmpty() || t.compareTo(end) <= 0)) n++;
        }
        return ok(n);
    }

    // ---- commands ----

    /**
     * JSON {IMEI, CmdCode, SendQualityLevel, ParamVals[]}: the result is 3 (delivered) for a device
     * that is online, 1 (kept until it comes online) for one that is not.
     */
    private static Object sendCommand(StubServer.Request r, Store store, JsonObject user) {
        JsonObject q = r.json();
        if (str(q, "CmdCode").isEmpty()) return fail("CmdCode is required");
        synchronized (store) {
            JsonObject d = visibleDevice(store, user, str(q, "IMEI"));
            if (d == null) return fail("Device does not exist");
            int rs = num(d, "RS");
            int result = rs == 1 || rs == 2 || rs == 4 ? 3 : 1;
            JsonObject c = new JsonObject();
            c.addProperty("CmdId", store.nextId("commands", "CmdId"));
            c.addProperty("II", str(d, "II"));
            c.addProperty("CmdCode", str(q, "CmdCode"));
            c.add("ParamVals", q.has("ParamVals") ? q.get("ParamVals") : new JsonArray());
            c.addProperty("UserId", num(user, "UserId"));
            c.addProperty("SendTime", utcNow());
            c.addProperty("Result", result);
            // The command is only recorded here, with a result taken from RS, and never reaches a
            // device, unlike the platform, which forwards it to the device.
            store.add("commands", c);
            return ok(result);
        }
    }

    // ---- the media server: voice recordings ----

    /**
     * JSON {terId, account, orderCode, orderValue (seconds)}: the device records at once, so the
     * recording is listed, served at its FilePath (an AMR file of silence) and its state is 3
     * (recorded); an offline device gives Success 12.
     */
    private static Object postSoundRecord(StubServer.Request r, Store store, Map<String, StubServer.Handler> routes) {
        JsonObject q = r.json();
        Map<String, Object> m = new LinkedHashMap<>();
        synchronized (store) {
            JsonObject d = store.find("devices", "II", str(q, "terId"));
            JsonObject user = store.userByAccount(str(q, "account"));
            if (d == null || user == null || !subtree(store, num(user, "AgentId")).contains(num(d, "AgentId"))) {
                m.put("IsSuccess", false);
                m.put("Success", 22);
                m.put("Msg", "Device does not exist");
                return m;
            }
            int id = store.nextId("recordings", "FileId");
            boolean online = num(d, "RS") != 3 && num(d, "RS") != 0;
            JsonObject rec = new JsonObject();
            rec.addProperty("FileId", id);
            rec.addProperty("IMEI", str(d, "II"));
            int seconds = parse(str(q, "orderValue"), 30);
            rec.addProperty("Seconds", seconds);
            rec.addProperty("State", online ? 3 : 12);
            if (online) {
                String name = str(d, "II") + "_" + id + ".amr";
                byte[] amr = silence(seconds);
                routes.put("media/" + name, file -> amr);
                rec.addProperty("FileName", name);
                rec.addProperty("FilePath", "http://127.0.0.1:" + localPort(r) + "/media/" + name);
                rec.addProperty("FileSize", amr.length);
                rec.addProperty("Title", seconds + "\"");
                rec.addProperty("CreateTime", utcNow().replace('T', ' '));
            }
            store.add("recordings", rec);
            m.put("RecID", id);
            m.put("IsSuccess", true);
            m.put("Success", online ? 0 : 12);
            m.put("Msg", online ? "OK" : "Device is offline");
            return m;
        }
    }

    /** An AMR-NB file of that many seconds of silence: the header, then 50 "no data" frames a second. */
    private static byte[] silence(int seconds) {
        byte[] amr = new byte[6 + 50 * seconds];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        Arrays.fill(amr, 6, amr.length, (byte) 0x7C);
        return amr;
    }

    /** Form {IMEI}: the state of the device's last recording order. */
    private static Object soundRecordStatus(StubServer.Request r, Store store) {
        List<JsonObject> recs = store.where("recordings", "IMEI", r.param("IMEI", "").trim());
        return recs.isEmpty() ? fail("No recording") : ok(num(recs.get(recs.size() - 1), "State"));
    }

    /** Form {IMEI, StartTime, EndTime (UTC), PageIndex, PageSize}: the recorded files. */
    private static Object soundRecords(StubServer.Request r, Store store) {
        String start = time(r.param("StartTime", "")), end = time(r.param("EndTime", ""));
        int page = Math.max(1, parse(r.param("PageIndex"), 1)), size = Math.max(1, parse(r.param("PageSize"), 20));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject rec : store.where("recordings", "IMEI", r.param("IMEI", "").trim())) {
            if (!rec.has("FileName")) continue;
            String t = time(str(rec, "CreateTime"));
            // Times are compared to the minute, as the app asks to the minute.
            if (t.substring(0, 16).compareTo(start.substring(0, Math.min(16, start.length()))) >= 0
                    && (end.isEmpty() || t.substring(0, 16).compareTo(end.substring(0, Math.min(16, end.length()))) <= 0)) {
                hits.add(rec);
            }
        }
        List<JsonObject> items = hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TotalCount", hits.size());
        data.put("Items", items);
        return ok(data);
    }

    // ---- the video service ----

    /**
     * GET {device_id, appkey[, channel, prechannel]}: {error, result}; error 1 for an unknown
     * device or no key. The device is online when moving, stopped or sleeping.
     */
    private static Object video(StubServer.Request r, Store store, String what) {
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject d = store.find("devices", "II", r.param("device_id", "").trim());
        if (d == null || r.param("appkey", "").isEmpty()) {
            m.put("error", 1);
            m.put("result", null);
            return m;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        int rs = num(d, "RS");
        switch (what) {
            case "base":
                result.put("device_name", str(d, "TN"));
                result.put("camera_count", d.has("CameraCount") ? num(d, "CameraCount") : 1);
                break;
            case "online":
                result.put("isonline", rs == 1 || rs == 2 || rs == 4 ? 1 : 0);
                break;
            default:
                // The address is built from the IMEI and the channel on the local host, and
                // nothing in this method opens or serves a stream, unlike the video service, whose
                // address carries the device's live stream.
                result.put("live_addr", "rtmp://127.0.0.1/live/" + str(d, "II") + "_" + r.param("channel", "0"));
                break;
        }
        m.put("error", 0);
        m.put("result", result);
        return m;
    }

    // ---- helpers ----

    private static Map<String, Object> envelope(String msg) {
        Map<String, Object> m = ok(null);
        m.put("Message", msg);
        return m;
    }

    private static String utcNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** "yyyy-MM-ddTHH:mm:ss..." or "yyyy-MM-dd HH:mm[:ss]" as "yyyy-MM-dd HH:mm:ss". */
    private static String time(String s) {
        String t = s.replace('T', ' ').trim();
        if (t.length() == 16) t += ":00";
        return t.length() > 19 ? t.substring(0, 19) : t;
    }

    private static int parse(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
