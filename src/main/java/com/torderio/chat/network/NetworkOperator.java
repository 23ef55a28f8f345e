package com.torderio.chat.network;

import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.Util;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The chat's calls to the TordeRio web service, sent through TordeRioWS, so they carry the api key
 * and the stored access token alike. Replies reach the listeners on the main thread; httpRequest is
 * the one synchronous call, for background threads.
 */
public class NetworkOperator {
	private static NetworkOperator instance;
	private TordeRioWS ws;

	public static NetworkOperator getInstance() {
		if (instance == null)
			instance = new NetworkOperator();
		return instance;
	}

	public NetworkOperator initialize(FragmentActivity activity) {
		ws = TordeRioWS.getInstance().initialize(activity);
		return this;
	}

	public void cancelRequests(String tag) {
		TordeRioVolley.getRequestQueue().cancelAll(tag);
	}

	/**
	 * A page of the game's players; cursor "" asks for the first.
	 */
	public void getGamePlayers(String tag, String gameId, String cursor, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.GET, "/game/players", null, listener, errorListener, "game_id", gameId, "cursor", cursor);
	}

	public void getClanList(String tag, String gameId, String cursor, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.GET, "/game/clans", null, listener, errorListener, "game_id", gameId, "cursor", cursor);
	}

	/**
	 * The topic to talk in: type "user" (id = userId), "alias" (aliasId), "clan" (clanId) or "topic"
	 * (topicId). data = {topicId, name, image, type}.
	 */
	public void getTopic(String tag, String id, String type, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.GET, "/chat/topic", null, listener, errorListener, "id", id, "type", type);
	}

	/**
	 * Sends {type: "text", text, textColor}, {type: "image", url, width, height, attachmentId} or
	 * {type: "sticky", stickerId}, with an optional messageId that the server then keeps. data = the
	 * message as the history shows it.
	 */
	public void sendMessage(String tag, String topicId, JSONObject message, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.POST, "/chat/" + topicId + "/messages", message, listener, errorListener);
	}

	/**
	 * The topic's latest 40 messages, oldest first, as ConversationManager's history request gets them.
	 */
	public void getChatHistory(String tag, String topicId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.GET, "/chat/" + topicId + "/history", null, listener, errorListener, "limit", "40");
	}

	/**
	 * Uploads a PNG or JPEG for an image message. data = {attachmentId, url, width, height}.
	 */
	public void uploadImage(String tag, byte[] image, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.POST, "/chat/upload", TordeRioWS.body("image", Base64.encodeToString(image, Base64.NO_WRAP)),
				listener, errorListener);
	}

	/**
	 * data.packs = [{stickerPackId, name, icon, stickers: [{stickerId, url}]}].
	 */
	public void getStickerPacks(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		ws.send(tag, Request.Method.GET, "/chat/stickers", null, listener, errorListener);
	}

	/**
	 * A synchronous GET; returns the reply's body.
	 */
	public static String httpRequest(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return new String(Util.readStream(connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
