// Stand-in of the tracker platform's server, written for tests and the start runner.
// Family-account (member) endpoints of that stand-in, for the student-card pages.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers UserService/v1.0/User/{GetFamilyAccount, SaveFamilyAccount, DelFamilyAccount,
 * VerifyAccountExists}, api/ter/GetTerPic, and TerService/v1.0/Ter/Modify unless the device
 * module already answers it.
 *
 * <p>The list "families" holds one object per member of a device: IMEI, UserId, UserAccount,
 * Name, Tel, Relation, ShortNum, Sort.
 */
public final class IndividualAndStudentApi {

    private static final String USER = "UserService/v1.0/User/";
    /** The app lets a device have at most this many members. */
    private static final int MAX_MEMBERS = 6;

    private IndividualAndStudentApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        // Params IMEI, UserId: the device's members ordered by Sort.
        routes.put(USER + "GetFamilyAccount", r -> {
            if (store.userByToken(r.token()) == null) return fail("Token is invalid");
            List<JsonObject> members = store.where("families", "IMEI", r.param("IMEI", ""));
            members.sort((a, b) -> a.get("Sort").getAsInt() - b.get("Sort").getAsInt());
            return ok(members);
        });
        routes.put(USER + "SaveFamilyAccount", r -> save(r, store));
        // JSON {IMEI, UserId, FamilyUserIds:[id]}.
        routes.put(USER + "DelFamilyAccount", r -> {
            if (store.userByToken(r.token()) == null) return fail("Token is invalid");
            JsonObject body = r.json();
            String imei = body.has("IMEI") ? body.get("IMEI").getAsString() : "";
            int removed = 0;
            synchronized (store) {
                JsonArray ids = body.has("FamilyUserIds") ? body.getAsJsonArray("FamilyUserIds") : new JsonArray();
                for (JsonObject m : store.where("families", "IMEI", imei)) {
                    for (JsonElement id : ids) {
                        if (id.getAsLong() == m.get("UserId").getAsLong()) {
                            store.list("families").remove(m);
                            removed++;
                        }
                    }
                }
            }
            return removed == 0 ? fail("No such member") : ok(null);
        });
        // Param account: whether a user can sign in with it.
        routes.put(USER + "VerifyAccountExists", r -> ok(store.userByAccount(r.param("account", "")) != null));
        // Params Terid, key: the device's picture path as a bare JSON string ("" if it has none).
        routes.put("api/ter/GetTerPic", r -> {
            JsonObject device = store.find("devices", "II", r.param("Terid", ""));
            return device != null && device.has("HPU") && !device.get("HPU").isJsonNull() ? device.get("HPU").getAsString() : "";
        });
    }

    /**
     * JSON {UserId, IMEI, FamilyUsers:[{UserId, UserAccount, Name, Tel, Relation, ShortNum, Sort}]}:
     * the list replaces the device's members. Entries without a phone are placeholders and are
     * not kept; a new member gets the id of the user or member with the same account, else a new
     * one. The reply is {IsSuccess, Msg, ExtraData}, not the usual envelope.
     */
    private static Object save(StubServer.Request r, Store store) {
        if (store.userByToken(r.token()) == null) return result(false, "Token is invalid");
        JsonObject body = r.json();
        String imei = body.has("IMEI") ? body.get("IMEI").getAsString() : "";
        if (!imei.matches("\\d+") || !body.has("FamilyUsers")) return result(false, "IMEI and FamilyUsers are required");
        synchronized (store) {
            List<JsonObject> members = new ArrayList<>();
            Set<String> tels = new HashSet<>();
            for (JsonElement e : body.getAsJsonArray("FamilyUsers")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                String tel = str(m, "Tel");
                if (tel.isEmpty()) continue;
                if (!tels.add(tel)) return result(false, "The number " + tel + " is listed twice");
                if (str(m, "UserAccount").isEmpty()) m.addProperty("UserAccount", tel);
                if (!m.has("UserId") || m.get("UserId").getAsLong() == 0) m.addProperty("UserId", idFor(store, str(m, "UserAccount")));
                m.addProperty("IMEI", imei);
                members.add(m);
            }
            if (members.size() > MAX_MEMBERS) return result(false, "At most " + MAX_MEMBERS + " members");
            store.remove("families", "IMEI", imei);
            for (JsonObject m : members) store.add("families", m);
        }
        return result(true, "");
    }

    private static long idFor(Store store, String account) {
        JsonObject user = store.userByAccount(account);
        if (user != null) return user.get("UserId").getAsLong();
        JsonObject member = store.find("families", "UserAccount", account);
        if (member != null) return member.get("UserId").getAsLong();
        return Math.max(store.nextId("users", "UserId"), store.nextId("families", "UserId"));
    }

    private static Map<String, Object> result(boolean success, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", success);
        m.put("Msg", msg);
        m.put("ExtraData", "");
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
