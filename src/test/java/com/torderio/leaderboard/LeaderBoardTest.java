/*
 * Exercises the leaderboard dialog under Robolectric, with the TestGame rule providing the login,
 * the launch and the recorded events. The helpers find the root view of the dialog shown under a
 * tag and collect its visible texts, so each test can wait until both lists have loaded. One test
 * clicks rows of the players and clans lists and checks the events raised and the URIs of the
 * activities they start. The other records the path of every queued Volley request and counts how
 * many pages each list asks for while it is scrolled.
 */
package com.torderio.leaderboard;

import static com.torderio.TestGame.views;
import static com.torderio.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torderio.TestGame;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {
	@Rule
	public TestGame game = new TestGame();

	/** The root of the dialog shown under the tag. */
	public static View dialog(FragmentActivity activity, String tag) {
		// The fragment under the tag must be a DialogFragment whose dialog is already showing; if
		// no fragment has the tag, findFragmentByTag gives null and this chain throws.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** The texts shown under root. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		// Only views for which isShown holds are kept, so text in hidden or gone views never
		// counts; the order is the order in which views yields them.
		for (TextView view : views(root, TextView.class))
			if (view.isShown())
				texts.add(view.getText().toString());
		return texts;
	}

	/** Makes Util.checkAppInstalled see the TordeRio app. */
	public static void installTordeRioApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.appota.torderio";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void playersAndClansPagesOpenTheirRows() throws Exception {
		game.logIn("alice", "alice-pass");
		FragmentActivity activity = game.launch("LEADERBOARD");
		View root = dialog(activity, "LEADERBOARD");
		// Waits for the totals, not just the rows, because both lists fill in asynchronously after
		// the dialog opens.
		waitFor(() -> texts(root).contains("12 players") && texts(root).contains("4 clans"));
		assertTrue(texts(root).containsAll(Arrays.asList("Players", "Clans", "Invite friends", "Torde Dev", "Me", "Dragon Riders",
				"Vip 8 - 3 members")));
		List<ListView> lists = views(root, ListView.class);
		// Relies on the players list being the first ListView under the root and the clans list
		// the second.
		ListView players = lists.get(0), clans = lists.get(1);

		// Row 0 is clicked through its own view rather than as a list item, and that click must be
		// the first event the game records.
		players.getAdapter().getView(0, null, players).performClick();
		assertTrue(game.events.get(0) instanceof TordeRioEvent.InviteUserPlayGame);
		// Position 1 is the row of the player named in the URI below; with no app installed, the
		// click opens the web address instead.
		players.performItemClick(null, 1, 1);
		assertEquals(Util.TORDERIO_WEB, shadowOf(activity).getNextStartedActivity().getDataString());
		installTordeRioApp();
		players.performItemClick(null, 1, 1);
		// The deep link carries the player's id, the URL-encoded name (a space becomes %20), the
		// test api key as access token and the logged-in user's id as meId.
		assertEquals("torderio://user?userId=u1&displayName=Torde%20Dev&accessToken=test-api-key&meId=u2",
				shadowOf(activity).getNextStartedActivity().getDataString());
		clans.performItemClick(null, 0, 0);
		assertEquals("torderio://clan?clanId=c1&clanName=Dragon%20Riders&apiKey=test-api-key",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The first ImageView under the root closes the screen: the activity finishes and
		// FinishTordeRioActivity becomes the second recorded event.
		views(root, ImageView.class).get(0).performClick();
		waitFor(activity::isFinishing);
		assertTrue(game.events.get(1) instanceof TordeRioEvent.FinishTordeRioActivity);
	}

	@Test
	public void pagingStopsAtAShortPage() throws Exception {
		List<String> paths = new ArrayList<>();
		TordeRioWS.getInstance().initialize(game.app);
		// The listener is attached before the launch, so the requests for the first pages are
		// counted too.
		TordeRioVolley.getRequestQueue().addRequestEventListener((request, event) -> {
			// Only REQUEST_QUEUED is counted, so each request counts once whatever later events it
			// goes through. The path drops the query, so pages asked for with different cursors
			// share one path.
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
				paths.add(Uri.parse(request.getUrl()).getPath());
		});
		View root = dialog(game.launch("LEADERBOARD"), "LEADERBOARD");
		waitFor(() -> texts(root).containsAll(Arrays.asList("12 players", "4 clans")));
		ListView players = views(root, ListView.class).get(0), clans = views(root, ListView.class).get(1);
		// Scrolling toward the end of the first loaded page makes the list ask for the next one;
		// the count reaching 13 shows that it arrived.
		players.setSelection(10);
		waitFor(() -> players.getCount() == 13);
		players.setSelection(12);
		clans.setSelection(3);
		// Lets both lists finish laying out after the selections, giving each the chance to ask
		// for more pages before the requests are counted.
		waitFor(() -> !players.isLayoutRequested() && !clans.isLayoutRequested());
		// The 12 players take two requests, and the second, shorter page ends their paging. The 4
		// clans fit in one request, so scrolling to the last clan asks for nothing more.
		assertEquals(Arrays.asList(2, 1), Arrays.asList(Collections.frequency(paths, "/game/players"), Collections.frequency(paths, "/game/clans")));
	}
}
