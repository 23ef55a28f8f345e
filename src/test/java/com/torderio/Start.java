/*
 * Robolectric test that logs a test account in, launches the activity for the dialog named by the
 * dialog system property, runs the main looper, and then saves one picture of all showing windows
 * and prints their visible texts. For LoginActivity, it also answers the activity's
 * started-for-result intent with a token fetched from the test server, then runs the looper again.
 * The test registers on the EventBus, so the media dialog's screenshot request reaches
 * onEventMainThread, which draws the activity window into the requested file.
 */
package com.torderio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torderio.android.TordeRioEvent;
import com.torderio.home.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * The example: a game that opens one SDK dialog, as `mvn test -Dtest=Start -Ddialog=HOME` (or
 * -Ddialog=LoginActivity). It saves target/screenshots/DIALOG.png and prints the texts on screen and the
 * events the game received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Rule
	public TestGame game = new TestGame();

	private Activity activity;

	/** The game saves a picture of its screen where the media dialog's camera button asks. */
	public void onEventMainThread(TordeRioEvent.TakeScreenshot event) throws Exception {
		// The requested path may point into a folder that does not exist yet.
		new File(event.fileName).getParentFile().mkdirs();
		save(screen(Collections.singletonList(activity.getWindow().getDecorView())), event.fileName);
	}

	@Test
	public void start() throws Exception {
		// Registered before launch, so any screenshot request made while the dialog settles is
		// already received.
		EventBus.getDefault().register(this);
		// Without -Ddialog, HOME is opened.
		String dialog = System.getProperty("dialog", "HOME");
		game.logIn("alice", "alice-pass");
		boolean loginActivity = dialog.equals("LoginActivity");
		// activity is assigned before settle runs, so onEventMainThread always has a window to
		// draw.
		activity = game.launch(loginActivity ? new Intent(game.app, LoginActivity.class) : game.intent(dialog));
		settle();
		show(activity, dialog);
		// The screenshot is taken before the answer, so it shows the login activity as it waits.
		if (loginActivity) {
			answerAsTheApp(activity);
			settle();
		}
		// Printed after any answer, so the toast and events include what the login reply caused.
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (Object event : game.events)
			System.out.println("event: " + event.getClass().getSimpleName());
	}

	/** Saves the screen as target/screenshots/NAME.png and prints its texts. */
	private static void show(Activity activity, String name) throws Exception {
		List<View> windows = new ArrayList<>();
		windows.add(activity.getWindow().getDecorView());
		// Only dialogs still showing are drawn, since the shadow list also keeps dismissed ones.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing())
				windows.add(shown.getWindow().getDecorView());
		// A list holding only the activity window means no dialog opened, and the test fails.
		assertFalse("no dialog is shown", windows.size() == 1);
		save(screen(windows), name);
		for (View window : windows)
			print(window);
	}

	/** Answers LoginActivity's intent as the TordeRio app would, with a token that the server issued. */
	private void answerAsTheApp(Activity activity) throws Exception {
		// The login request goes to the test server as a second account, and its token is read
		// from data.torderio.access_token.
		Intent toApp = shadowOf(activity).getNextStartedActivityForResult().intent;
		HttpURLConnection login = (HttpURLConnection) new URL(game.server.getUrl() + "/user/login?api_key=" + TestGame.API_KEY).openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write("{\"username\":\"bob\",\"password\":\"bob-pass\"}".getBytes("UTF-8"));
		// The "\\A" delimiter makes the Scanner return the whole body as one token.
		String token = new JSONObject(new Scanner(login.getInputStream(), "UTF-8").useDelimiter("\\A").next())
				.getJSONObject("data").getJSONObject("torderio").getString("access_token");
		// Returns RESULT_OK with the token in the data URI's accessToken parameter.
		shadowOf(activity).receiveResult(toApp, Activity.RESULT_OK,
				new Intent("com.torderio.android.sdk.login", Uri.parse("torderio://app?accessToken=" + token)));
	}

	/** Runs the main looper for three seconds, so that replies and images arrive (Picasso delivers after 200 ms). */
	private static void settle() throws InterruptedException {
		// Each pass advances the looper 100 ms and sleeps 20 ms of real time so background threads
		// can finish; 100 passes move the looper's clock 10 s.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The windows drawn one over another at their places on the screen. */
	private static Bitmap screen(List<View> windows) {
		// The first window, the activity's, sets the picture's size and the bounds used to place
		// the others.
		View base = windows.get(0);
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This color fills any area that no window covers.
		canvas.drawColor(0xFF606870);
		for (View window : windows) {
			Rect at = new Rect();
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			// Places each window by its gravity and offsets: a 600x400 dialog with CENTER gravity
			// on a 1080x1920 base lands at left 240, top 760.
			Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, base.getWidth(), base.getHeight()), lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		// An absolute name, such as a screenshot event's file, is used as given; any other name
		// goes to target/screenshots/NAME.png.
		File file = name.startsWith("/") ? new File(name) : new File("target/screenshots", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	private static void print(View view) {
		// A hidden view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses, for example "text: (Username)"; a
			// view with neither text nor hint prints nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty())
				System.out.println("text: " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
