package com.torderio.android.utility;

import com.torderio.android.entity.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reads that never throw: a missing or unreadable value gives the default, a missing object or
 * array an empty one.
 */
public class JSONUtil {

	public static JSONObject createJSONObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}

	/**
	 * Numbers and booleans come back as their text, e.g. a total of 25 gives "25".
	 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject value = json.optJSONObject(key);
		return value == null ? new JSONObject() : value;
	}

	public static JSONObject getJSONObject(JSONArray json, int index) {
		JSONObject value = json.optJSONObject(index);
		return value == null ? new JSONObject() : value;
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray value = json.optJSONArray(key);
		return value == null ? new JSONArray() : value;
	}

	/**
	 * Reads the game from a game info reply: data.gameId and data.name.
	 */
	public static Game parseGameInfo(JSONObject response) {
		JSONObject data = getJSONObject(response, "data");
		Game game = new Game();
		game.setGameId(getString(data, "gameId", ""));
		game.setName(getString(data, "name", ""));
		return game;
	}
}
