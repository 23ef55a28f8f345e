/*
 * Tests the home dialog. It shows the signed-in user's name and levels, and each of six grid items
 * acts. Taps are read back through the next started activity's link, which differs once
 * installTordeRioApp has run. Other outcomes are read from toasts, dialogs, fragments, events,
 * preferences and stored files. A failing API key shows the error toast of each data-driven item.
 */
package com.torderio.home;

import static com.torderio.TestGame.views;
import static com.torderio.TestGame.waitFor;
import static com.torderio.leaderboard.LeaderBoardTest.dialog;
import static com.torderio.leaderboard.LeaderBoardTest.installTordeRioApp;
import static com.torderio.leaderboard.LeaderBoardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.appota.facebook.Session;
import com.torderio.TestGame;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.TordeRioPreferences;
import com.torderio.android.utility.Util;
import com.torderio.android.view.CircularNetworkImageView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public TestGame game = new TestGame();

	private FragmentActivity activity;
	private GridView grid;

	private View launchHome() throws Exception {
		activity = game.launch("HOME");
		// dialog finds the root view of the HOME fragment; its first GridView holds the items.
		View root = dialog(activity, "HOME");
		grid = views(root, GridView.class).get(0);
		return root;
	}

	/** Taps the grid item and returns the link it opened, or null. */
	private String tap(int item) {
		// No item view is passed; position and id are both the item index.
		grid.performItemClick(null, item, item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when the tap started nothing, as for the chat item or items missing their data.
		return intent == null ? null : intent.getDataString();
	}

	/** Taps the invite item and answers the request dialog with the button; returns the toast. */
	private String invite(int button) throws Exception {
		tap(0);
		// The request dialog appears asynchronously, so the test waits until it is showing the
		// invitation text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invited you to play Torde Quest"));
		// button1 confirms and gives "Request sent"; button2 gives "Request cancelled".
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void homeShowsTheUserAndEveryItemActs() throws Exception {
		game.logIn("alice", "alice-pass");
		Session.setActiveSession(null);
		View root = launchHome();
		TordeRioPreferences pref = TordeRioPreferences.getInstance().init(game.app);
		// The profile name and the developer id u1 arrive from the server, so both are polled.
		waitFor(() -> texts(root).contains("Alice Nguyen") && pref.getDevId().equals("u1"));
		assertTrue(texts(root).contains("Level: 25 - Vip: 3"));

		assertEquals("Request sent", invite(android.R.id.button1));
		assertEquals("Request cancelled", invite(android.R.id.button2));
		// Before the app is installed, item 4 opens the web link; after it, the same item opens a
		// torderio game link.
		assertEquals(Util.TORDERIO_WEB, tap(4));
		installTordeRioApp();
		assertEquals("torderio://createclan?gameId=g1&accessToken=test-api-key&userId=u2", tap(1));
		String profile = "torderio://alias?aliasId=a2&displayName=Alice%20Nguyen&accessToken=test-api-key&userId=u2";
		assertEquals(profile, tap(3));
		// Tapping the avatar opens the same profile link as item 3.
		views(root, CircularNetworkImageView.class).get(0).performClick();
		assertEquals(profile, shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("torderio://game?gameId=g1&gameName=Torde Quest&accessToken=test-api-key&userId=u2", tap(4));

		// The chat item starts no activity; it adds a CONVERSATION fragment for the developer id
		// loaded above and hides HOME.
		assertNull(tap(2));
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CONVERSATION") != null);
		Fragment conversation = activity.getSupportFragmentManager().findFragmentByTag("CONVERSATION");
		assertEquals("u1", conversation.getArguments().getString("userId"));
		waitFor(() -> conversation.getView() != null && texts(conversation.getView()).contains("Torde Dev"));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HOME").isHidden());
		// The first ImageView closes home, finishing the activity with a FinishTordeRioActivity
		// event.
		views(root, ImageView.class).get(0).performClick();
		waitFor(activity::isFinishing);
		assertTrue(game.events.get(0) instanceof TordeRioEvent.FinishTordeRioActivity);
	}

	@Test
	public void logoutClearsTheLoginAndTheFiles() throws Exception {
		game.logIn("bob", "bob-pass");
		// A saved user file written before launch supplies the name and levels that home shows.
		Util.writeToFile(game.app.getPackageName(), "{status:true,errorCode:0,data:{userId:'u3',fullname:'Saved Bob',level:2,vipLevel:1}}",
				"user.tordeRio");
		View root = launchHome();
		assertTrue(texts(root).containsAll(Arrays.asList("Saved Bob", "Level: 2 - Vip: 1")));

		// Item 5 is logout and asks for confirmation first.
		tap(5);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to log out?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
		assertEquals("Logout success!", ShadowToast.getTextOfLatestToast());
		// Logout removes the "login" key, empties the token and clears the package's storage
		// folder.
		assertFalse(game.app.getSharedPreferences("torderio", 0).contains("login"));
		assertEquals("", TordeRioPreferences.getInstance().init(game.app).getAccessToken());
		assertEquals(0, new File(StorageUtil.ROOT, game.app.getPackageName()).list().length);
		assertEquals("com.torderio.android.logout", shadowOf(game.app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void itemsSayWhenTheirDataIsMissing() throws Exception {
		// An unknown API key makes both data requests fail; the listener counts finished requests
		// so the test waits for both.
		game.setMetaData(Util.META_API_KEY, "unknown-key");
		AtomicInteger replies = new AtomicInteger();
		TordeRioWS.getInstance().initialize(game.app);
		TordeRioVolley.getRequestQueue().addRequestFinishedListener(request -> replies.incrementAndGet());
		launchHome();
		waitFor(() -> replies.get() == 2);
		installTordeRioApp();
		String[] toasts = { "Can't get data, please try again", "Developer not available, try again late",
				"Can't get data, please try again", "Can't get data, please try again" };
		for (int item = 1; item <= 4; item++) {
			// Even with the app installed, items 1 to 4 start nothing without their data; item 2
			// says the developer is unavailable, the others ask the user to retry.
			assertNull(tap(item));
			assertEquals(toasts[item - 1], ShadowToast.getTextOfLatestToast());
		}
	}
}
