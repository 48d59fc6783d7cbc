// Stand-in of the tracker platform's server, written for tests and the start runner.
// User endpoints of that stand-in: login, logout, change password.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/** Registers UserService/v1.0/Authentication/{Login, LoginOut, ChangePwd} and App/GetNewVersion. */
public final class UserApi {

    private static final String AUTH = "UserService/v1.0/Authentication/";

    private UserApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        routes.put(AUTH + "Login", r -> login(r, store));
        routes.put(AUTH + "LoginOut", r -> {
            // Logging out an unknown token is harmless, as with the platform.
            store.dropToken(r.token());
            return ok(null);
        });
        routes.put(AUTH + "ChangePwd", r -> changePwd(r, store));
        // The newest version offered for the app (param AppId); the last one listed wins.
        routes.put("UserService/v1.0/App/GetNewVersion", r -> {
            java.util.List<JsonObject> versions = store.where("versions", "AppId", r.param("AppId", ""));
            return versions.isEmpty() ? fail("No version") : ok(versions.get(versions.size() - 1));
        });
    }

    /** Params UserAccount, UserPower (MD5 upper hex), LoginType ("1" manual, "2" auto), ClientMac. */
    private static Object login(StubServer.Request r, Store store) {
        String account = r.param("UserAccount", "");
        String power = r.param("UserPower", "");
        String type = r.param("LoginType", "1");
        if (account.isEmpty() || power.isEmpty()) return fail("Account and password are required");
        if (!type.equals("1") && !type.equals("2")) return fail("Unknown LoginType: " + type);
        synchronized (store) {
            JsonObject u = store.userByAccount(account);
            if (u == null) return fail("Account does not exist");
            if (!power.equals(str(u, "Password", null))) return fail("Password is incorrect");
            String token = store.newToken(u.get("UserId").getAsInt(), type, r.param("ClientMac", ""));
            return ok(userData(u, token));
        }
    }

    /** The Data object of a successful login (the app's User bean). */
    static Map<String, Object> userData(JsonObject u, String token) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Token", token);
        d.put("UserId", num(u, "UserId"));
        d.put("NickName", str(u, "NickName", ""));
        d.put("PhoneNo", str(u, "PhoneNo", ""));
        d.put("IndexType", num(u, "IndexType"));
        d.put("ApiDomain", str(u, "ApiDomain", ""));
        d.put("PlatformId", num(u, "PlatformId"));
        d.put("AgentId", num(u, "AgentId"));
        d.put("ExtraData", str(u, "ExtraData", "{}"));
        d.put("UserAccount", str(u, "UserAccount", ""));
        d.put("AccountType", u.has("AccountType") ? num(u, "AccountType") : 2);
        return d;
    }

    /** Params UserId, OldPassword and NewPassword (both MD5 upper hex). */
    private static Object changePwd(StubServer.Request r, Store store) {
        String newPwd = r.param("NewPassword", "");
        if (newPwd.isEmpty()) return fail("New password is required");
        int userId;
        try {
            userId = Integer.parseInt(r.param("UserId", "").trim());
        } catch (NumberFormatException e) {
            return fail("Invalid UserId");
        }
        synchronized (store) {
            JsonObject u = store.userById(userId);
            if (u == null) return fail("User does not exist");
            if (!r.param("OldPassword", "").equals(str(u, "Password", null))) return fail("Old password is incorrect");
            u.addProperty("Password", newPwd);
            return ok(null);
        }
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        // A JSON value given as an object (e.g. ExtraData) is passed on as its JSON text.
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
