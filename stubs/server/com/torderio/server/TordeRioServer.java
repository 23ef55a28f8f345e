package com.torderio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the TordeRio web service, the server of the SDK's clients TordeRioWS and
 * NetworkOperator and of ConversationManager's chat history, which can't be had. A small HTTP server
 * on the loopback address that holds games, accounts, tokens, players, clans, photos, topics,
 * messages and sticker packs in memory, seeded from seed.json beside it, and serves the images in
 * files/ under /files/NAME. Every reply is computed from that state and the request, in the envelope
 * {status, errorCode, data} (the game-SDK update says error_code); a refusal has status false and its
 * text under both "error" and "message". Requests carry the game's api_key and, once logged in,
 * access_token. Run alone: java ... com.torderio.server.TordeRioServer PORT
 */
public class TordeRioServer {
	private static final int BAD_REQUEST = 1, WRONG_LOGIN = 2, UNKNOWN_API_KEY = 3, UNKNOWN_TOKEN = 4, NOT_FOUND = 5,
			NOT_MEMBER = 6;
	private static final Pattern TOPIC_PATH = Pattern.compile("/chat/([^/]+)/(history|messages)");

	private final HttpServer http;
	private JSONObject newUser;
	private JSONArray games, users, clans, photos, stickerPacks, topics, messages;
	/** access token -> user id */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int nextId = 100;
	/** The error code's key in the reply being built. */
	private String codeKey;

	private TordeRioServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/**
	 * Starts a server on the port, 0 for a free one, with the state of seed.json.
	 */
	public static TordeRioServer start(int port) throws IOException, JSONException {
		TordeRioServer server = new TordeRioServer(port);
		JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8)
				.replace("{server}", server.getUrl()));
		server.newUser = seed.getJSONObject("newUser");
		server.games = seed.getJSONArray("games");
		server.users = seed.getJSONArray("users");
		server.clans = seed.getJSONArray("clans");
		server.photos = seed.getJSONArray("photos");
		server.stickerPacks = seed.getJSONArray("stickerPacks");
		server.topics = seed.getJSONArray("topics");
		server.messages = seed.getJSONArray("messages");
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("TordeRio server replacement at " + start(Integer.parseInt(args[0])).getUrl());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = TordeRioServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			out = uploads.containsKey(name) ? uploads.get(name) : name.matches("[\\w-]+\\.\\w+") ? resource("files/" + name) : null;
			type = URLConnection.guessContentTypeFromName(name);
		} else {
			codeKey = path.equals("/sdk/user/update") ? "error_code" : "errorCode";
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
			JSONObject reply;
			try {
				reply = answer(exchange.getRequestMethod() + " " + path, query, body);
			} catch (Exception e) {
				reply = reply(false, BAD_REQUEST, new JSONObject(), "Bad request: " + e.getMessage());
			}
			out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (out == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
		}
		exchange.close();
	}

	/**
	 * The reply to "METHOD /path", or null for an unknown path.
	 */
	private JSONObject answer(String request, Map<String, String> query, byte[] body) throws Exception {
		String path = request.substring(request.indexOf(' ') + 1);
		JSONObject game = null;
		if (query.containsKey("api_key") && (game = find(games, "apiKey", query.get("api_key"))) == null)
			return refuse(UNKNOWN_API_KEY, "Unknown api key");
		String token = query.getOrDefault("access_token", "");
		JSONObject me = find(users, "userId", tokens.get(token));
		if (!token.isEmpty() && me == null)
			return refuse(UNKNOWN_TOKEN, "Invalid access token");
		// Sign-in and the game's own lists need the game; everything else needs a logged-in user.
		boolean forGame = path.startsWith("/game/") || path.matches("/user/(login|register|login_torderio)");
		if (forGame && game == null)
			return refuse(UNKNOWN_API_KEY, "Unknown api key");
		if (!forGame && me == null)
			return refuse(UNKNOWN_TOKEN, "Login required");
		JSONObject in = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
		if (query.containsKey("game_id") && (game = find(games, "gameId", query.get("game_id"))) == null)
			return refuse(NOT_FOUND, "Unknown game");

		switch (request) {
		case "POST /user/login": {
			JSONObject user = find(users, "username", in.optString("username"));
			if (user == null || !user.getString("password").equals(in.optString("password")))
				return refuse(WRONG_LOGIN, "Wrong username or password");
			return session(user);
		}
		case "POST /user/register": {
			String username = in.optString("username");
			if (username.isEmpty() || in.optString("password").isEmpty())
				return refuse(BAD_REQUEST, "Username and password are required");
			if (find(users, "username", username) != null)
				return refuse(BAD_REQUEST, "Username is already taken");
			JSONObject user = new JSONObject(newUser.toString()).put("userId", "u" + nextId++).put("username", username)
					.put("password", in.getString("password")).put("email", in.optString("email"))
					.put("fullname", in.optString("fullname"));
			users.put(user);
			game.getJSONArray("players").put(user.getString("userId"));
			return session(user);
		}
		case "POST /user/login_torderio": {
			JSONObject user = find(users, "userId", tokens.get(in.optString("token")));
			return user == null ? refuse(UNKNOWN_TOKEN, "Invalid TordeRio access token") : session(user);
		}
		case "GET /user/info":
			return ok(player(me, me).put("useAlias", me.getString("useAlias")).put("defaultAlias", me.getString("defaultAlias")));
		case "POST /user/logout":
		case "POST /user/quick_logout":
			tokens.remove(token);
			return ok(new JSONObject());
		case "POST /user/update":
		case "POST /sdk/user/update": {
			JSONObject other = find(users, "username", in.optString("username"));
			if (other != null && other != me)
				return refuse(BAD_REQUEST, "Username is already taken");
			// Empty fields, such as a password left out, keep their value.
			for (String key : new String[] { "username", "password", "email", "fullname" })
				if (!in.optString(key).isEmpty())
					me.put(key, in.getString(key));
			return ok(player(me, me));
		}
		case "GET /game/info":
			return ok(obj("gameId", game.getString("gameId"), "name", game.getString("name"), "dev",
					obj("userId", game.getString("devUserId"))));
		case "GET /game/players": {
			List<JSONObject> players = new ArrayList<>();
			for (JSONObject user : list(users))
				if (contains(game.getJSONArray("players"), user.getString("userId")))
					players.add(player(user, me));
			players.sort((a, b) -> b.optInt("level") - a.optInt("level"));
			return page("players", players, query);
		}
		case "GET /game/clans": {
			List<JSONObject> gameClans = new ArrayList<>();
			for (JSONObject clan : list(clans))
				if (clan.getString("gameId").equals(game.getString("gameId")))
					gameClans.add(obj("clanId", clan.getString("clanId"), "name", clan.getString("name"), "image",
							clan.getString("image"), "level", clan.getInt("level"), "totalMember",
							clan.getJSONArray("members").length(), "memberStatus", isMember(me, clan) ? "joined" : "guest"));
			return page("clans", gameClans, query);
		}
		case "GET /game/photos": {
			List<JSONObject> gamePhotos = new ArrayList<>();
			for (JSONObject photo : list(photos))
				if (photo.getString("gameId").equals(game.getString("gameId")))
					gamePhotos.add(photo);
			return page("photos", gamePhotos, query);
		}
		case "GET /chat/topic":
			return topic(me, query.get("id"), query.get("type"));
		case "GET /chat/stickers":
			return ok(obj("packs", stickerPacks));
		case "POST /chat/upload": {
			byte[] image = Base64.getDecoder().decode(in.getString("image"));
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
			if (read == null)
				return refuse(BAD_REQUEST, "Not an image");
			String id = "att" + nextId++;
			String name = id + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
			uploads.put(name, image);
			return ok(obj("attachmentId", id, "url", getUrl() + "/files/" + name, "width", read.getWidth(), "height",
					read.getHeight()));
		}
		}

		Matcher matcher = TOPIC_PATH.matcher(path);
		if (!matcher.matches())
			return null;
		JSONObject topic = find(topics, "topicId", matcher.group(1));
		if (topic == null)
			return refuse(NOT_FOUND, "Unknown topic");
		if (!isMember(me, topic))
			return refuse(NOT_MEMBER, "Not a member of this topic");
		if (request.startsWith("GET") && matcher.group(2).equals("history")) {
			List<JSONObject> history = new ArrayList<>();
			for (JSONObject message : list(messages))
				if (message.getString("topicId").equals(topic.getString("topicId")))
					history.add(message(message));
			int limit = Integer.parseInt(query.getOrDefault("limit", "40"));
			return ok(obj("messages", new JSONArray(history.subList(Math.max(0, history.size() - limit), history.size()))));
		}
		if (request.startsWith("POST") && matcher.group(2).equals("messages")) {
			if (!in.optString("type").matches("text|image|sticky"))
				return refuse(BAD_REQUEST, "Unknown message type");
			// The sender may name the message, so that its local copy keeps the same id.
			JSONObject message = new JSONObject(in.toString()).put("messageId", in.optString("messageId", "m" + nextId++))
					.put("topicId", topic.getString("topicId")).put("from", me.getString("userId"))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			messages.put(message);
			return ok(message(message));
		}
		return null;
	}

	/**
	 * A new access token for the user, and the session reply of login, register and loginTordeRio.
	 */
	private JSONObject session(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		String userId = user.getString("userId");
		tokens.put(token, userId);
		return ok(obj("torderio", obj("access_token", token, "userId", userId, "fullname", user.getString("fullname"),
				"avatar", user.getString("avatar"), "expires_in", 86400, "subscription", obj("host",
						http.getAddress().getAddress().getHostAddress(), "port", getPort(), "encrypt", "none",
						"clientId", userId, "publicKey", ""))));
	}

	/**
	 * A player as seen by me (null when nobody is logged in).
	 */
	private JSONObject player(JSONObject user, JSONObject me) throws JSONException {
		String userId = user.getString("userId");
		int followers = 0;
		for (JSONObject other : list(users))
			if (contains(other.getJSONArray("follows"), userId))
				followers++;
		return obj("userId", userId, "aliasId", user.getString("aliasId"), "aliasNum", user.getString("aliasNum"),
				"fullname", user.getString("fullname"), "avatar", user.getString("avatar"), "level", user.getInt("level"),
				"vipLevel", user.getInt("vipLevel"), "followed", me != null && contains(me.getJSONArray("follows"), userId),
				"followedMe", me != null && contains(user.getJSONArray("follows"), me.getString("userId")),
				"totalFollower", followers);
	}

	/**
	 * Resolves the topic of a user, an alias, a clan or a topic id, making a user's or clan's topic
	 * the first time it is asked for.
	 */
	private JSONObject topic(JSONObject me, String id, String type) throws JSONException {
		JSONObject topic;
		if ("topic".equals(type)) {
			topic = find(topics, "topicId", id);
			if (topic == null)
				return refuse(NOT_FOUND, "Unknown topic");
			if (!isMember(me, topic))
				return refuse(NOT_MEMBER, "Not a member of this topic");
		} else if ("clan".equals(type)) {
			JSONObject clan = find(clans, "clanId", id);
			if (clan == null)
				return refuse(NOT_FOUND, "Unknown clan");
			if (!isMember(me, clan))
				return refuse(NOT_MEMBER, "You must join clan first");
			topic = find(topics, "clanId", id);
			if (topic == null)
				topics.put(topic = obj("topicId", "t" + nextId++, "type", "clan", "clanId", id));
		} else if ("user".equals(type) || "alias".equals(type)) {
			JSONObject other = find(users, type.equals("user") ? "userId" : "aliasId", id);
			if (other == null)
				return refuse(NOT_FOUND, "Unknown user");
			topic = null;
			for (JSONObject t : list(topics))
				if (t.has("members") && isMember(me, t) && isMember(other, t))
					topic = t;
			if (topic == null)
				topics.put(topic = obj("topicId", "t" + nextId++, "type", "user", "members",
						new JSONArray().put(me.getString("userId")).put(other.getString("userId"))));
		} else {
			return refuse(BAD_REQUEST, "Unknown topic type");
		}
		// A clan's topic shows the clan (name, image), a user's topic the other member (fullname, avatar).
		JSONObject shown = find(clans, "clanId", topic.optString("clanId"));
		if (shown == null) {
			JSONArray members = topic.getJSONArray("members");
			shown = find(users, "userId", members.getString(members.getString(0).equals(me.getString("userId")) ? 1 : 0));
		}
		return ok(obj("topicId", topic.getString("topicId"), "type", topic.getString("type"), "name",
				shown.optString("name", shown.optString("fullname")), "image", shown.optString("image", shown.optString("avatar"))));
	}

	/**
	 * Whether the user is a member of a clan, or of a topic (a clan's topic: of its clan).
	 */
	private boolean isMember(JSONObject user, JSONObject clanOrTopic) throws JSONException {
		JSONObject clan = clanOrTopic.has("members") ? clanOrTopic : find(clans, "clanId", clanOrTopic.getString("clanId"));
		return user != null && contains(clan.getJSONArray("members"), user.getString("userId"));
	}

	/**
	 * A stored message as the history shows it, with its sender.
	 */
	private JSONObject message(JSONObject message) throws JSONException {
		JSONObject from = find(users, "userId", message.getString("from"));
		return new JSONObject(message.toString()).put("from", obj("userId", from.getString("userId"), "aliasId",
				from.getString("aliasId"), "fullname", from.getString("fullname")));
	}

	/**
	 * The page that the cursor (an offset, "" for the first page) and limit (10 if not given) select.
	 */
	private JSONObject page(String key, List<JSONObject> items, Map<String, String> query) throws JSONException {
		String cursor = query.getOrDefault("cursor", "");
		int from = Math.min(cursor.isEmpty() ? 0 : Integer.parseInt(cursor), items.size());
		List<JSONObject> page = items.subList(from, Math.min(from + Integer.parseInt(query.getOrDefault("limit", "10")), items.size()));
		return ok(obj("total", items.size(), "count", page.size(), "cursor", String.valueOf(from + page.size()), key,
				new JSONArray(page)));
	}

	private JSONObject ok(JSONObject data) {
		return reply(true, 0, data, null);
	}

	private JSONObject refuse(int code, String error) {
		return reply(false, code, new JSONObject(), error);
	}

	private JSONObject reply(boolean status, int code, JSONObject data, String error) {
		Map<String, Object> reply = new HashMap<>();
		reply.put("status", status);
		reply.put(codeKey, code);
		reply.put("data", data);
		if (error != null) {
			reply.put("error", error);
			reply.put("message", error);
		}
		return new JSONObject(reply);
	}

	private static JSONObject obj(Object... keyValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2)
			object.put((String) keyValues[i], keyValues[i + 1]);
		return object;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (JSONObject object : list(array))
			if (object.optString(key).equals(value))
				return object;
		return null;
	}

	private static boolean contains(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			if (array.getString(i).equals(value))
				return true;
		return false;
	}
}
