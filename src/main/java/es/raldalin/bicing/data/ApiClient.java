/*
 * Wraps one Volley queue for every call to the app's server. Each public method builds a path and
 * parameters and hands them with a parser to send, which creates an ApiRequest. Volley runs the
 * parser on its network thread and delivers the parsed value to the listener; parse and network
 * failures go to the error listener instead. Every request shares the headers map, so the token
 * set by setToken applies to all later requests. The challenge parser also stores its result in
 * cachedChallenges, which setToken clears.
 */
package es.raldalin.bicing.data;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.Challenge;
import es.raldalin.bicing.model.PurchasedItem;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.SessionManager;
import es.raldalin.bicing.model.ShopFilter;
import es.raldalin.bicing.model.ShopItem;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.model.TripStats;
import es.raldalin.bicing.model.UserData;

/**
 * The one client of the app's server (base URL: the api_base_url setting). Every call goes
 * through send(): JSON answers parsed on the network thread, delivered to the listener on the main
 * thread; the returned request can be cancelled.
 */
public class ApiClient {
	/** Broadcast (local) when the user's profile changes. */
	public static final String ACTION_PROFILE_CHANGED = "es.raldalin.bicing.ACTION_PROFILE_CHANGED";

	/**
	 * The single instance, created by the first getInstance call.
	 */
	private static ApiClient instance;

	/**
	 * The application context rather than the caller's, so the singleton does not hold on to an
	 * activity.
	 */
	final Context context;
	private final RequestQueue queue;
	private final String baseUrl;
	/** Sent with every request (e.g. the session's token). */
	final Map<String, String> headers = new HashMap<String, String>();

	/** Turns an answer's body into the listener's value. */
	public interface Parser<T> {
		T parse(String body) throws JSONException;
	}

	/** Reads one item of an answer's JSON array. */
	private interface ItemParser<T> {
		T parse(JSONObject item) throws JSONException;
	}

	/** An answer that is a JSON array: one item per object. */
	private static <T> Parser<ArrayList<T>> listParser(final ItemParser<T> itemParser) {
		// An array item that is not a JSON object, or that fails to parse, fails the whole answer
		// with a JSONException.
		return new Parser<ArrayList<T>>() {
			@Override
			public ArrayList<T> parse(String body) throws JSONException {
				JSONArray array = new JSONArray(body);
				ArrayList<T> items = new ArrayList<T>();
				for (int i = 0; i < array.length(); i++) {
					items.add(itemParser.parse(array.getJSONObject(i)));
				}
				return items;
			}
		};
	}

	private ApiClient(Context context) {
		this.context = context.getApplicationContext();
		this.queue = Volley.newRequestQueue(this.context);
		this.baseUrl = this.context.getString(R.string.api_base_url);
	}

	/**
	 * Later calls return the same instance and ignore their context argument.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	/**
	 * Sends one request: path is relative to the base URL; params go in the query of a GET and in
	 * the form body of other methods.
	 */
	public <T> Request<T> send(int method, String path, Map<String, String> params, Parser<T> parser,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Plain concatenation: no slash is added between the base URL and the path.
		String url = baseUrl + path;
		// For a GET the params become query parameters, e.g. {"stopType": "3"} turns into base +
		// "route?stopType=3". params is then set to null, so the request carries no body.
		if (method == Request.Method.GET && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			url = builder.build().toString();
			params = null;
		}
		ApiRequest<T> request = new ApiRequest<T>(method, url, params, parser, listener, errorListener);
		// Caching is off, so every call reaches the server instead of being answered from Volley's
		// cache.
		request.setShouldCache(false);
		queue.add(request);
		// Returned so the caller can cancel it.
		return request;
	}

	public Request<ArrayList<Station>> getStations(Response.Listener<ArrayList<Station>> listener, Response.ErrorListener errorListener) {
		// Each array item becomes a Station through its fromJson.
		return send(Request.Method.GET, "stations", null, listParser(Station::fromJson), listener, errorListener);
	}

	/**
	 * Plans a route between two points; a station id given for an end is used as that end's
	 * station. stopType: 1 manual, 2 electric, 3 all.
	 */
	public Request<Route> requestRoute(double originLat, double originLng, double destinationLat, double destinationLng,
			String originStationId, String destinationStationId, int stopType,
			Response.Listener<Route> listener, Response.ErrorListener errorListener) {
		// Coordinates and stopType are always sent; each station id is sent only when it is given.
		Map<String, String> params = new HashMap<String, String>();
		params.put("originLat", String.valueOf(originLat));
		params.put("originLng", String.valueOf(originLng));
		params.put("destinationLat", String.valueOf(destinationLat));
		params.put("destinationLng", String.valueOf(destinationLng));
		if (originStationId != null) {
			params.put("originStation", originStationId);
		}
		if (destinationStationId != null) {
			params.put("destinationStation", destinationStationId);
		}
		params.put("stopType", String.valueOf(stopType));
		// A route the server declines still arrives here as a Route, with its error code set,
		// rather than through the error listener.
		return send(Request.Method.GET, "route", params, new Parser<Route>() {
			@Override
			public Route parse(String body) throws JSONException {
				return new Route(new JSONObject(body));
			}
		}, listener, errorListener);
	}

	/**
	 * An inner, non-static class, so it can read the client's shared headers map.
	 */
	private class ApiRequest<T> extends Request<T> {
		private final Map<String, String> params;
		private final Parser<T> parser;
		private final Response.Listener<T> listener;

		ApiRequest(int method, String url, Map<String, String> params, Parser<T> parser,
				Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.params = params;
			this.parser = parser;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// Null for GETs, whose params were already moved into the URL.
			return params;
		}

		@Override
		public Map<String, String> getHeaders() {
			// Returns the shared map itself, so whatever it holds when the request is performed is
			// what gets sent.
			return headers;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, or UTF-8 when the header names
				// none.
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				// Runs on Volley's network thread. Cache headers are still parsed, although these
				// requests are never cached.
				return Response.success(parser.parse(body), HttpHeaderParser.parseCacheHeaders(response));
			} catch (JSONException e) {
				// A body that is not the expected JSON reaches the error listener as a ParseError.
				return Response.error(new ParseError(e));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// Called on the main thread with the parsed value.
			listener.onResponse(response);
		}
	}

	// Account, game, shop and statistics (the session's token goes in the Authorization header)

	/** The statistics window is summed per day. */
	public static final String STATISTICS_PERIOD = "day";

	/**
	 * Filled by challengesParser when an answer is parsed and cleared by setToken, so a new token
	 * does not see the list loaded under the previous one.
	 */
	private ArrayList<Challenge> cachedChallenges;

	/**
	 * Null removes the Authorization header, so later requests carry no token; in both cases the
	 * cached challenges are dropped.
	 */
	public void setToken(String token) {
		cachedChallenges = null;
		if (token != null) {
			headers.put("Authorization", token);
		} else {
			headers.remove("Authorization");
		}
	}

	public UserData getUserData() {
		// Read from SessionManager, not from the server.
		return SessionManager.getInstance(context).getUser();
	}

	private static final Parser<UserData> USER_PARSER = new Parser<UserData>() {
		@Override
		public UserData parse(String body) throws JSONException {
			return UserData.fromJson(new JSONObject(body));
		}
	};

	private static final Parser<JSONObject> OBJECT_PARSER = new Parser<JSONObject>() {
		@Override
		public JSONObject parse(String body) throws JSONException {
			return new JSONObject(body);
		}
	};

	private static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Reads arguments two at a time as key and value. With an odd count the last key has no
		// value and is dropped, e.g. ("id", "7", "x") gives {id=7}.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	public Request<UserData> login(String username, String password, Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.POST, "login", params("username", username, "password", password), USER_PARSER, listener, errorListener);
	}

	public Request<UserData> getProfile(Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "user", null, USER_PARSER, listener, errorListener);
	}

	public Request<UserData> registerUser(String alias, int weight, Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.POST, "user/register", params("alias", alias, "weight", String.valueOf(weight)), USER_PARSER, listener, errorListener);
	}

	public Request<UserData> updateUser(String alias, int weight, Response.Listener<UserData> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.POST, "user/update", params("alias", alias, "weight", String.valueOf(weight)), USER_PARSER, listener, errorListener);
	}

	/** The user's totals for the game dock: points, distance, height, calories and co2. */
	public Request<JSONObject> getUserStats(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "user/stats", null, OBJECT_PARSER, listener, errorListener);
	}

	/** The challenges the last load or activation answered with for this session's token, or null. */
	public ArrayList<Challenge> getCachedChallenges() {
		return cachedChallenges;
	}

	private final Parser<ArrayList<Challenge>> challengesParser = new Parser<ArrayList<Challenge>>() {
		@Override
		public ArrayList<Challenge> parse(String body) throws JSONException {
			// Stored during parsing, on the network thread, before the listener receives the same
			// list.
			cachedChallenges = listParser(Challenge::fromJson).parse(body);
			return cachedChallenges;
		}
	};

	public Request<ArrayList<Challenge>> loadChallenges(Response.Listener<ArrayList<Challenge>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "challenges", null, challengesParser, listener, errorListener);
	}

	/**
	 * Activating answers with the full challenge list, just as loading does, so both refresh the
	 * cache.
	 */
	public Request<ArrayList<Challenge>> activateChallenge(String id, Response.Listener<ArrayList<Challenge>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.POST, "challenges/activate", params("id", id), challengesParser, listener, errorListener);
	}

	public Request<ArrayList<ShopItem>> getShopItems(Response.Listener<ArrayList<ShopItem>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "shop/items", null, listParser(ShopItem::fromJson), listener, errorListener);
	}

	public Request<ArrayList<ShopFilter>> getShopFilters(Response.Listener<ArrayList<ShopFilter>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "shop/filters", null, listParser(ShopFilter::fromJson), listener, errorListener);
	}

	/** Buys an item: the answer says whether it was bought ("purchased") and the points left. */
	public Request<JSONObject> purchaseShopItem(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.POST, "shop/purchase", params("id", id), OBJECT_PARSER, listener, errorListener);
	}

	public Request<ArrayList<PurchasedItem>> getPurchasedItems(Response.Listener<ArrayList<PurchasedItem>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "shop/purchased", null, listParser(PurchasedItem::fromJson), listener, errorListener);
	}

	public Request<TripStats> requestStatistics(DateTime start, DateTime end, String period, Response.Listener<TripStats> listener, Response.ErrorListener errorListener) {
		// The dates go out in DateTime's toString form, which is ISO 8601.
		return send(Request.Method.GET, "statistics", params("start", start.toString(), "end", end.toString(), "period", period), new Parser<TripStats>() {
			@Override
			public TripStats parse(String body) throws JSONException {
				return TripStats.fromJson(new JSONObject(body));
			}
		}, listener, errorListener);
	}
}
