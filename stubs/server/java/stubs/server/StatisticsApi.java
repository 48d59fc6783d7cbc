// Stand-in of the tracker platform's server, written for tests and the start runner.
// Statistics endpoints of that stand-in: trips and mileage by day/week/month, hourly mileage,
// graphs, vital signs and battery history, all worked out from the seed's trips and readings.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers the StatisService/Statis endpoints the statistics screens call and
 * api/Ter/GetBatteryStatisticsInfo.
 *
 * <p>Seed lists: "devices" (II, TN, Icon, RS, AgentId, GSM, OV ...), "trips" (the trip list's trips,
 * see MapApi), which the seed's "statistics_trips" (IMEI, DaysAgo, Hour, Minute, Duration s,
 * Mileage km, Fuel L, start/end coordinates: a trip's day is counted back from the server's
 * today) join at start with their start and end as track points, "vital_signs" (a wearer per IMEI with the latest readings and
 * Readings at HoursAgo) and "battery" (the latest battery state per IMEI). Every endpoint needs
 * a valid token and answers only for devices of the signed-in user's agent and the agents below it.
 */
public final class StatisticsApi {

    private static final String STATIS = "StatisService/v1.0/Statis/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Bits of SignsStatus: one per vital sign out of its normal range. */
    static final int RR_EXC = 4, CO_EXC = 8, BO_EXC = 16, HR_EXC = 32, BP_EXC = 64, BT_EXC = 128;
    static final int NORMAL = 10000, ABNORMAL = 10001;

    private StatisticsApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        seedTrips(store);
        routes.put(STATIS + "SingleTravelByDm", r -> singleTravel(r, store));
        routes.put(STATIS + "TravelStatis", r -> travelStatis(r, store));
        routes.put(STATIS + "OneDayMileageByHour", r -> mileageByHour(r, store));
        routes.put(STATIS + "TravelStatisByDwm", r -> travelStatisByDwm(r, store));
        routes.put(STATIS + "GraphList", r -> graphList(r, store));
        routes.put("StatisService/v1.2/Statis/TrackStatisByDwm", r -> trackStatisByDwm(r, store));
        routes.put(STATIS + "GetVitalSignList", r -> vitalSignList(r, store));
        routes.put(STATIS + "OBDMileageStatis", r -> obdMileageStatis(r, store));
        routes.put("api/Ter/GetBatteryStatisticsInfo", r -> battery(r, store));
    }

    // ---------------------------------------------------------------- access

    /** The agent of the token's user, or null when the token is not valid. */
    static Integer agentOf(StubServer.Request r, Store store) {
        JsonObject user = store.userByToken(r.token());
        return user == null ? null : user.get("AgentId").getAsInt();
    }

    /** The devices of an agent and the agents below it (as the device list), in seed order. */
    static List<JsonObject> devicesOf(Store store, int agentId) {
        return DeviceApi.devicesOf(store, DeviceApi.subtree(store, agentId));
    }

    /** The device with this IMEI if it belongs to the agent or one below it, else null. */
    static JsonObject device(Store store, int agentId, String imei) {
        JsonObject d = store.find("devices", "II", imei == null ? null : imei.trim());
        return d != null && d.has("AgentId") && DeviceApi.subtree(store, agentId).contains(d.get("AgentId").getAsInt()) ? d : null;
    }

    /** The seed's statistics_trips join "trips", each with its start and end as track points. */
    private static void seedTrips(Store store) {
        synchronized (store) {
            LocalDate today = LocalDate.now();
            for (JsonObject o : store.all("statistics_trips")) {
                LocalDateTime start = today.minusDays(o.get("DaysAgo").getAsInt()).atTime(o.get("Hour").getAsInt(), o.get("Minute").getAsInt());
                int duration = o.get("Duration").getAsInt();
                double km = o.get("Mileage").getAsDouble();
                int tid = store.nextId("trips", "TID");
                JsonObject t = new JsonObject();
                t.add("IMEI", o.get("IMEI"));
                t.addProperty("TID", tid);
                t.addProperty("ST", utc(start, TIME));
                t.addProperty("ET", utc(start.plusSeconds(duration), TIME));
                t.addProperty("TM", km);
                t.addProperty("DU", duration);
                t.addProperty("IT", 0);
                t.addProperty("AS", speed(km, duration));
                t.add("SLA", o.get("StartLat"));
                t.add("SLO", o.get("StartLng"));
                t.add("ELA", o.get("EndLat"));
                t.add("ELO", o.get("EndLng"));
                t.addProperty("SA", 0);
                t.addProperty("EA", 0);
                if (o.has("Fuel")) t.add("Fuel", o.get("Fuel"));
                store.add("trips", t);
                store.add("tracks", point(t, "ST", "SLA", "SLO", 0));
                store.add("tracks", point(t, "ET", "ELA", "ELO", km));
            }
        }
    }

    private static JsonObject point(JsonObject trip, String time, String lat, String lng, double km) {
        JsonObject p = new JsonObject();
        p.add("IMEI", trip.get("IMEI"));
        p.add("TID", trip.get("TID"));
        p.add("LT", trip.get(time));
        p.add("LA", trip.get(lat));
        p.add("LO", trip.get(lng));
        p.add("SP", trip.get("AS"));
        p.addProperty("DI", 0);
        p.addProperty("LOT", 1);
        p.addProperty("TM", km);
        p.addProperty("CA", 0);
        return p;
    }

    /** A trip of "trips", its start in local time. */
    static final class Trip {
        final LocalDateTime start;
        final int duration;
        final double mileage;
        final double fuel;
        final JsonObject seed;

        Trip(JsonObject o) {
            seed = o;
            start = LocalDateTime.parse(str(o, "ST"), TIME).atOffset(ZoneOffset.UTC)
                    .atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            duration = (int) dbl(o, "DU");
            mileage = dbl(o, "TM");
            fuel = dbl(o, "Fuel");
        }

        LocalDate day() {
            return start.toLocalDate();
        }
    }

    /** The device's trips that start on a day from first to last (inclusive), oldest first. */
    static List<Trip> trips(Store store, String imei, LocalDate first, LocalDate last) {
        List<Trip> out = new ArrayList<>();
        for (JsonObject o : store.where("trips", "IMEI", imei)) {
            Trip t = new Trip(o);
            if (!t.day().isBefore(first) && !t.day().isAfter(last)) out.add(t);
        }
        out.sort(Comparator.comparing(t -> t.start));
        return out;
    }

    /** Count, seconds, km, litres of some trips. */
    static double[] sum(List<Trip> trips) {
        double[] s = new double[4];
        for (Trip t : trips) {
            s[0]++;
            s[1] += t.duration;
            s[2] += t.mileage;
            s[3] += t.fuel;
        }
        return s;
    }

    /** km/h over the driving time; 0 without driving. */
    static double speed(double km, double seconds) {
        return seconds > 0 ? round(km / (seconds / 3600.0)) : 0;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static LocalDate parseDay(String s) {
        return LocalDate.parse(s.trim(), DAY);
    }

    /** First and last day of the period a query names: 1 day, 7 days from date, or its month. */
    private static LocalDate[] period(String tag, LocalDate date) {
        switch (tag) {
            case "3":
                return new LocalDate[]{date, date.plusDays(6)};
            case "4":
                return new LocalDate[]{date.withDayOfMonth(1), date.withDayOfMonth(date.lengthOfMonth())};
            default:
                return new LocalDate[]{date, date};
        }
    }

    private static String utc(LocalDateTime local) {
        return utc(local, ISO);
    }

    private static String utc(LocalDateTime local, DateTimeFormatter format) {
        return local.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(format);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    // ---------------------------------------------------------------- travel

    /**
     * One device's trips per day (QueryType "0", dates yyyyMMdd) or per month (QueryType "1",
     * dates yyyyMM) from StartTime to EndTime; only days or months with trips are listed.
     */
    private static Object singleTravel(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        if (device(store, agent, imei) == null) return fail("No such device");
        boolean monthly = "1".equals(r.param("QueryType", "0"));
        LocalDate first;
        LocalDate last;
        try {
            if (monthly) {
                first = YearMonth.parse(r.param("StartTime", ""), MONTH).atDay(1);
                last = YearMonth.parse(r.param("EndTime", ""), MONTH).atEndOfMonth();
            } else {
                first = parseDay(r.param("StartTime", ""));
                last = parseDay(r.param("EndTime", ""));
            }
        } catch (RuntimeException e) {
            return fail("Invalid StartTime or EndTime");
        }
        Map<String, List<Trip>> groups = new LinkedHashMap<>();
        for (Trip t : trips(store, imei, first, last)) {
            groups.computeIfAbsent(t.day().format(monthly ? MONTH : DAY), k -> new ArrayList<>()).add(t);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Trip>> g : groups.entrySet()) {
            double[] s = sum(g.getValue());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("II", Long.parseLong(imei));
            row.put("TT", (int) s[0]);
            row.put("TD", (int) s[1]);
            row.put("TM", round(s[2]));
            row.put("AS", speed(s[2], s[1]));
            row.put("FO", round(s[3]));
            row.put("DT", g.getKey());
            row.put("TDD", (int) s[1] / 60 + "min");
            rows.add(row);
        }
        return ok(rows);
    }

    /** Sorts rows by OrderBy (2 trips, 3 driving time, else mileage), AscDesc "0" up, else down. */
    private static void sort(List<Map<String, Object>> rows, String orderBy, String ascDesc) {
        String key = "2".equals(orderBy) ? "TT" : "3".equals(orderBy) ? "TD" : "TM";
        Comparator<Map<String, Object>> c = Comparator.comparingDouble(m -> ((Number) m.get(key)).doubleValue());
        rows.sort("0".equals(ascDesc) ? c : c.reversed());
    }

    /** The rows of page PageIndex (from 1) of PageSize rows. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, StubServer.Request r) {
        int index = Math.max(1, Integer.parseInt(r.param("PageIndex", "1")));
        int size = Math.max(1, Integer.parseInt(r.param("PageSize", "10")));
        int from = Math.min(rows.size(), (index - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** A device whose name or IMEI holds the search text (any device for none). */
    private static boolean matches(JsonObject device, String terName) {
        String key = terName == null ? "" : terName.trim().toLowerCase(Locale.ROOT);
        return key.isEmpty() || str(device, "TN").toLowerCase(Locale.ROOT).contains(key) || str(device, "II").contains(key);
    }

    /** The agent's devices with the mileage of all their trips, sorted and paged. */
    private static Object travelStatis(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject d : devicesOf(store, agent)) {
            if (!matches(d, r.param("TerName"))) continue;
            double[] s = sum(trips(store, str(d, "II"), LocalDate.MIN, LocalDate.MAX));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TN", str(d, "TN"));
            row.put("II", d.get("II").getAsLong());
            row.put("Icon", str(d, "Icon"));
            row.put("TM", round(s[2]));
            row.put("RS", (int) dbl(d, "RS"));
            row.put("TT", (int) s[0]);
            row.put("TD", (int) s[1]);
            rows.add(row);
        }
        sort(rows, r.param("OrderBy"), r.param("AscDesc"));
        return ok(page(rows, r));
    }

    /** 24 rows for Date: row h covers h:00-(h+1):00 and is labelled with its end hour. */
    private static Object mileageByHour(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        if (device(store, agent, imei) == null) return fail("No such device");
        LocalDate day;
        try {
            day = parseDay(r.param("Date", ""));
        } catch (RuntimeException e) {
            return fail("Invalid Date");
        }
        List<Trip> trips = trips(store, imei, day, day);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            List<Trip> in = new ArrayList<>();
            for (Trip t : trips) if (t.start.getHour() == h) in.add(t);
            double[] s = sum(in);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("H", String.valueOf(h + 1));
            row.put("M", round(s[2]));
            row.put("C", (int) s[0]);
            row.put("FO", round(s[3]));
            row.put("D", (long) s[1]);
            rows.add(row);
        }
        return ok(rows);
    }

    /**
     * The agent's devices over a period: QueryTag 1 today, 2 the day Date, 3 the week from Date,
     * 4 the month of Date. Driving time is the trips'; the rest of the period up to now is
     * stop time, or offline time for a device that is offline (RS 3).
     */
    private static Object travelStatisByDwm(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String tag = r.param("QueryTag", "1");
        LocalDate date;
        try {
            date = "1".equals(tag) ? LocalDate.now() : parseDay(r.param("Date", ""));
        } catch (RuntimeException e) {
            return fail("Invalid Date");
        }
        LocalDate[] p = period(tag, date);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime end = p[1].plusDays(1).atStartOfDay();
        long elapsed = Math.max(0, java.time.Duration.between(p[0].atStartOfDay(), end.isAfter(now) ? now : end).getSeconds());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject d : devicesOf(store, agent)) {
            if (!matches(d, r.param("TerName"))) continue;
            double[] s = sum(trips(store, str(d, "II"), p[0], p[1]));
            int rs = (int) dbl(d, "RS");
            int rest = (int) Math.max(0, elapsed - (long) s[1]);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("II", d.get("II").getAsLong());
            row.put("TN", str(d, "TN"));
            row.put("RS", rs);
            row.put("Icon", str(d, "Icon"));
            row.put("TM", round(s[2]));
            row.put("FO", round(s[3]));
            row.put("AS", speed(s[2], s[1]));
            row.put("TT", (int) s[0]);
            row.put("ST", (int) s[0]);
            row.put("SD", rs == 3 ? 0 : rest);
            row.put("OD", rs == 3 ? rest : 0);
            row.put("TD", (int) s[1]);
            rows.add(row);
        }
        sort(rows, r.param("OrderBy"), r.param("AscDesc"));
        return ok(page(rows, r));
    }

    /**
     * Graph points for Tag 0 (96 quarters of Date), 1 (7 days from Date) or 2 (the days of the
     * month of Date): mileage and speed of the trips starting in each, and the device's GSM
     * level, voltage, coolant and fuel. Only the Fields asked for are filled.
     */
    private static Object graphList(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        JsonObject d = device(store, agent, imei);
        if (d == null) return fail("No such device");
        LocalDate date;
        try {
            date = parseDay(r.param("Date", ""));
        } catch (RuntimeException e) {
            return fail("Invalid Date");
        }
        String tag = r.param("Tag", "0");
        List<String> fields = java.util.Arrays.asList(r.param("Fields", "").split(","));
        JsonObject obd = store.find("obd", "IMEI", imei);
        LocalDate first = "2".equals(tag) ? date.withDayOfMonth(1) : date;
        LocalDate last = "2".equals(tag) ? date.withDayOfMonth(date.lengthOfMonth()) : "1".equals(tag) ? date.plusDays(6) : date;
        int points = "0".equals(tag) ? 96 : (int) (last.toEpochDay() - first.toEpochDay() + 1);
        List<List<Trip>> slots = new ArrayList<>();
        for (int i = 0; i < points; i++) slots.add(new ArrayList<>());
        for (Trip t : trips(store, imei, first, last)) {
            int slot = "0".equals(tag) ? (t.start.getHour() * 60 + t.start.getMinute()) / 15
                    : (int) (t.day().toEpochDay() - first.toEpochDay());
            slots.get(slot).add(t);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<Trip> slot : slots) {
            double[] s = sum(slot);
            Map<String, Object> row = new LinkedHashMap<>();
            if (fields.contains("TM")) row.put("TM", round(s[2]));
            if (fields.contains("SP")) row.put("SP", speed(s[2], s[1]));
            if (fields.contains("GSM")) row.put("GSM", (int) dbl(d, "GSM"));
            if (fields.contains("OV")) row.put("OV", dbl(d, "OV"));
            if (fields.contains("CLT")) row.put("CLT", obd == null ? 0 : (int) dbl(obd, "CLT"));
            if (fields.contains("ROL")) row.put("ROL", obd == null ? 0 : dbl(obd, "ROL"));
            rows.add(row);
        }
        return ok(rows);
    }

    /**
     * One device's trips on Date (QueryTag 1 or 2) or the 7 days from it (3): the totals, and the
     * start and end (UTC) and places of the latest trip; with no trip, the start and end of the
     * period and no places.
     */
    private static Object trackStatisByDwm(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        JsonObject d = device(store, agent, imei);
        if (d == null) return fail("No such device");
        LocalDate date;
        try {
            date = parseDay(r.param("Date", ""));
        } catch (RuntimeException e) {
            return fail("Invalid Date");
        }
        LocalDate[] p = period(r.param("QueryTag", "1"), date);
        List<Trip> trips = trips(store, imei, p[0], p[1]);
        double[] s = sum(trips);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("II", d.get("II").getAsLong());
        m.put("TN", str(d, "TN"));
        m.put("Icon", str(d, "Icon"));
        m.put("RS", (int) dbl(d, "RS"));
        m.put("TT", (int) s[0]);
        m.put("TrackCount", (int) s[0]);
        m.put("TD", (int) s[1]);
        m.put("TM", round(s[2]));
        m.put("AS", speed(s[2], s[1]));
        m.put("FO", round(s[3]));
        if (trips.isEmpty()) {
            m.put("StartTime", utc(p[0].atStartOfDay()));
            m.put("EndTime", utc(p[1].atTime(23, 59, 59)));
        } else {
            Trip t = trips.get(trips.size() - 1);
            m.put("StartTime", utc(t.start));
            m.put("EndTime", utc(t.start.plusSeconds(t.duration)));
            m.put("StartLatitude", dbl(t.seed, "SLA"));
            m.put("StartLongitude", dbl(t.seed, "SLO"));
            m.put("EndLatitude", dbl(t.seed, "ELA"));
            m.put("EndLongitude", dbl(t.seed, "ELO"));
        }
        return ok(m);
    }

    /** The OBD mileage of today, this week (from Sunday) and this month. */
    private static Object obdMileageStatis(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        if (device(store, agent, imei) == null) return fail("No such device");
        LocalDate today = LocalDate.now();
        LocalDate[] firsts = {today, today.minusDays(today.getDayOfWeek().getValue() % 7), today.withDayOfMonth(1)};
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LocalDate first : firsts) {
            double[] s = sum(trips(store, imei, first, today));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TravelTimes", (int) s[0]);
            row.put("TravelDuration", (int) s[1]);
            row.put("TravelMileage", round(s[2]));
            row.put("AvgSpeed", speed(s[2], s[1]));
            rows.add(row);
        }
        return ok(rows);
    }

    // ---------------------------------------------------------------- vital signs

    /** SignsStatus bits of a set of readings, by the normal ranges the sign list colours by. */
    static int signBits(JsonObject v) {
        int bits = 0;
        double hr = dbl(v, "HR"), bo = dbl(v, "BO"), bt = dbl(v, "BT"), rr = dbl(v, "RR"), co = dbl(v, "CO");
        if (hr != 0 && (hr <= 60 || hr >= 100)) bits |= HR_EXC;
        if (bo != 0 && bo < 95) bits |= BO_EXC;
        if (bt >= 37.3) bits |= BT_EXC;
        if (rr != 0 && (rr < 12 || rr > 24)) bits |= RR_EXC;
        if (co >= 10) bits |= CO_EXC;
        String bp = str(v, "BP");
        if (bp.contains("/")) {
            String[] p = bp.split("/");
            if (Integer.parseInt(p[0]) > 140 || Integer.parseInt(p[1]) < 60) bits |= BP_EXC;
        }
        return bits;
    }

    /**
     * The wearers of the agent's devices whose latest readings match SignsStatus (0 all, 10000
     * normal, 10001 any abnormal, else that bit) and whose name or IMEI holds QueryVal, paged,
     * each with the readings of Date (times in UTC).
     */
    private static Object vitalSignList(StubServer.Request r, Store store) {
        Integer agent = agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        if (!String.valueOf(agent).equals(r.param("AgentId", "").trim())) return fail("No such agent");
        int status = Integer.parseInt(r.param("SignsStatus", "0"));
        LocalDate day;
        try {
            day = parseDay(r.param("Date", ""));
        } catch (RuntimeException e) {
            return fail("Invalid Date");
        }
        String key = r.param("QueryVal", "").trim().toLowerCase(Locale.ROOT);
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject v : store.all("vital_signs")) {
            JsonObject d = device(store, agent, str(v, "IMEI"));
            if (d == null) continue;
            int bits = signBits(v);
            boolean wanted = status == 0 || (status == NORMAL ? bits == 0 : status == ABNORMAL ? bits != 0 : (bits & status) != 0);
            if (!wanted || !(key.isEmpty() || str(v, "FullName").toLowerCase(Locale.ROOT).contains(key) || str(v, "IMEI").contains(key))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("FullName", str(v, "FullName"));
            item.put("RS", (int) dbl(d, "RS"));
            item.put("WearStatus", (int) dbl(v, "WearStatus"));
            item.put("PowerRate", (int) dbl(v, "PowerRate"));
            item.put("IMEI", Long.parseLong(str(v, "IMEI")));
            item.put("FV", str(v, "FV"));
            for (String k : new String[]{"HR", "BO", "BT", "RR"}) item.put(k, dbl(v, k));
            item.put("CO", (int) dbl(v, "CO"));
            item.put("BP", str(v, "BP"));
            List<Map<String, Object>> readings = new ArrayList<>();
            if (v.has("Readings")) {
                for (JsonElement e : v.getAsJsonArray("Readings")) {
                    JsonObject o = e.getAsJsonObject();
                    LocalDateTime at = now.minusMinutes((long) (dbl(o, "HoursAgo") * 60));
                    if (!at.toLocalDate().equals(day)) continue;
                    Map<String, Object> reading = new LinkedHashMap<>();
                    reading.put("DT", utc(at));
                    for (String k : new String[]{"HR", "BO", "BT", "RR"}) reading.put(k, dbl(o, k));
                    reading.put("CO", (int) dbl(o, "CO"));
                    reading.put("BP", str(o, "BP"));
                    readings.add(reading);
                }
            }
            readings.sort(Comparator.comparing(m -> (String) m.get("DT")));
            item.put("Data", readings);
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TotalCount", items.size());
        List<Map<String, Object>> paged = new ArrayList<>();
        int index = Math.max(1, Integer.parseInt(r.param("PageIndex", "1")));
        int size = Math.max(1, Integer.parseInt(r.param("PageSize", "10")));
        for (int i = (index - 1) * size; i < Math.min(items.size(), index * size); i++) paged.add(items.get(i));
        data.put("Items", paged);
        return ok(data);
    }

    // ---------------------------------------------------------------- battery

    /**
     * Battery history from startTime to endTime (yyyy-MM-dd), in the platform's own form:
     * {IsSuccess, Msg, ExtraData: JSON text of {LastData, MonthData: [{DayData: [{TimeFlag,
     * AvgData, HourData}]}]}}. Hours are worked out from the device's latest state: the battery
     * drains through the day and the temperature follows the hour; hours after now are left out.
     */
    private static Object battery(StubServer.Request r, Store store) {
        Map<String, Object> out = new LinkedHashMap<>();
        Integer agent = agentOf(r, store);
        String imei = r.param("IMEI", "");
        JsonObject state = store.find("battery", "IMEI", imei);
        if (agent == null || device(store, agent, imei) == null || state == null) {
            out.put("IsSuccess", false);
            out.put("Msg", agent == null ? "Token invalid" : "No battery data");
            out.put("ExtraData", null);
            return out;
        }
        LocalDate first;
        LocalDate last;
        try {
            first = LocalDate.parse(r.param("startTime", "").trim().split(" ")[0]);
            last = LocalDate.parse(r.param("endTime", "").trim().split(" ")[0]);
        } catch (RuntimeException e) {
            out.put("IsSuccess", false);
            out.put("Msg", "Invalid startTime or endTime");
            out.put("ExtraData", null);
            return out;
        }
        LocalDateTime now = LocalDateTime.now();
        Map<String, List<Map<String, Object>>> months = new LinkedHashMap<>();
        for (LocalDate day = first; !day.isAfter(last) && !day.isAfter(now.toLocalDate()); day = day.plusDays(1)) {
            List<Map<String, Object>> hours = new ArrayList<>();
            double[] avg = new double[3];
            for (int h = 0; h < 24 && !day.atTime(h, 0).isAfter(now); h++) {
                double[] v = batteryAt(state, day, h);
                Map<String, Object> hour = new LinkedHashMap<>();
                hour.put("Hour", h);
                hour.put("Temp", v[0]);
                hour.put("Battery", v[1]);
                hour.put("Voltage", v[2]);
                hours.add(hour);
                for (int i = 0; i < 3; i++) avg[i] += v[i];
            }
            Map<String, Object> dayData = new LinkedHashMap<>();
            dayData.put("TimeFlag", day.format(DAY));
            Map<String, Object> avgData = new LinkedHashMap<>();
            avgData.put("Temp", round(avg[0] / hours.size()));
            avgData.put("Battery", round(avg[1] / hours.size()));
            avgData.put("Voltage", round(avg[2] / hours.size()));
            dayData.put("AvgData", avgData);
            dayData.put("HourData", hours);
            months.computeIfAbsent(day.format(MONTH), k -> new ArrayList<>()).add(dayData);
        }
        List<Map<String, Object>> monthData = new ArrayList<>();
        for (List<Map<String, Object>> days : months.values()) {
            Map<String, Object> month = new LinkedHashMap<>();
            month.put("DayData", days);
            monthData.add(month);
        }
        Map<String, Object> lastData = new LinkedHashMap<>();
        for (String k : new String[]{"Voltage", "Battery", "Temp", "MileageLife"}) lastData.put(k, dbl(state, k));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("LastData", lastData);
        extra.put("MonthData", monthData);
        out.put("IsSuccess", true);
        out.put("Msg", "");
        out.put("ExtraData", StubServer.GSON.toJson(extra));
        return out;
    }

    /** Temperature, battery % and voltage of an hour: charged to full each night, draining by day. */
    static double[] batteryAt(JsonObject state, LocalDate day, int hour) {
        double temp = round(dbl(state, "Temp") - 4 + 8 * Math.sin(Math.PI * hour / 24.0));
        double battery = Math.max(0, 100 - hour * (100 - dbl(state, "Battery")) / 23.0);
        double voltage = round(dbl(state, "Voltage") - (100 - battery) * 0.01);
        return new double[]{temp, round(battery), voltage};
    }
}
