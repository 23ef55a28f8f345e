/*
 * Drives NetworkOperator against the test server held by the TestGame rule, logged in with a test
 * account before each test. TestGame.reply hands each call a listener pair and yields the reply as
 * a JSONObject, whose status, data or error fields the assertions read. One test covers player
 * paging, clan lists and topic lookup. The other covers history sync through ConversationManager,
 * image upload, sending, the raw httpRequest, sticker packs and cancelling pending requests by
 * tag.
 */
package com.torderio.chat.network;

import static com.torderio.TestGame.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.torderio.TestGame;
import com.torderio.chat.dao.ConversationManager;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.TopicEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkOperatorTest {
	@Rule
	public TestGame game = new TestGame();
	private NetworkOperator operator;
	private String token;

	@Before
	public void setUp() throws Exception {
		// The access token is kept for the raw history URL built in the second test.
		token = game.logIn("bob", "bob-pass");
		// initialize needs a running FragmentActivity, which Robolectric builds and sets up here.
		operator = NetworkOperator.getInstance().initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
	}

	/**
	 * Returns "id type name" on success or the server's error text otherwise, so one comparison
	 * covers both outcomes; "T" is the request tag, the same argument later passed to
	 * cancelRequests.
	 */
	private String topic(String id, String type) throws Exception {
		JSONObject reply = reply((l, e) -> operator.getTopic("T", id, type, l, e));
		JSONObject topic = reply.getJSONObject("data");
		return reply.getBoolean("status") ? topic.getString("topicId") + " " + topic.getString("type") + " " + topic.getString("name")
				: reply.getString("error");
	}

	@Test
	public void listsAndTopicsFollowTheStoredRelations() throws Exception {
		JSONObject page = reply((l, e) -> operator.getGamePlayers("T", "g1", "", l, e)).getJSONObject("data");
		// The first page, with an empty cursor, holds 10 players and returns cursor "10"; asking
		// from "10" gives the remaining 2.
		assertEquals("10 10", page.getInt("count") + " " + page.getString("cursor"));
		assertEquals(2, reply((l, e) -> operator.getGamePlayers("T", "g1", "10", l, e)).getJSONObject("data").getInt("count"));
		assertEquals("Unknown game", reply((l, e) -> operator.getClanList("T", "g9", "", l, e)).getString("error"));
		JSONArray clans = reply((l, e) -> operator.getClanList("T", "g1", "", l, e)).getJSONObject("data").getJSONArray("clans");
		// The first clan is one the user has joined and the second one they have not.
		assertEquals("joined guest", clans.getJSONObject(0).getString("memberStatus") + " " + clans.getJSONObject(1).getString("memberStatus"));

		// A joined clan, its topic id, an alias and a user id each resolve to a topic, while an
		// unjoined clan gives an error instead.
		assertEquals("t1 clan Dragon Riders", topic("c1", "clan"));
		assertEquals("You must join clan first", topic("c2", "clan"));
		assertEquals("t1 clan Dragon Riders", topic("t1", "topic"));
		assertEquals("t2 user Alice Nguyen", topic("a2", "alias"));
		assertEquals("t2 user Alice Nguyen", topic("u2", "user"));
		String dev = topic("u1", "user");
		assertTrue(dev.endsWith(" user Torde Dev"));
		// Asking for the same user twice gives the same topic, and a different user gives a
		// different one.
		assertEquals(dev, topic("u1", "user"));
		assertNotEquals(dev, topic("u4", "user"));
	}

	@Test
	public void messagesUploadsAndStickers() throws Exception {
		// ConversationManager's history request, through httpRequest, to the server of the manifest
		ConversationManager manager = ConversationManager.getInstance(game.app);
		TopicEntity topic = new TopicEntity();
		topic.setTopicId("t1");
		manager.addTopicToDB(topic);
		// syncMessages returns before the history arrives, so the test polls the cache until four
		// messages are present.
		manager.syncMessages();
		TestGame.waitFor(() -> manager.getCachedChatHistory("t1", 0).size() == 4);
		TextMessage cached = (TextMessage) manager.getCachedChatHistory("t1", 0).get(1);
		assertEquals("Alice Nguyen d81e3d", cached.getFromUserName() + " " + cached.getTextColor());

		// A blank 30 by 20 PNG; the upload reply must echo these dimensions.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		JSONObject upload = reply((l, e) -> operator.uploadImage("T", png.toByteArray(), l, e)).getJSONObject("data");
		assertEquals("30 20", upload.getInt("width") + " " + upload.getInt("height"));
		assertTrue(upload.getString("url").startsWith(game.server.getUrl() + "/files/"));
		// The upload reply becomes the image message body once a type is added.
		upload.put("type", "image");
		JSONObject sent = reply((l, e) -> operator.sendMessage("T", "t1", upload, l, e)).getJSONObject("data");
		assertEquals("u3 " + upload.getString("url"), sent.getJSONObject("from").getString("userId") + " " + sent.getString("url"));
		JSONObject text = new JSONObject("{\"type\":\"text\",\"text\":\"Hi\",\"textColor\":\"0000cc\",\"messageId\":\"local-1\"}");
		// The client's own messageId comes back unchanged in the reply.
		assertEquals("local-1", reply((l, e) -> operator.sendMessage("T", "t1", text, l, e)).getJSONObject("data").getString("messageId"));
		JSONObject voice = new JSONObject("{\"type\":\"voice\"}");
		assertEquals("Unknown message type", reply((l, e) -> operator.sendMessage("T", "t1", voice, l, e)).getString("error"));
		String history = game.server.getUrl() + "/chat/t1/history?access_token=" + token + "&limit=40";
		JSONArray messages = new JSONObject(NetworkOperator.httpRequest(history)).getJSONObject("data").getJSONArray("messages");
		// Four synced messages plus the image and the text make six, with the text last.
		assertEquals("6 Hi", messages.length() + " " + messages.getJSONObject(5).getString("text"));
		// A bad token yields an error reply rather than an exception.
		assertEquals("Invalid access token", new JSONObject(NetworkOperator.httpRequest(history.replace(token, "x"))).getString("error"));

		JSONArray packs = reply((l, e) -> operator.getStickerPacks("T", l, e)).getJSONObject("data").getJSONArray("packs");
		assertEquals("2 3", packs.length() + " " + packs.getJSONObject(1).getJSONArray("stickers").length());

		AtomicReference<Object> cancelled = new AtomicReference<>();
		// Both listeners store into the reference, so a null after the 300 ms wait shows that
		// neither ran once the tag was cancelled.
		operator.getStickerPacks("gone", cancelled::set, cancelled::set);
		operator.cancelRequests("gone");
		long end = System.currentTimeMillis() + 300;
		TestGame.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(cancelled.get());
	}
}
