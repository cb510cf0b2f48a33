// Stand-in for the app's server: the program's account, game, challenges, shop and statistics,
// under /app/ (login checks the stored credentials and hands out a token that later calls send in
// the Authorization header).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AccountApi {

    static void register(StandInServer server) {
        server.handle("/app/login", (call, data) -> {
            JSONObject account = data.getJSONObject("account");
            JSONObject user = account.getJSONObject("users").optJSONObject(String.valueOf(call.param("username")));
            if (user == null || !user.getString("password").equals(call.param("password"))) {
                return new StandInServer.Answer(401, "{\"error\":\"login_error\"}");
            }
            String token = UUID.randomUUID().toString();
            account.getJSONObject("tokens").put(token, call.param("username"));
            return new StandInServer.Answer(200, profile(user).put("token", token));
        });
        server.handle("/app/user", (call, data) -> {
            JSONObject user = user(call, data);
            if (user == null) {
                return new StandInServer.Answer(401, "{\"error\":\"unauthorized\"}");
            }
            if (call.path.endsWith("/register") || call.path.endsWith("/update")) {
                user.put("alias", call.param("alias"));
                user.put("weight", Integer.parseInt(call.param("weight")));
                if (call.path.endsWith("/register")) {
                    user.put("conditionsAccepted", true);
                    user.put("fullProfile", true);
                }
            } else if (call.path.endsWith("/stats")) {
                JSONObject totals = new JSONObject().put("points", user.getInt("points"));
                for (String key : new String[] {"distance", "height", "calories", "co2"}) {
                    double sum = 0;
                    for (JSONObject trip : trips(data, call)) {
                        sum += trip.getDouble(key);
                    }
                    totals.put(key, sum);
                }
                return new StandInServer.Answer(200, totals);
            }
            return new StandInServer.Answer(200, profile(user).put("token", call.header("Authorization")));
        });
        server.handle("/app/challenges", (call, data) -> {
            JSONObject user = user(call, data);
            if (user == null) {
                return new StandInServer.Answer(401, "{\"error\":\"unauthorized\"}");
            }
            JSONArray challenges = data.getJSONObject("account").getJSONArray("challenges");
            if (call.path.endsWith("/activate")) {
                for (int i = 0; i < challenges.length(); i++) {
                    if (challenges.getJSONObject(i).getString("id").equals(call.param("id"))) {
                        user.put("activeChallenge", call.param("id"));
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < challenges.length(); i++) {
                JSONObject c = new JSONObject(challenges.getJSONObject(i).toString());
                list.put(c.put("active", c.getString("id").equals(user.optString("activeChallenge"))));
            }
            return new StandInServer.Answer(200, list);
        });
        server.handle("/app/shop/", (call, data) -> {
            JSONObject user = user(call, data);
            if (user == null) {
                return new StandInServer.Answer(401, "{\"error\":\"unauthorized\"}");
            }
            JSONObject account = data.getJSONObject("account");
            if (call.path.endsWith("/items")) {
                return new StandInServer.Answer(200, account.getJSONArray("shopItems"));
            } else if (call.path.endsWith("/filters")) {
                return new StandInServer.Answer(200, account.getJSONArray("shopFilters"));
            }
            JSONArray purchased = user.optJSONArray("purchased");
            if (purchased == null) {
                user.put("purchased", purchased = new JSONArray());
            }
            if (call.path.endsWith("/purchase")) {
                JSONArray items = account.getJSONArray("shopItems");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.getString("id").equals(call.param("id"))) {
                        int points = user.getInt("points");
                        boolean bought = points >= item.getInt("price");
                        if (bought) {
                            user.put("points", points - item.getInt("price"));
                            purchased.put(new JSONObject().put("itemId", item.getString("id")).put("name", item.getString("name"))
                                    .put("description", item.getString("description")).put("price", item.getInt("price"))
                                    .put("date", LocalDate.now().toString()));
                        }
                        return new StandInServer.Answer(200, new JSONObject().put("purchased", bought).put("points", user.getInt("points")));
                    }
                }
                return new StandInServer.Answer(404, "{\"error\":\"no such item\"}");
            }
            return new StandInServer.Answer(200, purchased);
        });
        server.handle("/app/statistics", (call, data) -> {
            if (user(call, data) == null) {
                return new StandInServer.Answer(401, "{\"error\":\"unauthorized\"}");
            }
            LocalDate start = OffsetDateTime.parse(call.param("start")).toLocalDate();
            LocalDate end = OffsetDateTime.parse(call.param("end")).toLocalDate();
            TreeMap<LocalDate, double[]> days = new TreeMap<LocalDate, double[]>();
            for (LocalDate day = start.plusDays(1); !day.isAfter(end); day = day.plusDays(1)) {
                days.put(day, new double[3]);
            }
            Map<String, Integer> origins = new LinkedHashMap<String, Integer>();
            Map<String, Integer> destinations = new LinkedHashMap<String, Integer>();
            JSONObject eco = null;
            for (JSONObject trip : trips(data, call)) {
                double[] sums = days.get(LocalDate.now().minusDays(trip.getInt("daysAgo")));
                if (sums == null) {
                    continue;
                }
                sums[0] += trip.getDouble("distance");
                sums[1] += trip.getDouble("calories");
                sums[2] += trip.getDouble("co2");
                origins.merge(trip.getString("origin"), 1, Integer::sum);
                destinations.merge(trip.getString("destination"), 1, Integer::sum);
                if (eco == null || trip.getDouble("co2") > eco.getDouble("co2")) {
                    eco = trip;
                }
            }
            JSONArray points = new JSONArray();
            for (Map.Entry<LocalDate, double[]> day : days.entrySet()) {
                double[] v = day.getValue();
                points.put(new JSONObject().put("date", day.getKey().toString()).put("values", new JSONArray().put(v[0]).put(v[1]).put(v[2])));
            }
            JSONObject stats = new JSONObject().put("chartPoints", points);
            if (eco != null) {
                stats.put("mostUsedOrigin", most(origins)).put("mostUsedDestination", most(destinations))
                        .put("mostEcoOrigin", eco.getString("origin")).put("mostEcoDestination", eco.getString("destination"));
            }
            return new StandInServer.Answer(200, stats);
        });
    }

    /** The name of the user the call's token belongs to, or null. */
    private static String username(StandInServer.Call call, JSONObject data) throws Exception {
        return data.getJSONObject("account").getJSONObject("tokens").optString(String.valueOf(call.header("Authorization")), null);
    }

    /** The user the call's token belongs to, or null. */
    private static JSONObject user(StandInServer.Call call, JSONObject data) throws Exception {
        String username = username(call, data);
        return username != null ? data.getJSONObject("account").getJSONObject("users").optJSONObject(username) : null;
    }

    private static java.util.List<JSONObject> trips(JSONObject data, StandInServer.Call call) throws Exception {
        String username = username(call, data);
        java.util.List<JSONObject> trips = new java.util.ArrayList<JSONObject>();
        JSONArray all = data.getJSONObject("account").getJSONArray("trips");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user").equals(username)) {
                trips.add(all.getJSONObject(i));
            }
        }
        return trips;
    }

    private static String most(Map<String, Integer> counts) {
        String best = null;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (best == null || e.getValue() > counts.get(best)) {
                best = e.getKey();
            }
        }
        return best;
    }

    private static JSONObject profile(JSONObject user) throws Exception {
        JSONObject p = new JSONObject();
        for (String key : new String[] {"name", "alias", "weight", "level", "points", "conditionsAccepted", "fullProfile"}) {
            p.put(key, user.opt(key));
        }
        return p;
    }
}
