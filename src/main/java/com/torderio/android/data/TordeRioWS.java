package com.torderio.android.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torderio.android.utility.JSONUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the TordeRio web service. Every request goes to the server address of the game's
 * manifest with the game's api key and, once logged in, the stored access token; it is tagged, so a
 * screen can cancel its own. Replies reach the listeners on the main thread.
 */
public class TordeRioWS {
	private static TordeRioWS instance;
	private Context context;
	private TordeRioPreferences pref;

	public static TordeRioWS getInstance() {
		if (instance == null)
			instance = new TordeRioWS();
		return instance;
	}

	public TordeRioWS initialize(Context context) {
		this.context = context.getApplicationContext();
		TordeRioVolley.init(context);
		pref = TordeRioPreferences.getInstance().init(context);
		return this;
	}

	/**
	 * Cancels every pending web-service request of the SDK; image loads go on.
	 */
	public void cancelAll() {
		TordeRioVolley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request instanceof JsonObjectRequest;
			}
		});
	}

	public void login(String tag, String username, String password, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) throws PackageManager.NameNotFoundException {
		add(tag, Request.Method.POST, "/user/login", body("username", username, "password", password), null, listener, errorListener);
	}

	public void register(String tag, String username, String password, String email, String fullname,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws PackageManager.NameNotFoundException {
		add(tag, Request.Method.POST, "/user/register", body("username", username, "password", password, "email", email,
				"fullname", fullname), null, listener, errorListener);
	}

	/**
	 * Logs in with the access token that the TordeRio app handed over.
	 */
	public void loginTordeRio(String tag, String tordeRioAccessToken, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) throws PackageManager.NameNotFoundException {
		add(tag, Request.Method.POST, "/user/login_torderio", body("token", tordeRioAccessToken), null, listener, errorListener);
	}

	public void getUserInfo(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(tag, Request.Method.GET, "/user/info", null, listener, errorListener);
	}

	public void logout(String tag, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(tag, Request.Method.POST, "/user/logout", body("type", String.valueOf(type)), listener, errorListener);
	}

	public void quickLogout(String tag, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(tag, Request.Method.POST, "/user/quick_logout", body("type", String.valueOf(type)), listener, errorListener);
	}

	/**
	 * Changes the logged-in account: jsonBody holds username, email, fullname and, unless empty,
	 * password.
	 */
	public void updateInfo(String tag, String jsonBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(tag, Request.Method.POST, "/user/update", JSONUtil.createJSONObject(jsonBody), listener, errorListener);
	}

	/**
	 * updateInfo for an account of the game's own SDK, which passes its access token; the reply says
	 * error_code.
	 */
	public void updateUserInfoGameSDK(String accessToken, String jsonBody, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		try {
			add(null, Request.Method.POST, "/sdk/user/update", JSONUtil.createJSONObject(jsonBody), accessToken, listener, errorListener);
		} catch (PackageManager.NameNotFoundException e) {
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}

	public void getGameInfo(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(tag, Request.Method.GET, "/game/info", null, listener, errorListener);
	}

	public void getGamePlayers(String tag, int limit, String cursor, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send(tag, Request.Method.GET, "/game/players", null, listener, errorListener, "limit", String.valueOf(limit), "cursor", cursor);
	}

	public void getGameClans(String tag, int limit, String cursor, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send(tag, Request.Method.GET, "/game/clans", null, listener, errorListener, "limit", String.valueOf(limit), "cursor", cursor);
	}

	public void getPhoto(String tag, int limit, String cursor, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send(tag, Request.Method.GET, "/game/photos", null, listener, errorListener, "limit", String.valueOf(limit), "cursor", cursor);
	}

	/**
	 * A request with the stored access token, for the calls here and NetworkOperator's. params are
	 * query parameter names and values; a null value is left out. A server address or api key missing
	 * from the manifest reaches errorListener.
	 */
	public void send(String tag, int method, String path, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String... params) {
		try {
			add(tag, method, path, body, pref.getAccessToken(), listener, errorListener, params);
		} catch (PackageManager.NameNotFoundException e) {
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}

	private void add(String tag, int method, String path, JSONObject body, String accessToken, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, String... params) throws PackageManager.NameNotFoundException {
		Uri.Builder url = Uri.parse(Util.getServerUrl(context) + path).buildUpon()
				.appendQueryParameter("api_key", Util.getApiKey(context));
		if (!TextUtils.isEmpty(accessToken))
			url.appendQueryParameter("access_token", accessToken);
		for (int i = 0; i < params.length; i += 2)
			if (params[i + 1] != null)
				url.appendQueryParameter(params[i], params[i + 1]);
		JsonObjectRequest request = new JsonObjectRequest(method, url.toString(), body, listener, errorListener);
		request.setTag(tag);
		TordeRioVolley.getRequestQueue().add(request);
	}

	/**
	 * A JSON body of names and values.
	 */
	public static JSONObject body(String... namesAndValues) {
		JSONObject body = new JSONObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			try {
				body.put(namesAndValues[i], namesAndValues[i + 1]);
			} catch (JSONException e) {
				// only a null name throws, and names are constants
			}
		}
		return body;
	}
}
