/*
 * Drives the chat screen that TordeRioActivity shows for the "CHAT" dialog type. Its ViewPager
 * holds the Recent, Players and Clans pages at positions 0, 1 and 2. Rows are opened by clicks or
 * by posting TopicClickEvent. open() detects the conversation that results by watching the
 * fragment tagged "CONVERSATION" for a new instance and reading its "id" and "type" arguments. The
 * tests also check the local greenDAO cache behind the lists, a failed players request that is
 * retried, and the last messages shown after the chat is closed and launched again.
 */
package com.torderio.chat;

import static com.torderio.TestGame.views;
import static com.torderio.TestGame.waitFor;
import static com.torderio.leaderboard.LeaderBoardTest.installTordeRioApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torderio.TestGame;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.model.TopicEntityDao;
import com.torderio.chat.network.NetworkOperator;
import com.torderio.chat.ui.ClanListFragment;
import com.torderio.chat.ui.PlayerListFragment;
import com.torderio.chat.ui.RecentChatFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public TestGame game = new TestGame();

	private Fragment chat;

	/** Shows the page and returns its list once it has rows. */
	private ListView page(int position, Class<? extends Fragment> type) throws Exception {
		// The page is selected before list() searches the chat fragment's children, because list()
		// throws an AssertionError naming the type when no child fragment of that class exists.
		views(chat.getView(), ViewPager.class).get(0).setCurrentItem(position);
		ListView list = list(type);
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * Returns the first ListView under the first child fragment of the given class.
	 */
	private ListView list(Class<? extends Fragment> type) {
		for (Fragment fragment : chat.getChildFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return views(fragment.getView(), ListView.class).get(0);
		throw new AssertionError(type);
	}

	/** Taps, and returns the "id type" of the conversation it opens. */
	private String open(Runnable tap) throws Exception {
		FragmentManager manager = chat.getFragmentManager();
		// A conversation may already sit under the tag, so the wait is for a different instance
		// and not merely a present one.
		Fragment before = manager.findFragmentByTag("CONVERSATION");
		tap.run();
		waitFor(() -> manager.findFragmentByTag("CONVERSATION") != before);
		Bundle bundle = manager.findFragmentByTag("CONVERSATION").getArguments();
		return bundle.getString("id") + " " + bundle.getString("type");
	}

	@Test
	public void chatListsTheGameAndOpensConversations() throws Exception {
		game.logIn("alice", "alice-pass");
		// A topic inserted into the cache before launch becomes the Recent page's first row, which
		// opens as "t2 topic".
		TopicEntity topic = new TopicEntity();
		topic.setTopicId("t2");
		topic.setName("Bob");
		DaoManager.getInstance(game.app).getTopicEntityDao().insert(topic);
		chat = game.launch("CHAT").getSupportFragmentManager().findFragmentByTag("CHAT");
		ViewGroup tabs = views(chat.getView(), PagerSlidingTabStrip.class).get(0);
		assertEquals("Clans", ((TextView) tabs.getChildAt(2)).getText().toString());

		ListView recent = page(0, RecentChatFragment.class);
		// Opening the chat fetched the game's info and stored its id, the same "g1" that
		// TordeRioWSTest reads from the server.
		assertEquals("g1", TordeRioPreferences.getInstance().getTordeRioGameId());
		// Opening the chat rebuilt the message cache from the server.
		waitFor(() -> DaoManager.getInstance(game.app).getMessageEntityDao().count() == 2);
		ListView players = page(1, PlayerListFragment.class);
		ListView clans = page(2, ClanListFragment.class);

		// The Recent row is clicked through the view its adapter builds, while the players and
		// clans lists are clicked with performItemClick.
		assertEquals("t2 topic", open(() -> recent.getAdapter().getView(0, null, recent).performClick()));
		assertEquals("u1 user", open(() -> players.performItemClick(null, 0, 0)));
		assertEquals("c1 clan", open(() -> clans.performItemClick(null, 0, 0)));
		// The second clan is one the viewer has not joined, so a dialog appears and no
		// conversation opens.
		clans.performItemClick(null, 1, 1);
		assertEquals("You must join clan first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		installTordeRioApp();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("torderio://clan?clanId=c2&clanName=Night%20Owls&apiKey=test-api-key",
				shadowOf(chat.getActivity()).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPlayersPageThatFailedAsksAgain() throws Exception {
		game.logIn("alice", "alice-pass");
		chat = game.launch("CHAT").getSupportFragmentManager().findFragmentByTag("CHAT");
		ViewPager pager = views(chat.getView(), ViewPager.class).get(0);
		// The server is stopped after launch but before the players page is selected, so that
		// page's first request fails. The listener records the path of each finished request.
		game.server.stop();
		List<String> paths = new ArrayList<>();
		TordeRioVolley.getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
				paths.add(Uri.parse(request.getUrl()).getPath());
		});
		pager.setCurrentItem(1);
		// the spinner gives way to the list, and the page asks again when it is selected again
		waitFor(() -> list(PlayerListFragment.class).getVisibility() == View.VISIBLE);
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		waitFor(() -> Collections.frequency(paths, "/game/players") == 2);
	}

	/** The texts of the Recent page's row, e.g. "Bob Tran | On my way | 19:30". */
	private static String row(ListView recent, int position) {
		// Row texts are joined by " | ", and empty TextViews keep their place. For example, a
		// topic with no message gives "Erin Vo |  | ".
		StringBuilder texts = new StringBuilder();
		for (TextView text : views(recent.getAdapter().getView(position, null, recent), TextView.class))
			texts.append(texts.length() > 0 ? " | " : "").append(text.getText());
		return texts.toString();
	}

	@Test
	public void reopenedChatShowsEachTopicsLastMessageNewestFirst() throws Exception {
		game.logIn("carol", "carol-pass");
		FragmentActivity activity = game.launch("CHAT");
		chat = activity.getSupportFragmentManager().findFragmentByTag("CHAT");
		// Three conversations are opened by events, so their topics are cached before a message is
		// sent.
		open(() -> EventBus.getDefault().post(new Event.TopicClickEvent("c1", "clan")));
		open(() -> EventBus.getDefault().post(new Event.TopicClickEvent("u6", "user")));
		open(() -> EventBus.getDefault().post(new Event.TopicClickEvent("u3", "user")));
		TopicEntityDao topics = DaoManager.getInstance(game.app).getTopicEntityDao();
		// The user topic's entity is cached under its display name once its conversation opens.
		// The wait then checks that the sent text became that entity's last message.
		waitFor(() -> topics.queryBuilder().where(TopicEntityDao.Properties.Name.eq("Bob Tran")).count() == 1);
		TopicEntity bob = topics.queryBuilder().where(TopicEntityDao.Properties.Name.eq("Bob Tran")).unique();
		View conversation = chat.getFragmentManager().findFragmentByTag("CONVERSATION").getView();
		EditText input = views(conversation, EditText.class).get(0);
		input.setText("Raid at nine?");
		((ViewGroup) input.getParent()).getChildAt(4).performClick();
		waitFor(() -> "Raid at nine?".equals(bob.getLastMessage()));

		// Bob answers while the chat is closed.
		game.controller.pause().stop().destroy();
		// After the teardown the activity is no longer an EventBus subscriber. The reply sent next
		// cannot reach it, so the relaunched Recent page must learn it from the server.
		assertFalse(EventBus.getDefault().isRegistered(game.controller.get()));
		// Switching the stored session makes sendMessage go out under the other user's token, into
		// the same topic id. The next logIn switches back.
		game.logIn("bob", "bob-pass");
		TestGame.reply((l, e) -> NetworkOperator.getInstance().sendMessage("ChatTest", bob.getTopicId(),
				TordeRioWS.body("type", "text", "text", "On my way"), l, e));
		game.logIn("carol", "carol-pass");

		chat = game.launch("CHAT").getSupportFragmentManager().findFragmentByTag("CHAT");
		ListView recent = page(0, RecentChatFragment.class);
		// Rows are newest first: the reply just sent shows a time, the clan's older sticker
		// message shows a date, and the topic without messages shows empty parts.
		waitFor(() -> row(recent, 0).matches("Bob Tran \\| On my way \\| \\d\\d:\\d\\d"));
		assertTrue(row(recent, 1), row(recent, 1).matches("Dragon Riders \\| Carol Le sent a sticker \\| \\d\\d/\\d\\d/2023"));
		assertEquals("Erin Vo |  | ", row(recent, 2));
	}
}
