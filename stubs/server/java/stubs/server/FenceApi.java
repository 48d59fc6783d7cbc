// Stand-in of the tracker platform's server, written for tests and the start runner.
// Fence endpoints of that stand-in: fence list, one-key fence, add/edit, delete, fence statistics.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.MsgApi.str;
import static stubs.server.MsgApi.user;
import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers TerService/v1.0/Ter/{TerRefFenceList, OneKeyFence, ModifyFence, DelFence},
 * and StatisService/v1.0/Statis/FenceStatis.
 *
 * <p>Fences live in the "fences" list (the seed's "fenceSeed" join it at start): {FenceId, IMEI, FenceName, FenceScene, FenceType (1 = circle),
 * MRegion (JSON text {SR radius m, Center [lng, lat], OneKey 0|1}), TimingRange, AlarmType, CoordArea,
 * Remark, Authorize (0 = read only), Creator}.
 */
public final class FenceApi {

    private static final String TER = "TerService/v1.0/Ter/";
    /** Most fences one device may have. */
    static final int MAX_FENCES = 50;

    private FenceApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        for (JsonObject f : store.all("fenceSeed")) store.add("fences", f.deepCopy());
        routes.put(TER + "TerRefFenceList", r -> list(r, store));
        routes.put(TER + "OneKeyFence", r -> oneKey(r, store));
        routes.put(TER + "ModifyFence", r -> modify(r, store));
        routes.put(TER + "DelFence", r -> delete(r, store));
        routes.put("StatisService/v1.0/Statis/FenceStatis", r -> statistics(r, store));
    }

    /** Param IMEI. */
    private static Object list(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        String imei = r.param("IMEI", "");
        if (imei.isEmpty()) return fail("IMEI is required");
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonObject f : store.where("fences", "IMEI", imei)) out.add(f.deepCopy());
        }
        return ok(out);
    }

    private static boolean isOneKey(JsonObject fence) {
        return str(fence, "MRegion").replace(" ", "").contains("\"OneKey\":1");
    }

    /** JSON {IMEI, MRegion [lng, lat], MapType}: the device's one-key fence, 200 m around the point. */
    private static Object oneKey(StubServer.Request r, Store store) {
        JsonObject u = user(r, store);
        if (u == null) return fail("Token is invalid");
        JsonObject body = r.json();
        String imei = str(body, "IMEI");
        if (imei.isEmpty() || !body.has("MRegion") || body.getAsJsonArray("MRegion").size() != 2) {
            return fail("IMEI and MRegion [lng, lat] are required");
        }
        synchronized (store) {
            for (JsonObject f : store.where("fences", "IMEI", imei)) {
                if (isOneKey(f)) store.remove("fences", "FenceId", str(f, "FenceId"));
            }
            JsonObject region = new JsonObject();
            region.addProperty("SR", 200);
            region.add("Center", body.getAsJsonArray("MRegion").deepCopy());
            region.addProperty("OneKey", 1);
            JsonObject f = new JsonObject();
            f.addProperty("FenceId", store.nextId("fences", "FenceId"));
            f.addProperty("IMEI", body.get("IMEI").getAsLong());
            f.addProperty("FenceName", "One-key fence");
            f.addProperty("FenceScene", "");
            f.addProperty("FenceType", 1);
            f.addProperty("MRegion", region.toString());
            f.addProperty("TimingRange", "");
            f.addProperty("AlarmType", 2);
            f.addProperty("CoordArea", 1);
            f.addProperty("Remark", "");
            f.addProperty("Authorize", 1);
            f.addProperty("Creator", str(u, "UserAccount"));
            store.add("fences", f);
            return ok(f.deepCopy());
        }
    }

    /** JSON AddOrEditFenceTempModel; FenceId 0 adds a fence, another id edits that fence of the IMEI. */
    private static Object modify(StubServer.Request r, Store store) {
        JsonObject u = user(r, store);
        if (u == null) return fail("Token is invalid");
        JsonObject body = r.json();
        String imei = str(body, "IMEI");
        if (imei.isEmpty() || str(body, "FenceName").trim().isEmpty()) return fail("IMEI and FenceName are required");
        synchronized (store) {
            JsonObject f;
            if ("0".equals(str(body, "FenceId")) || str(body, "FenceId").isEmpty()) {
                if (store.where("fences", "IMEI", imei).size() >= MAX_FENCES) return fail("A device can have at most " + MAX_FENCES + " fences");
                f = new JsonObject();
                f.addProperty("FenceId", store.nextId("fences", "FenceId"));
                f.addProperty("IMEI", body.get("IMEI").getAsLong());
                f.addProperty("CoordArea", 1);
                f.addProperty("Authorize", 1);
                f.addProperty("Creator", str(u, "UserAccount"));
                store.add("fences", f);
            } else {
                f = fence(store, str(body, "FenceId"), imei);
                if (f == null) return fail("Fence does not exist");
                if ("0".equals(str(f, "Authorize"))) return fail("No permission to edit this fence");
            }
            for (String key : new String[]{"FenceName", "FenceScene", "MRegion", "TimingRange", "Remark"}) {
                f.addProperty(key, str(body, key));
            }
            f.addProperty("FenceType", body.has("FenceType") ? body.get("FenceType").getAsInt() : 1);
            f.addProperty("AlarmType", body.has("AlarmType") ? body.get("AlarmType").getAsInt() : 2);
            return ok(f.deepCopy());
        }
    }

    private static JsonObject fence(Store store, String fenceId, String imei) {
        JsonObject f = store.find("fences", "FenceId", fenceId);
        return f != null && str(f, "IMEI").equals(imei) ? f : null;
    }

    /** JSON {FenceId, IMEI}. */
    private static Object delete(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        JsonObject body = r.json();
        synchronized (store) {
            JsonObject f = fence(store, str(body, "FenceId"), str(body, "IMEI"));
            if (f == null) return fail("Fence does not exist");
            if ("0".equals(str(f, "Authorize"))) return fail("No permission to delete this fence");
            store.remove("fences", "FenceId", str(f, "FenceId"));
        }
        return ok(null);
    }

    /**
     * Params UserId, PageIndex (from 1), PageSize, TerName (part of the name, "" for all): the devices
     * of the user's agent ("AID" or "AgentId") with their fence counts FC.
     */
    private static Object statistics(StubServer.Request r, Store store) {
        if (user(r, store) == null) return fail("Token is invalid");
        int index = Integer.parseInt(r.param("PageIndex", "1"));
        int size = Integer.parseInt(r.param("PageSize", "15"));
        String name = r.param("TerName", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            JsonObject owner = store.userById(Integer.parseInt(r.param("UserId", "0")));
            if (owner == null) return fail("User does not exist");
            String agent = str(owner, "AgentId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject d : store.all("devices")) {
                String deviceAgent = d.has("AID") ? str(d, "AID") : str(d, "AgentId");
                if (!agent.equals(deviceAgent) || !str(d, "TN").toLowerCase(Locale.ROOT).contains(name)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("Icon", d.has("Icon") ? str(d, "Icon") : "car");
                row.addProperty("II", d.get("II").getAsLong());
                row.addProperty("RS", d.has("RS") ? d.get("RS").getAsInt() : 0);
                row.addProperty("TN", str(d, "TN"));
                row.addProperty("FC", store.where("fences", "IMEI", str(d, "II")).size());
                rows.add(row);
            }
            JsonArray page = new JsonArray();
            for (int i = (index - 1) * size; i >= 0 && i < rows.size() && page.size() < size; i++) page.add(rows.get(i));
            return ok(page);
        }
    }
}
