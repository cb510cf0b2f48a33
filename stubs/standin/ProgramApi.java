// Stand-in for the app's server, the parts the program (es.raldalin.bicing.ui) calls: the stations
// (/app/stations: the stations that StationsApi serves), route planning between them with the stop
// type (/app/route) and the version file at the URL DrawerActivity names (reached through the
// JVM's HTTP proxy settings).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramApi {
    /** The farthest walk (metres) from a point to the station it uses. */
    static final double MAX_WALK = 1000;
    /** Closer ends than this (metres) are not worth a ride. */
    static final double MIN_RIDE = 200;

    static void register(StandInServer server) {
        server.handle("/app/stations", (call, data) -> {
            JSONArray stations = data.getJSONArray("stations");
            JSONArray list = new JSONArray();
            for (int i = 0; i < stations.length(); i++) list.put(StationsApi.withNearby(stations.getJSONObject(i), stations));
            return new StandInServer.Answer(200, list);
        });
        server.handle("/app/route", (call, data) -> new StandInServer.Answer(200, route(call, data.getJSONArray("stations"))));
        server.handle("/mobil/apps/controlVersions/bicing/", (call, data) -> new StandInServer.Answer(200, data.getJSONObject("appVersionFile")));
    }

    /** Error 1: no station with bikes near the origin; 2: none with free slots near the destination; 3: ends too close. */
    static JSONObject route(StandInServer.Call call, JSONArray stations) throws Exception {
        double oLat = Double.parseDouble(call.param("originLat")), oLng = Double.parseDouble(call.param("originLng"));
        double dLat = Double.parseDouble(call.param("destinationLat")), dLng = Double.parseDouble(call.param("destinationLng"));
        int stopType = Integer.parseInt(call.param("stopType"));
        JSONObject from = pick(stations, call.param("originStation"), oLat, oLng, stopType, "bikes");
        JSONObject to = pick(stations, call.param("destinationStation"), dLat, dLng, stopType, "slots");
        int error = from == null ? 1 : to == null ? 2 : from == to || StationsApi.metres(StationsApi.position(from), StationsApi.position(to)) < MIN_RIDE ? 3 : 0;
        JSONObject route = new JSONObject().put("error", error);
        if (error != 0) {
            return route;
        }
        boolean electric = from.getBoolean("electric");
        return route.put("originStationId", from.getString("id")).put("destinationStationId", to.getString("id"))
                .put("legs", new JSONArray()
                        .put(leg(oLat, oLng, from.getDouble("latitude"), from.getDouble("longitude"), 0, StationsApi.WALK_METRES_PER_MINUTE, from.getString("address")))
                        .put(leg(from.getDouble("latitude"), from.getDouble("longitude"), to.getDouble("latitude"), to.getDouble("longitude"), electric ? 4 : 1, electric ? 300 : StationsApi.RIDE_METRES_PER_MINUTE,
                                from.getString("address"), to.getString("address")))
                        .put(leg(to.getDouble("latitude"), to.getDouble("longitude"), dLat, dLng, 0, StationsApi.WALK_METRES_PER_MINUTE, to.getString("address"))));
    }

    /** The asked station when it fits, else the nearest open one of the type with the item, within a walk. */
    static JSONObject pick(JSONArray stations, String id, double lat, double lng, int stopType, String item) throws Exception {
        JSONObject best = null;
        double bestDistance = MAX_WALK;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            boolean fits = s.getBoolean("open") && s.getInt(item) > 0
                    && (stopType == 3 || (stopType == 2) == s.getBoolean("electric"));
            if (fits && s.getString("id").equals(id)) {
                return s;
            }
            double d = StationsApi.metres(new double[] {lat, lng}, StationsApi.position(s));
            if (fits && d <= bestDistance) {
                best = s;
                bestDistance = d;
            }
        }
        return best;
    }

    static JSONObject leg(double lat1, double lng1, double lat2, double lng2, int type, double metresPerMinute, String... streets) throws Exception {
        JSONArray steps = new JSONArray()
                .put(new JSONObject().put("lat", lat1).put("lng", lng1).put("type", type))
                .put(new JSONObject().put("lat", lat2).put("lng", lng2).put("type", type));
        int minutes = (int) Math.ceil(StationsApi.metres(new double[] {lat1, lng1}, new double[] {lat2, lng2}) / metresPerMinute);
        return new JSONObject().put("minutes", minutes).put("streets", new JSONArray(streets)).put("steps", steps);
    }
}
