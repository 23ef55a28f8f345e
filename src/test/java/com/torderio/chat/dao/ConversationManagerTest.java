/*
 * Exercises the chat store behind ConversationManager on a Robolectric runtime. Each test takes
 * the singleton bound to the rule's application, with topic t1 already stored. It then writes
 * messages, topics, user lists or stickers through the manager and reads them back through its
 * query methods. The helpers build minimal entities, so each assertion rests only on the ids,
 * statuses and topic ids a test sets.
 */
package com.torderio.chat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torderio.TestGame;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.Sticker;
import com.torderio.chat.model.StickerPack;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.model.UserEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationManagerTest {
	@Rule
	public TestGame game = new TestGame();
	private ConversationManager manager;

	@Before
	public void setUp() {
		// getInstance hands back a shared manager, so t1 is stored again before every test;
		// messages for a topic the manager does not know are dropped, so every add to t1 depends
		// on this step.
		manager = ConversationManager.getInstance(game.app);
		manager.addTopicToDB(topic("First"));
	}

	private static TopicEntity topic(String name) {
		TopicEntity topic = new TopicEntity();
		// Every topic built here starts with id t1; a test that needs another topic overwrites the
		// id afterwards.
		topic.setTopicId("t1");
		topic.setName(name);
		return topic;
	}

	private void add(String id, int status, String topicId) {
		TextMessage message = new TextMessage();
		// Only type and id are set; status and topic go to addMessageToDB as separate arguments.
		message.setType("text");
		message.setMessageId(id);
		manager.addMessageToDB(message, status, topicId);
	}

	/**
	 * Joins ids with single spaces in list order, so one string comparison checks both content and
	 * order; an empty list gives "".
	 */
	private static String ids(List<Message> messages) {
		StringBuilder ids = new StringBuilder();
		for (Message message : messages)
			ids.append(message.getMessageId()).append(' ');
		return ids.toString().trim();
	}

	@Test
	public void repeatsAndUnknownTopicsAreNotStored() {
		add("m1", 1, "t1");
		// The repeat of m1 carries status 0, so the later read of status 1 shows that a duplicate
		// id does not replace the stored row.
		add("m1", 0, "t1");
		// t9 was never stored as a topic, which is why the table count below stays at 1.
		add("m2", 0, "t9");
		// the first copy stays, and a text without colour reads black
		TextMessage cached = (TextMessage) manager.getCachedChatHistory("t1", 0).get(0);
		assertEquals("m1 1 000000", cached.getMessageId() + " " + cached.getStatus() + " " + cached.getTextColor());
		assertEquals(1, manager.getMessageEntityDao().count());
		// An unknown topic gives an empty string, not null.
		assertEquals("", manager.getAfterMessageId("t9"));
		assertTrue(manager.getCachedChatHistory("t9", 0).isEmpty());
		assertTrue(manager.getTopicUserList("t9").isEmpty());
		// a known topic keeps what was stored first
		assertEquals("First", manager.addTopicToDB(topic("Second")).getName());
	}

	@Test
	public void gameTopicsKeepTheGameNameAndUsersLeaveOneTopic() {
		TopicEntity gameTopic = topic("Raid chat");
		gameTopic.setTopicId("t2");
		gameTopic.setGameId("g1");
		gameTopic.setGameName("Torde Quest");
		manager.addTopicToDB(gameTopic);
		assertEquals("Torde Quest", manager.getTopicById("t2").getName());
		manager.saveTopicUserList("t1", Arrays.asList(new UserEntity(null, "u1", 0)));
		// The same user joins both topics, so removing it from t2 must leave t1's list alone,
		// giving the sizes 1 and 0.
		manager.saveTopicUserList("t2", Arrays.asList(new UserEntity(null, "u1", 0)));
		manager.removeUser(new UserEntity(null, "u1", 0), "t2");
		assertEquals("1 0", manager.getTopicUserList("t1").size() + " " + manager.getTopicUserList("t2").size());
	}

	@Test
	public void cachedHistoryPagesBackFromTheNewest() {
		// Twenty-three messages against a page of twenty: offset 0 returns the newest twenty, m4
		// to m23 oldest first, and offset 20 returns the remaining m1 to m3.
		for (int i = 1; i <= 23; i++)
			add("m" + i, 0, "t1");
		String page = ids(manager.getCachedChatHistory("t1", 0));
		assertTrue(page, page.startsWith("m4 m5 m6 ") && page.endsWith(" m22 m23") && page.split(" ").length == 20);
		assertEquals("m1 m2 m3", ids(manager.getCachedChatHistory("t1", 20)));
	}

	@Test
	public void stickersGoWithTheirPack() {
		manager.saveStickerPacks(Arrays.asList(new StickerPack(null, "sp1", "A", "i1"), new StickerPack(null, "sp2", "B", "i2")));
		manager.saveStickers(Arrays.asList(new Sticker(null, "s1", 0, "u1"), new Sticker(null, "s2", 0, "u2")), "sp1");
		manager.saveStickers(Arrays.asList(new Sticker(null, "s3", 0, "u3")), "sp2");
		// s9 goes straight into the sticker DAO without saveStickers, and the expected string
		// shows that getAllStickers leaves it out of every pack.
		DaoManager.getInstance(game.app).getStickerDao().insert(new Sticker(null, "s9", 99, "u9"));
		StringBuilder packs = new StringBuilder();
		for (StickerPack pack : manager.getAllStickers()) {
			packs.append(pack.getStickerPackId()).append(':');
			for (Sticker sticker : pack.getStickers())
				packs.append(' ').append(sticker.getStickerId());
			packs.append(' ');
		}
		// Packs come back in save order, each followed by its own stickers.
		assertEquals("sp1: s1 s2 sp2: s3", packs.toString().trim());
	}
}
