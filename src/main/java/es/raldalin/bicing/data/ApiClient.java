package es.raldalin.bicing.data;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import es.raldalin.bicing.R;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.Station;

/**
 * The one client of the app's server (base URL: the api_base_url setting). Every call goes
 * through send(): JSON answers parsed on the network thread, delivered to the listener on the main
 * thread; the returned request can be cancelled.
 */
public class ApiClient {
	/** Broadcast (local) when the user's profile changes. */
	public static final String ACTION_PROFILE_CHANGED = "es.raldalin.bicing.ACTION_PROFILE_CHANGED";

	private static ApiClient instance;

	final Context context;
	private final RequestQueue queue;
	private final String baseUrl;
	/** Sent with every request (e.g. the session's token). */
	final Map<String, String> headers = new HashMap<String, String>();

	/** Turns an answer's body into the listener's value. */
	public interface Parser<T> {
		T parse(String body) throws JSONException;
	}

	private ApiClient(Context context) {
		this.context = context.getApplicationContext();
		this.queue = new RequestQueue(new NoCache(), new UrlNetwork());
		this.queue.start();
		this.baseUrl = this.context.getString(R.string.api_base_url);
	}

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
		String url = baseUrl + path;
		if (method == Request.Method.GET && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			url = builder.build().toString();
			params = null;
		}
		ApiRequest<T> request = new ApiRequest<T>(method, url, params, parser, listener, errorListener);
		request.setShouldCache(false);
		queue.add(request);
		return request;
	}

	public Request<ArrayList<Station>> getStations(Response.Listener<ArrayList<Station>> listener, Response.ErrorListener errorListener) {
		return send(Request.Method.GET, "stations", null, new Parser<ArrayList<Station>>() {
			@Override
			public ArrayList<Station> parse(String body) throws JSONException {
				JSONArray array = new JSONArray(body);
				ArrayList<Station> stations = new ArrayList<Station>();
				for (int i = 0; i < array.length(); i++) {
					stations.add(Station.fromJson(array.getJSONObject(i)));
				}
				return stations;
			}
		}, listener, errorListener);
	}

	/**
	 * Plans a route between two points; a station id given for an end is used as that end's
	 * station. stopType: 1 manual, 2 electric, 3 all.
	 */
	public Request<Route> requestRoute(double originLat, double originLng, double destinationLat, double destinationLng,
			String originStationId, String destinationStationId, int stopType,
			Response.Listener<Route> listener, Response.ErrorListener errorListener) {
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
		return send(Request.Method.GET, "route", params, new Parser<Route>() {
			@Override
			public Route parse(String body) throws JSONException {
				return new Route(new org.json.JSONObject(body));
			}
		}, listener, errorListener);
	}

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
			return params;
		}

		@Override
		public Map<String, String> getHeaders() {
			return headers;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(parser.parse(body), HttpHeaderParser.parseCacheHeaders(response));
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			listener.onResponse(response);
		}
	}

	/**
	 * Volley's network over HttpURLConnection (its BasicNetwork needs the legacy Apache HTTP
	 * classes): the answer with its status; 4xx and 5xx are errors carrying it.
	 */
	private static class UrlNetwork implements Network {
		private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				connection.setRequestMethod(METHODS[request.getMethod()]);
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				byte[] sent = request.getBody();
				if (sent != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = connection.getOutputStream();
					out.write(sent);
					out.close();
				}
				int status = connection.getResponseCode();
				InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
					in.close();
				}
				List<Header> headers = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					if (header.getKey() != null) {
						headers.add(new Header(header.getKey(), header.getValue().get(0)));
					}
				}
				NetworkResponse response = new NetworkResponse(status, body.toByteArray(), false, 0, headers);
				if (status >= 400) {
					throw new ServerError(response);
				}
				return response;
			} catch (IOException e) {
				throw new NetworkError(e);
			}
		}
	}
}
