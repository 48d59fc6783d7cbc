// Stand-in of the tracker platform's server, written for tests and the start runner.
// Map endpoints of that stand-in: track points, trips and the trip calendar.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers LocationService/v1.0/Location/TrackList, StatisService/v1.0/Statis/TravelHistory and
 * StatisService/v1.0/Statis/TravelCalendar.
 *
 * <p>Data: "trips" (IMEI, TID, ST, ET in UTC "yyyy-MM-dd HH:mm:ss", TM km, DU, IT, AS, SLA, SLO,
 * ELA, ELO, SA, EA), "tracks" (points: IMEI, TID, LT, LA, LO, SP, DI, LOT 1 satellite / 2 cell /
 * 3 Wi-Fi, PR, TM, CA) and "trackAlarms" (IMEI, ST, LA, LO, CA, DU, AC). When the server starts,
 * the seeded times move by whole days so that the newest trip ended within the last day. Every
 * endpoint needs a valid token.
 */
public final class MapApi {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private MapApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        rebase(store);
        routes.put("LocationService/v1.0/Location/TrackList", r -> signedIn(r, store) ? trackList(r, store) : fail("Token is invalid"));
        routes.put("StatisService/v1.0/Statis/TravelHistory", r -> signedIn(r, store) ? travelHistory(r, store) : fail("Token is invalid"));
        routes.put("StatisService/v1.0/Statis/TravelCalendar", r -> signedIn(r, store) ? travelCalendar(r, store) : fail("Token is invalid"));
    }

    private static boolean signedIn(StubServer.Request r, Store store) {
        return store.userByToken(r.token()) != null;
    }

    /**
     * JSON body IMEI, QueryType (1 = the last TravelTimes trips, 2 = StartTime..EndTime in UTC),
     * LocateType (the fix kinds to keep; 0 = off). The points come in time order with the trips
     * they belong to and the alarms of the same span.
     */
    private static Object trackList(StubServer.Request r, Store store) {
        JsonObject q = r.json();
        String imei = q.has("IMEI") ? q.get("IMEI").getAsString() : "";
        int queryType = q.has("QueryType") ? q.get("QueryType").getAsInt() : 0;
        Set<Integer> kinds = new LinkedHashSet<>();
        if (q.has("LocateType") && q.get("LocateType").isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray("LocateType")) {
                if (e.getAsInt() != 0) kinds.add(e.getAsInt());
            }
        }
        List<JsonObject> trips = sortedTrips(store, imei);
        String from;
        String to;
        if (queryType == 1) {
            int n = q.has("TravelTimes") ? q.get("TravelTimes").getAsInt() : 1;
            if (n <= 0) return fail("TravelTimes must be positive");
            trips = new ArrayList<>(trips.subList(Math.max(0, trips.size() - n), trips.size()));
            if (trips.isEmpty()) return ok(null);
            from = str(trips.get(0), "ST");
            to = str(trips.get(trips.size() - 1), "ET");
        } else if (queryType == 2) {
            from = normal(q.has("StartTime") ? q.get("StartTime").getAsString() : "");
            to = normal(q.has("EndTime") ? q.get("EndTime").getAsString() : "");
            if (from == null || to == null) return fail("StartTime and EndTime must be yyyy-MM-dd HH:mm[:ss]");
            if (from.compareTo(to) > 0) return fail("StartTime is after EndTime");
            List<JsonObject> inSpan = new ArrayList<>();
            for (JsonObject t : trips) {
                if (str(t, "ET").compareTo(from) >= 0 && str(t, "ST").compareTo(to) <= 0) inSpan.add(t);
            }
            trips = inSpan;
        } else {
            return fail("Unknown QueryType: " + queryType);
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject p : store.where("tracks", "IMEI", imei)) {
            String lt = str(p, "LT");
            int lot = p.has("LOT") ? p.get("LOT").getAsInt() : 1;
            if (lt.compareTo(from) >= 0 && lt.compareTo(to) <= 0 && (kinds.isEmpty() || kinds.contains(lot))) {
                points.add(p);
            }
        }
        points.sort((a, b) -> str(a, "LT").compareTo(str(b, "LT")));
        List<JsonObject> alarms = new ArrayList<>();
        for (JsonObject a : store.where("trackAlarms", "IMEI", imei)) {
            if (str(a, "ST").compareTo(from) >= 0 && str(a, "ST").compareTo(to) <= 0) alarms.add(a);
        }
        double mileage = 0;
        long duration = 0;
        for (JsonObject t : trips) {
            mileage += t.get("TM").getAsDouble();
            duration += t.has("DU") ? t.get("DU").getAsLong() : 0;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("TotalMileage", mileage);
        d.put("AvgSpeed", duration > 0 ? Math.round(mileage / (duration / 3600.0) * 10) / 10.0 : 0);
        d.put("TrackCount", points.size());
        d.put("Duration", duration);
        d.put("AlarmList", alarms);
        d.put("TrackList", points);
        d.put("TravelList", trips);
        return ok(d);
    }

    /**
     * Params IMEI, TravelId and StartTime (the last trip already shown; "3000-..." and 0 for the
     * first page), Year/Month/Day (a chosen day, Year 0 for none), PageSize. Trips newest first,
     * from the end of the chosen day or from before the last one shown.
     */
    private static Object travelHistory(StubServer.Request r, Store store) {
        String imei = r.param("IMEI", "");
        long travelId = Long.parseLong(r.param("TravelId", "0"));
        int year = Integer.parseInt(r.param("Year", "0"));
        int pageSize = Integer.parseInt(r.param("PageSize", "20"));
        String cursor = normal(r.param("StartTime", ""));
        if (cursor == null) return fail("StartTime must be yyyy-MM-dd HH:mm:ss");
        if (year > 0 && travelId == 0) {
            int month = Integer.parseInt(r.param("Month", "1"));
            int day = Integer.parseInt(r.param("Day", "1"));
            cursor = format(parse(String.format(Locale.ENGLISH, "%04d-%02d-%02d 00:00:00", year, month, day)).getTime()
                    + 24 * 3600 * 1000L);
        }
        List<JsonObject> trips = sortedTrips(store, imei);
        List<JsonObject> page = new ArrayList<>();
        for (int i = trips.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            JsonObject t = trips.get(i);
            int c = str(t, "ST").compareTo(cursor);
            if (c < 0 || (c == 0 && travelId != 0 && t.get("TID").getAsLong() < travelId)) page.add(t);
        }
        return ok(page);
    }

    /** Param IMEI: the days (UTC) on which the device made a trip. */
    private static Object travelCalendar(StubServer.Request r, Store store) {
        Set<String> days = new LinkedHashSet<>();
        for (JsonObject t : sortedTrips(store, r.param("IMEI", ""))) days.add(str(t, "ST").substring(0, 10));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String d : days) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Year", Integer.parseInt(d.substring(0, 4)));
            m.put("Month", Integer.parseInt(d.substring(5, 7)));
            m.put("Day", Integer.parseInt(d.substring(8, 10)));
            out.add(m);
        }
        return ok(out);
    }

    private static List<JsonObject> sortedTrips(Store store, String imei) {
        List<JsonObject> trips = store.where("trips", "IMEI", imei);
        trips.sort((a, b) -> str(a, "ST").compareTo(str(b, "ST")));
        return trips;
    }

    /** Moves every seeded time by whole days so that the newest trip ended within the last day. */
    private static void rebase(Store store) {
        synchronized (store) {
            String newest = null;
            for (JsonObject t : store.all("trips")) {
                if (newest == null || str(t, "ET").compareTo(newest) > 0) newest = str(t, "ET");
            }
            if (newest == null) return;
            long day = 24 * 3600 * 1000L;
            long shift = (System.currentTimeMillis() - parse(newest).getTime()) / day * day;
            String[][] fields = {{"trips", "ST"}, {"trips", "ET"}, {"tracks", "LT"}, {"trackAlarms", "ST"}};
            for (String[] f : fields) {
                JsonArray list = store.list(f[0]);
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has(f[1])) o.addProperty(f[1], format(parse(str(o, f[1])).getTime() + shift));
                }
            }
        }
    }

    /** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" to the latter; null when it does not read. */
    private static String normal(String time) {
        String t = time.trim();
        if (t.length() == 16) t += ":00";
        try {
            return format(parse(t).getTime()).equals(t) ? t : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Date parse(String time) {
        SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }

    private static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
