package com.torderio.chat;

import static com.torderio.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torderio.TestGame;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.chat.model.DaoManager;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.ui.ClanListFragment;
import com.torderio.chat.ui.PlayerListFragment;
import com.torderio.chat.ui.RecentChatFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public TestGame game = new TestGame();

	private Fragment chat;

	/** Shows the page and returns its list once it has rows. */
	private ListView page(int position, Class<? extends Fragment> type) throws Exception {
		find(chat.getView(), ViewPager.class).setCurrentItem(position);
		for (Fragment fragment : chat.getChildFragmentManager().getFragments())
			if (type.isInstance(fragment)) {
				ListView list = find(fragment.getView(), ListView.class);
				waitFor(() -> list.getCount() > 0);
				return list;
			}
		throw new AssertionError(type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return (T) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps, and returns the "id type" of the conversation it opens. */
	private String open(Runnable tap) throws Exception {
		FragmentManager manager = chat.getFragmentManager();
		Fragment before = manager.findFragmentByTag("CONVERSATION");
		tap.run();
		waitFor(() -> manager.findFragmentByTag("CONVERSATION") != before);
		Bundle bundle = manager.findFragmentByTag("CONVERSATION").getArguments();
		return bundle.getString("id") + " " + bundle.getString("type");
	}

	@Test
	public void chatListsTheGameAndOpensConversations() throws Exception {
		game.logIn("alice", "alice-pass");
		TopicEntity topic = new TopicEntity();
		topic.setTopicId("t2");
		topic.setName("Bob");
		DaoManager.getInstance(game.app).getTopicEntityDao().insert(topic);
		chat = game.launch("CHAT").getSupportFragmentManager().findFragmentByTag("CHAT");
		ViewGroup tabs = find(chat.getView(), PagerSlidingTabStrip.class);
		assertEquals("Clans", ((TextView) tabs.getChildAt(2)).getText().toString());

		ListView recent = page(0, RecentChatFragment.class);
		assertEquals("g1", TordeRioPreferences.getInstance().getTordeRioGameId());
		// Opening the chat rebuilt the message cache from the server.
		waitFor(() -> DaoManager.getInstance(game.app).getMessageEntityDao().count() == 2);
		ListView players = page(1, PlayerListFragment.class);
		ListView clans = page(2, ClanListFragment.class);

		assertEquals("t2 topic", open(() -> recent.getAdapter().getView(0, null, recent).performClick()));
		assertEquals("u1 user", open(() -> players.performItemClick(null, 0, 0)));
		assertEquals("c1 clan", open(() -> clans.performItemClick(null, 0, 0)));
		clans.performItemClick(null, 1, 1);
		assertEquals("You must join clan first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
