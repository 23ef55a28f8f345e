/*
 * Walks the account screens end to end on Robolectric against the TestGame server. It covers
 * password login, two-step registration, login shown inside a dialog, login handed to a separate
 * app by intent, updating account info and quick logout. Screens are found by fragment tag after
 * the main looper drains, filled by typing into the visible EditTexts in order, and submitted by
 * button text. Outcomes are read from toasts, game.events, stored preferences and session files.
 * account logs in through TordeRioWS directly, as a second client, to confirm what the server
 * stored.
 */
package com.torderio.home;

import static com.torderio.TestGame.reply;
import static com.torderio.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderio.TestGame;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioWS;
import com.torderio.android.utility.StorageUtil;
import com.torderio.android.utility.TordeRioPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Rule
	public TestGame game = new TestGame();
	private FragmentActivity activity;

	@Test
	public void loginWithTordeRio() throws Exception {
		activity = game.launch("LOGIN_WITH_TORDERIO");
		Fragment login = shown("LOGIN_WITH_TORDERIO");
		submit(login, "Login", "alice", "bob-pass");
		// A wrong password leaves both the fragment and the activity in place.
		toast("Wrong username or password");
		assertTrue(login.isAdded() && !activity.isFinishing());
		submit(login, "Login", "alice", "alice-pass");
		// A successful login finishes the activity asynchronously, so the test polls for it.
		waitFor(activity::isFinishing);
		assertEquals("Welcome Alice Nguyen, FinishTordeRioActivity", events());
		// The session file is written only on success.
		assertTrue(session().exists());
	}

	@Test
	public void register() throws Exception {
		activity = game.launch("LOGIN_WITH_TORDERIO");
		submit(shown("LOGIN_WITH_TORDERIO"), "Register");
		submit(shown("REGISTER_1"), "Next", "zoe", "zoe-pass");
		submit(shown("REGISTER_2"), "Complete", "zoe@example.com", "Zoe");
		waitFor(activity::isFinishing);
		assertEquals("Welcome Zoe, FinishTordeRioActivity", events());
		// Completing registration removes the first step from the fragment manager.
		assertNull(shown("REGISTER_1"));
		// Logging in with the new credentials gives the user id saved in preferences, which shows
		// the account was created from the typed values.
		assertEquals(TordeRioPreferences.getInstance().getUserId(), account("zoe", "zoe-pass").getString("userId"));
	}

	@Test
	public void registerRefusals() throws Exception {
		activity = game.launch("LOGIN_WITH_TORDERIO");
		Fragment login = shown("LOGIN_WITH_TORDERIO");
		submit(login, "Register");
		Fragment step1 = shown("REGISTER_1");
		// Each submit rewrites every field, so fewer texts leave the later fields empty; the
		// checks run in field order, one toast per missing value.
		submit(step1, "Next");
		toast("Username cannot be empty");
		submit(step1, "Next", "bob");
		toast("Password cannot be empty");
		// Any password passes step 1; the taken username is refused only at Complete.
		submit(step1, "Next", "bob", "x");
		Fragment step2 = shown("REGISTER_2");
		submit(step2, "Complete");
		toast("Email cannot be empty");
		submit(step2, "Complete", "b@example.com");
		toast("Fullname cannot be empty");
		submit(step2, "Complete", "b@example.com", "B");
		toast("Username is already taken");
		// A taken username drops both steps and returns to a fresh login fragment, with no event
		// sent.
		assertNull(shown("REGISTER_1"));
		assertNull(shown("REGISTER_2"));
		assertNotSame(login, shown("LOGIN_WITH_TORDERIO"));
		assertTrue(shown("LOGIN_WITH_TORDERIO").isAdded() && game.events.isEmpty());
	}

	@Test
	public void loginWithoutTordeRio() throws Exception {
		activity = game.launch("LOGIN_WITHOUT_TORDERIO");
		Fragment dialog = shown("LOGIN_WITHOUT_TORDERIO");
		// The first visible TextView of the dialog holds its title.
		assertEquals("Login", views(dialog.getView(), TextView.class).get(0).getText().toString());
		DialogFragment page = (DialogFragment) dialog.getChildFragmentManager().getFragments().get(0);
		// The login page is hosted as a child fragment, not as a dialog of its own, so getDialog
		// is null.
		assertTrue(page instanceof LoginWithTordeRioFragment && page.getDialog() == null);
		submit(page, "Login", "carol", "carol-pass");
		waitFor(activity::isFinishing);
		assertEquals("Welcome Carol Le, FinishTordeRioActivity", events());
	}

	@Test
	public void loginThroughTheApp() throws Exception {
		JSONObject app = account("dave", "dave-pass");
		activity = game.launch(new Intent().setClassName(game.app, LoginActivity.class.getName()));
		// LoginActivity starts the other app for a result, with a torderio URI carrying the API
		// key.
		Intent toApp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("torderio://app?apiKey=" + TestGame.API_KEY, toApp.getDataString());
		shadowOf(activity).receiveResult(toApp, Activity.RESULT_OK,
				new Intent("com.torderio.android.sdk.login", Uri.parse("torderio://app?accessToken=" + app.getString("access_token"))));
		// The user file beside the session file is written after the profile is fetched, so its
		// presence marks the end of the login.
		waitFor(() -> new File(session().getParent(), "user.tordeRio").exists());
		// This route adds DismissLogin after the events of a password login.
		assertEquals("Welcome Dave Pham, FinishTordeRioActivity, DismissLogin", events());
		assertEquals(app.getString("avatar"), ((TordeRioEvent.Welcome) game.events.get(0)).avatar);
		assertTrue(activity.isFinishing());

		// a refused token: the message shows and the progress dialog goes with the activity
		activity = game.launch(new Intent().setClassName(game.app, LoginActivity.class.getName()));
		// The intent from the first launch is reused as the request; the token "expired" is
		// refused.
		shadowOf(activity).receiveResult(toApp, Activity.RESULT_OK,
				new Intent("com.torderio.android.sdk.login", Uri.parse("torderio://app?accessToken=expired")));
		toast("Invalid TordeRio access token");
		// The progress dialog is dismissed along with the finishing activity.
		assertTrue(activity.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateInfoFromGameSDK() throws Exception {
		String token = account("erin", "erin-pass").getString("access_token");
		// shouldUpdatePassword shows the password fields, and fromGameSDK marks a request coming
		// from a game.
		activity = game.launch(game.intent("UPDATE_INFO").putExtra("access_token", token).putExtra("username", "erin")
				.putExtra("shouldUpdatePassword", true).putExtra("fromGameSDK", true));
		// Fields in order: username, password, confirm password, email and full name.
		submit(shown("UPDATE_INFO"), "Update", "erin2", "new-pass", "new-pass", "erin@example.com", "Erin Two");
		waitFor(activity::isFinishing);
		assertEquals("Welcome Erin Two, FinishTordeRioActivity", events());
		assertEquals(TordeRioPreferences.getInstance().getUserId(), account("erin2", "new-pass").getString("userId"));
	}

	@Test
	public void updateInfoRefusals() throws Exception {
		game.logIn("alice", "alice-pass");
		activity = game.launch(game.intent("UPDATE_INFO").putExtra("shouldUpdatePassword", true));
		Fragment update = shown("UPDATE_INFO");
		// Each step adds one value, and step i must raise messages[i]; "q" fails the confirm
		// match, and the full last step fails only on the taken username.
		String[][] steps = { {}, { "bob" }, { "bob", "p" }, { "bob", "p", "q" }, { "bob", "p", "p" },
				{ "bob", "p", "p", "a@example.com" }, { "bob", "p", "p", "a@example.com", "A" } };
		String[] messages = { "Username cannot be empty", "Password cannot be empty", "Confirm password cannot be empty",
				"Confirm password not correct", "Email cannot be empty", "Fullname cannot be empty", "Username is already taken" };
		for (int i = 0; i < steps.length; i++) {
			submit(update, "Update", steps[i]);
			toast(messages[i]);
		}
		// After all refusals the update screen stays and no event was sent.
		assertTrue(update.isAdded() && game.events.isEmpty());
	}

	@Test
	public void quickLogout() throws Exception {
		String token = game.logIn("bob", "bob-pass");
		activity = game.launch(game.intent("UPDATE_INFO").putExtra("access_token", token).putExtra("username", "bob"));
		// The first visible ImageView on the update screen opens the logout confirmation.
		views(shown("UPDATE_INFO").getView(), ImageView.class).get(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to log out?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("Logout success!");
		// Logout leaves an empty token, not null.
		assertEquals("", TordeRioPreferences.getInstance().getAccessToken());
		assertFalse(session().exists());
		assertEquals("com.torderio.android.logout", shadowOf(game.app).getBroadcastIntents().get(0).getAction());
		assertEquals("FinishTordeRioActivity", events());
	}

	/** The session reply's torderio part of a login at the server, as another program would log in. */
	private JSONObject account(String username, String password) throws Exception {
		// The reply's data.torderio part holds the user id, the access token and the avatar the
		// tests compare.
		return reply((l, e) -> TordeRioWS.getInstance().initialize(game.app).login("test", username, password, l, e))
				.getJSONObject("data").getJSONObject("torderio");
	}

	private Fragment shown(String tag) {
		// Idling runs pending main-looper work, including fragment transactions, before the
		// lookup; a missing tag gives null.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Types the texts into the visible fields in order (the rest emptied), then taps the button. */
	private static void submit(Fragment fragment, String button, String... texts) {
		List<EditText> fields = views(fragment.getView(), EditText.class);
		for (int i = 0; i < fields.size(); i++)
			fields.get(i).setText(i < texts.length ? texts[i] : "");
		for (Button b : views(fragment.getView(), Button.class))
			if (b.getText().toString().equals(button)) {
				b.performClick();
				// Draining the looper lets the click handler and any fragment change run before
				// the caller checks results.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Fails the test when no visible button has that text.
		fail("no button " + button);
	}

	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Only the view itself is checked for VISIBLE; the walk still enters a hidden parent, so
		// its visible children are collected.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	private static void toast(String text) throws InterruptedException {
		// Toasts appear asynchronously, so this polls until the latest one matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private File session() {
		// The session file lives under StorageUtil.ROOT in a folder named after the package.
		return new File(StorageUtil.ROOT + game.app.getPackageName(), "session.tordeRio");
	}

	private String events() {
		// A Welcome event renders with its display name and any other event by its simple class
		// name, joined with ", ".
		return game.events.stream().map(e -> e instanceof TordeRioEvent.Welcome ? "Welcome " + ((TordeRioEvent.Welcome) e).displayName
				: e.getClass().getSimpleName()).collect(Collectors.joining(", "));
	}
}
