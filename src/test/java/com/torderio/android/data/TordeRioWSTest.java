/*
 * Exercises the TordeRioWS client against the server that the TestGame rule starts, with seed
 * accounts, a seed game and paged lists. Each request goes through TestGame.reply, which idles the
 * main looper until either listener fires and fails the test on a VolleyError. A refusal therefore
 * reaches these tests as an ordinary JSON reply with status false, and assertRefused checks its
 * shape. Signing in through game.logIn stores the session in the SDK's preferences. Calls that
 * take no token then run as that user, so the order of logIn, logout and later calls within a test
 * matters.
 */
package com.torderio.android.data;

import static com.torderio.TestGame.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torderio.TestGame;
import com.torderio.android.utility.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TordeRioWSTest {
	@Rule
	public TestGame game = new TestGame();
	private TordeRioWS ws;

	@Before
	public void setUp() {
		// JUnit runs the rule's before() around @Before methods, so the singletons are already
		// reset and game.app is set when the client is bound here.
		ws = TordeRioWS.getInstance().initialize(game.app);
	}

	/**
	 * The refusal contract: status false, a nonzero errorCode, and the same text in both error and
	 * message. optBoolean and optInt give false and 0 for absent keys, so a reply that lacks
	 * errorCode fails the nonzero check.
	 */
	static void assertRefused(String error, JSONObject reply) {
		assertFalse(reply.optBoolean("status"));
		assertNotEquals(0, reply.optInt("errorCode"));
		assertEquals(error, reply.optString("error"));
		assertEquals(error, reply.optString("message"));
	}

	/**
	 * Account fields sit under data.torderio, the same path TestGame.logIn reads when it stores a
	 * session.
	 */
	private static JSONObject session(JSONObject reply) throws Exception {
		return reply.getJSONObject("data").getJSONObject("torderio");
	}

	@Test
	public void accountsSignInAndTokensEnd() throws Exception {
		// An existing username with another user's password is refused with the same text as an
		// unknown user.
		assertRefused("Wrong username or password", reply((l, e) -> ws.login("T", "alice", "bob-pass", l, e)));
		assertRefused("Username is already taken", reply((l, e) -> ws.register("T", "bob", "x", "x@example.com", "X", l, e)));
		// Registration answers with a full session, as login does, and its subscription port is
		// the test server's own port.
		JSONObject zoe = session(reply((l, e) -> ws.register("T", "zoe", "zoe-pass", "zoe@example.com", "Zoe", l, e)));
		assertEquals("Zoe", zoe.getString("fullname"));
		assertEquals(game.server.getPort(), zoe.getJSONObject("subscription").getInt("port"));
		assertEquals("Zoe", session(reply((l, e) -> ws.login("T", "zoe", "zoe-pass", l, e))).getString("fullname"));
		// Exchanging an issued token returns the same user under a different token, while a token
		// that was never issued is refused.
		JSONObject again = session(reply((l, e) -> ws.loginTordeRio("T", zoe.getString("access_token"), l, e)));
		assertEquals(zoe.getString("userId"), again.getString("userId"));
		assertNotEquals(zoe.getString("access_token"), again.getString("access_token"));
		assertRefused("Invalid TordeRio access token", reply((l, e) -> ws.loginTordeRio("T", "not-issued", l, e)));

		// After logIn, getUserInfo sends the stored token. After logout the same call is refused,
		// so logout ends the token on the server and not only locally.
		game.logIn("alice", "alice-pass");
		JSONObject info = reply((l, e) -> ws.getUserInfo("T", l, e)).getJSONObject("data");
		assertEquals("u2 Alice Nguyen 1 a2 3 4", info.getString("userId") + " " + info.getString("fullname") + " "
				+ info.getString("useAlias") + " " + info.getString("defaultAlias") + " " + info.getInt("vipLevel") + " "
				+ info.getInt("totalFollower"));
		assertTrue(reply((l, e) -> ws.logout("T", 0, l, e)).getBoolean("status"));
		assertRefused("Invalid access token", reply((l, e) -> ws.getUserInfo("T", l, e)));

		// quickLogout also ends the token: a call made after it with the stored token is refused.
		game.logIn("bob", "bob-pass");
		assertTrue(reply((l, e) -> ws.quickLogout("T", 0, l, e)).getBoolean("status"));
		assertRefused("Invalid access token", reply((l, e) -> ws.getGameInfo("T", l, e)));
	}

	@Test
	public void updateInfoChangesTheAccount() throws Exception {
		String token = game.logIn("alice", "alice-pass");
		String taken = "{\"username\":\"bob\",\"password\":\"\",\"email\":\"a@example.com\",\"fullname\":\"A\"}";
		// Renaming to a username someone else holds is refused before anything changes; the next
		// update then renames the account and changes its password.
		assertRefused("Username is already taken", reply((l, e) -> ws.updateInfo("T", taken, l, e)));
		String update = "{\"username\":\"alicia\",\"password\":\"new-pass\",\"email\":\"a@example.com\",\"fullname\":\"Alicia\"}";
		assertTrue(reply((l, e) -> ws.updateInfo("T", update, l, e)).getBoolean("status"));
		assertEquals("Alicia", session(reply((l, e) -> ws.login("T", "alicia", "new-pass", l, e))).getString("fullname"));

		// the game SDK's path: its own token, and error_code; an empty password stays
		String sdk = "{\"username\":\"alicia\",\"password\":\"\",\"email\":\"b@example.com\",\"fullname\":\"Ali\"}";
		// The game SDK's path takes the token as an argument and reports error_code instead of
		// errorCode. Its empty password leaves the password as it was, so the new password still
		// signs in, and the changed full name shows.
		JSONObject reply = reply((l, e) -> ws.updateUserInfoGameSDK(token, sdk, l, e));
		assertTrue(reply.getBoolean("status") && reply.getInt("error_code") == 0 && !reply.has("errorCode"));
		assertEquals("Ali", session(reply((l, e) -> ws.login("T", "alicia", "new-pass", l, e))).getString("fullname"));
		// An unissued token is refused on this path with a nonzero error_code.
		reply = reply((l, e) -> ws.updateUserInfoGameSDK("not-issued", sdk, l, e));
		assertFalse(reply.getBoolean("status"));
		assertEquals("Invalid access token", reply.getString("message"));
		assertNotEquals(0, reply.getInt("error_code"));
	}

	@Test
	public void gameListsPageByCursorAndFollowTheViewer() throws Exception {
		// Game info needs no signed-in user, because the manifest's api key alone names the game.
		JSONObject info = reply((l, e) -> ws.getGameInfo("T", l, e)).getJSONObject("data");
		assertEquals("g1 Torde Quest u1", info.getString("gameId") + " " + info.getString("name") + " "
				+ info.getJSONObject("dev").getString("userId"));

		game.logIn("alice", "alice-pass");
		// With 12 players and a page size of 10 and an empty cursor, the first page holds 10
		// players and its cursor "10" is the offset of the next page. Asking from "10" returns the
		// remaining 12 − 10 = 2 players.
		JSONObject page = reply((l, e) -> ws.getGamePlayers("T", 10, "", l, e)).getJSONObject("data");
		assertEquals("12 10 10", page.getInt("total") + " " + page.getInt("count") + " " + page.getString("cursor"));
		JSONArray players = page.getJSONArray("players");
		// by level: u1 (30) first, followed by alice; bob (u3) 4th, and he follows her back
		assertEquals("u1 true false 3", player(players, 0));
		assertEquals("u3 true true 2", player(players, 3));
		page = reply((l, e) -> ws.getGamePlayers("T", 10, "10", l, e)).getJSONObject("data");
		assertEquals(2, page.getInt("count"));
		assertEquals("u11 false false 0", player(page.getJSONArray("players"), 1));

		// Clans page the same way: 4 clans in pages of 3 give cursor "3", then 4 − 3 = 1 clan.
		// memberStatus is relative to the signed-in viewer, joined for the first clan and guest
		// for the second.
		page = reply((l, e) -> ws.getGameClans("T", 3, "", l, e)).getJSONObject("data");
		JSONArray clans = page.getJSONArray("clans");
		assertEquals("4 3 3", page.getInt("total") + " " + page.getInt("count") + " " + page.getString("cursor"));
		assertEquals("c1 joined 3 8", clans.getJSONObject(0).getString("clanId") + " " + clans.getJSONObject(0).getString("memberStatus")
				+ " " + clans.getJSONObject(0).getInt("totalMember") + " " + clans.getJSONObject(0).getInt("level"));
		assertEquals("guest", clans.getJSONObject(1).getString("memberStatus"));
		assertEquals(1, reply((l, e) -> ws.getGameClans("T", 3, "3", l, e)).getJSONObject("data").getInt("count"));

		// A null cursor asks for the first page, as an empty one does. Photo URLs point at the
		// test server's /files/ path.
		page = reply((l, e) -> ws.getPhoto("T", 20, null, l, e)).getJSONObject("data");
		assertEquals("20 20", page.getInt("count") + " " + page.getString("cursor"));
		assertTrue(page.getJSONArray("photos").getJSONObject(0).getString("url").startsWith(game.server.getUrl() + "/files/"));
		assertEquals(2, reply((l, e) -> ws.getPhoto("T", 20, "20", l, e)).getJSONObject("data").getInt("count"));

		// The api key is changed in the manifest meta-data after the client was bound, and the
		// next request already carries it and is refused.
		game.setMetaData(Util.META_API_KEY, "unknown-key");
		assertRefused("Unknown api key", reply((l, e) -> ws.getGameInfo("T", l, e)));
	}

	/**
	 * Formats a player as "userId followed followedMe totalFollower", e.g. "u3 true true 2", so
	 * one assertEquals checks four fields.
	 */
	private static String player(JSONArray players, int index) throws Exception {
		JSONObject player = players.getJSONObject(index);
		return player.getString("userId") + " " + player.getBoolean("followed") + " " + player.getBoolean("followedMe") + " "
				+ player.getInt("totalFollower");
	}
}
