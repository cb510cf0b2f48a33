// Stand-in for the app's server: the station and route API of the bike-sharing service.
// GET /stations (all, with "updated" and each one's nearby ids) and
// GET /routes?from=lat,lng&to=lat,lng[&fromStation=id][&toStation=id]: a walk to a station with
// bikes, a ride to a station with free slots, a walk to the end, planned from the stations held.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationsApi {

    /** Stations this close (metres) to another count as its nearby stations, three at most. */
    static final double NEARBY_METRES = 800;
    static final int NEARBY_COUNT = 3;
    static final double WALK_METRES_PER_MINUTE = 80;
    static final double RIDE_METRES_PER_MINUTE = 250;

    static void register(StandInServer server) {
        server.handle("/stations", (call, data) -> {
            JSONArray stations = data.getJSONArray("stations");
            JSONArray list = new JSONArray();
            for (int i = 0; i < stations.length(); i++) list.put(withNearby(stations.getJSONObject(i), stations));
            return new StandInServer.Answer(200, new JSONObject()
                    .put("updated", data.optLong("stationsUpdated", System.currentTimeMillis()))
                    .put("stations", list));
        });
        server.handle("/routes", (call, data) -> {
            double[] from = point(call.param("from"));
            double[] to = point(call.param("to"));
            if (from == null || to == null) return new StandInServer.Answer(400, "{\"error\":\"from and to are lat,lng\"}");
            JSONArray stations = data.getJSONArray("stations");
            JSONObject origin = call.param("fromStation") != null ? find(stations, call.param("fromStation")) : nearest(stations, from, "bikes", null);
            JSONObject destination = call.param("toStation") != null ? find(stations, call.param("toStation")) : nearest(stations, to, "slots", origin);
            if (origin == null || destination == null || origin == destination) {
                return new StandInServer.Answer(404, "{\"error\":\"no station to ride from or to\"}");
            }
            double[] a = position(origin);
            double[] b = position(destination);
            JSONObject ride = section(a, b, RIDE_METRES_PER_MINUTE, destination.getInt("height") > origin.getInt("height"), street(origin), street(destination));
            return new StandInServer.Answer(200, new JSONObject()
                    .put("originStationId", origin.getString("id"))
                    .put("destinationStationId", destination.getString("id"))
                    .put("start", section(from, a, WALK_METRES_PER_MINUTE, false, street(origin)))
                    .put("bicing", ride)
                    .put("end", section(b, to, WALK_METRES_PER_MINUTE, false, street(destination))));
        });
    }

    /** One part of a route: minutes at the given pace, its streets and one straight segment. */
    static JSONObject section(double[] a, double[] b, double metresPerMinute, boolean climbs, String... streets) throws JSONException {
        JSONArray names = new JSONArray();
        for (int i = 0; i < streets.length; i++) {
            if (i == 0 || !streets[i].equals(streets[i - 1])) names.put(streets[i]);
        }
        JSONArray points = new JSONArray().put(new JSONArray().put(a[0]).put(a[1])).put(new JSONArray().put(b[0]).put(b[1]));
        return new JSONObject()
                .put("minutes", (int) Math.ceil(metres(a, b) / metresPerMinute))
                .put("streets", names)
                .put("segments", new JSONArray().put(new JSONObject().put("highlighted", climbs).put("points", points)));
    }

    /** The nearest open station with some of the given count (bikes or slots), other than but. */
    static JSONObject nearest(JSONArray stations, double[] point, String count, JSONObject but) throws JSONException {
        JSONObject best = null;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(i);
            if (station == but || !station.optBoolean("open", true) || station.getInt(count) <= 0) continue;
            if (best == null || metres(point, position(station)) < metres(point, position(best))) best = station;
        }
        return best;
    }

    static JSONObject withNearby(JSONObject station, JSONArray stations) throws JSONException {
        List<JSONObject> others = new ArrayList<>();
        for (int i = 0; i < stations.length(); i++) {
            JSONObject other = stations.getJSONObject(i);
            if (other != station && metres(position(station), position(other)) <= NEARBY_METRES) others.add(other);
        }
        Collections.sort(others, Comparator.comparingDouble(o -> metres(position(station), position(o))));
        JSONArray ids = new JSONArray();
        for (int i = 0; i < others.size() && i < NEARBY_COUNT; i++) ids.put(others.get(i).getString("id"));
        return new JSONObject(station.toString()).put("nearby", ids);
    }

    static JSONObject find(JSONArray stations, String id) throws JSONException {
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("id").equals(id)) return stations.getJSONObject(i);
        }
        return null;
    }

    /** The street of an address: the part before the house number. */
    static String street(JSONObject station) {
        String address = station.optString("address");
        int comma = address.indexOf(',');
        return comma > 0 ? address.substring(0, comma).trim() : address;
    }

    static double[] position(JSONObject station) {
        return new double[] {station.optDouble("latitude"), station.optDouble("longitude")};
    }

    static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
