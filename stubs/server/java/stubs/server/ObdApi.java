// Stand-in of the tracker platform's server, written for tests and the start runner.
// OBD endpoints of that stand-in: the dashboard data, the vehicle settings and the brand and
// series lists.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.fail;
import static stubs.server.StubServer.ok;

/**
 * Registers OBDService/v1.1/OBD/OBDData, TerService/v1.0/Vehicle/VehicleSettings,
 * TerService/v1.0/VehicleBrand/GetBrandList and TerService/v1.1/VehicleBrand/GetModelList.
 *
 * <p>Seed lists: "obd" (the OBD record of a device by IMEI, in the app's OBDDeviceInfoModel
 * fields), "vehicle_brands" (BrandId, Name, Country, Logo) and "vehicle_series" (SeriesId,
 * BrandId, SeriesName, ObdCode, ModelList). Settings change the device's OBD record.
 */
public final class ObdApi {

    private ObdApi() {
    }

    public static void register(Map<String, StubServer.Handler> routes, Store store) {
        routes.put("OBDService/v1.1/OBD/OBDData", r -> obdData(r, store));
        routes.put("TerService/v1.0/Vehicle/VehicleSettings", r -> settings(r, store));
        routes.put("TerService/v1.0/VehicleBrand/GetBrandList", r -> {
            if (store.userByToken(r.token()) == null) return fail("Token invalid");
            return ok(store.all("vehicle_brands"));
        });
        routes.put("TerService/v1.1/VehicleBrand/GetModelList", r -> modelList(r, store));
    }

    /** The OBD record of a device of the user's agent. */
    private static Object obdData(StubServer.Request r, Store store) {
        Integer agent = StatisticsApi.agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        String imei = r.param("IMEI", "");
        JsonObject obd = store.find("obd", "IMEI", imei);
        if (StatisticsApi.device(store, agent, imei) == null || obd == null) return fail("No OBD on this device");
        return ok(obd);
    }

    /**
     * JSON body {IMEI, ObdCode, VehicleId, BrandId, SeriesId, PlateNo, Exhaust, OilTankCapacity,
     * InitialMileage, Tag}: stores plate, displacement, tank and the series (and BMDL, brand
     * name + series name) on the record. Tag 1 (model or displacement changed) restarts the fuel
     * reckoning, so the trip averages since the last change are cleared.
     */
    private static Object settings(StubServer.Request r, Store store) {
        Integer agent = StatisticsApi.agentOf(r, store);
        if (agent == null) return fail("Token invalid");
        JsonObject body = r.json();
        String imei = body.has("IMEI") ? body.get("IMEI").getAsString() : "";
        synchronized (store) {
            JsonObject obd = store.find("obd", "IMEI", imei);
            if (StatisticsApi.device(store, agent, imei) == null || obd == null) return fail("No OBD on this device");
            String plate = text(body, "PlateNo");
            double exhaust;
            double tank;
            try {
                exhaust = Double.parseDouble(text(body, "Exhaust"));
                tank = Double.parseDouble(text(body, "OilTankCapacity"));
            } catch (NumberFormatException e) {
                return fail("Exhaust and OilTankCapacity must be numbers");
            }
            if (plate.isEmpty() || exhaust <= 0 || tank <= 0) return fail("Plate, exhaust and tank are required");
            JsonObject series = store.find("vehicle_series", "SeriesId", text(body, "SeriesId"));
            JsonObject brand = store.find("vehicle_brands", "BrandId", text(body, "BrandId"));
            if (series == null || brand == null || series.get("BrandId").getAsInt() != brand.get("BrandId").getAsInt()) {
                return fail("No such brand and series");
            }
            obd.addProperty("PN", plate);
            obd.addProperty("EH", exhaust);
            obd.addProperty("OTC", (int) tank);
            obd.addProperty("BID", brand.get("BrandId").getAsInt());
            obd.addProperty("SID", series.get("SeriesId").getAsInt());
            obd.addProperty("BMDL", brand.get("Name").getAsString() + series.get("SeriesName").getAsString());
            obd.addProperty("OBDCODE", text(body, "ObdCode"));
            if ("1".equals(text(body, "Tag"))) {
                obd.addProperty("AO", 0);
                obd.addProperty("HAO", 0);
            }
            return ok(null);
        }
    }

    /** The series of BrandId, each with its models. */
    private static Object modelList(StubServer.Request r, Store store) {
        if (store.userByToken(r.token()) == null) return fail("Token invalid");
        JsonObject brand = store.find("vehicle_brands", "BrandId", r.param("BrandId", ""));
        if (brand == null) return fail("No such brand");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.where("vehicle_series", "BrandId", r.param("BrandId", ""))) {
            JsonObject copy = s.deepCopy();
            copy.addProperty("BrandName", brand.get("Name").getAsString());
            out.add(copy);
        }
        return ok(out);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
