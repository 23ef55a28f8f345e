/*
 * Tests the MEDIA screen, a ViewPager holding an online photo page and a local photo page, each of
 * them a grid. The helpers open the screen on a page, find that page's child fragment, and tap a
 * cell and then wait until the PHOTO_VIEWER dialog has drawn its image. One test pages through the
 * online photos and taps the camera button. It then writes a screenshot and other files where the
 * TakeScreenshot event says and reads them back on the local page. The other test empties the
 * server's photo list and then stops the request queue and the server to check the empty and error
 * texts.
 */
package com.torderio.media;

import static com.torderio.TestGame.views;
import static com.torderio.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.torderio.TestGame;
import com.torderio.android.TordeRioEvent;
import com.torderio.android.data.TordeRioVolley;
import com.torderio.android.view.PagerSlidingTabStrip;
import com.torderio.server.TordeRioServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Rule
	public TestGame game = new TestGame();

	/**
	 * Set by open and read by page and view, so both of those need open to have run first.
	 */
	private Fragment media;

	/** Opens MEDIA on the page (0 online, 1 local) and returns its grid. */
	private GridView open(int page) throws Exception {
		// Each call launches the screen anew and replaces media, so grids from an earlier open
		// belong to the old screen.
		media = game.launch("MEDIA").getSupportFragmentManager().findFragmentByTag("MEDIA");
		views(media.getView(), ViewPager.class).get(0).setCurrentItem(page);
		Fragment shown = page == 0 ? page(OnlinePhotoFragment.class) : page(LocalPhotoFragment.class);
		return views(shown.getView(), GridView.class).get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T page(Class<T> type) {
		for (Fragment fragment : media.getChildFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return (T) fragment;
		// Fails the test, naming the class, when no child fragment of that type exists yet, for
		// instance when the pager has not created that page.
		throw new AssertionError(type);
	}

	/** Taps a cell and returns the viewer, once its image shows. */
	private Bundle view(GridView grid, int position) throws Exception {
		grid.performItemClick(null, position, position);
		FragmentActivity activity = (FragmentActivity) media.getActivity();
		// The viewer dialog is added asynchronously after the tap, so it is looked up only once it
		// exists.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PHOTO_VIEWER") != null);
		DialogFragment viewer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PHOTO_VIEWER");
		// Picasso batches its results for 200 ms of the paused clock.
		waitFor(() -> {
			// The clock is advanced inside the condition, so each poll moves it by 200 ms and lets
			// the batch be delivered. The wait ends once the viewer's first ImageView has a
			// drawable.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return views(viewer.getView(), ImageView.class).get(0).getDrawable() != null;
		});
		return viewer.getArguments();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mediaPagesPhotosAndShowsTheCameraScreenshot() throws Exception {
		GridView online = open(0);
		ViewGroup tabs = views(media.getView(), PagerSlidingTabStrip.class).get(0);
		// Joins the labels of the first two tabs with a space, so one comparison checks both.
		assertEquals("Online Screenshots", ((TextView) tabs.getChildAt(0)).getText() + " " + ((TextView) tabs.getChildAt(1)).getText());
		waitFor(() -> online.getCount() == 20);
		online.setSelection(19);
		// The first load fills 20 cells. Scrolling to the last one brings a second page of 2 more,
		// 22 in all.
		waitFor(() -> online.getCount() == 22);
		// The second page was short: no more requests.
		RequestQueue queue = TordeRioVolley.getRequestQueue();
		// A one-element array, because the lambda can't assign to a local variable but can change
		// an array cell.
		int[] queued = { 0 };
		queue.addRequestEventListener((request, event) -> queued[0]++);
		// A direct call to onLoadMore after the short page must queue no request.
		page(OnlinePhotoFragment.class).onLoadMore();
		assertEquals(0, queued[0]);
		// Cell 1 of the online grid opens photo_2.png served by the test server.
		assertEquals(game.server.getUrl() + "/files/photo_2.png", view(online, 1).getString("IMAGE_URL"));

		// The camera button: the game gets the file name and, the SDK gone, saves its screen there.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) media.getView()).getChildAt(0);
		// The camera button is the second child of the first child of the screen's root view.
		buttons.getChildAt(1).performClick();
		// The tap must record TakeScreenshot as the latest event, and the activity must start
		// finishing.
		TordeRioEvent.TakeScreenshot shot = (TordeRioEvent.TakeScreenshot) game.events.get(game.events.size() - 1);
		assertTrue(game.controller.get().isFinishing());
		// Draws a laid-out 320 by 240 TextView into a bitmap, to have real image content to save
		// as the screenshot.
		TextView screen = new TextView(game.app);
		screen.setText("Torde Quest");
		screen.layout(0, 0, 320, 240);
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The folder also gets notes.txt and an empty 1.png dated 1000 ms after the epoch; the
		// screenshot written next is newer than both.
		File folder = new File(shot.fileName).getParentFile();
		folder.mkdirs();
		new File(folder, "notes.txt").createNewFile();
		new File(folder, "1.png").createNewFile();
		new File(folder, "1.png").setLastModified(1000);
		try (FileOutputStream out = new FileOutputStream(shot.fileName)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		GridView local = open(1);
		// Only 2 cells appear for the three files in the folder, so notes.txt is not among them.
		assertEquals(2, local.getCount());
		Bundle viewer = view(local, 0);
		// Cell 0 opens the screenshot file itself, marked as local.
		assertEquals(shot.fileName + " true", viewer.getString("IMAGE_URL") + " " + viewer.getBoolean("isFromLocal"));
	}

	@Test
	public void emptyPagesAndARequestErrorSaySo() throws Exception {
		// Reflection replaces the server's private photos array with an empty one, so the online
		// page gets no photos.
		Field photos = TordeRioServer.class.getDeclaredField("photos");
		photos.setAccessible(true);
		photos.set(game.server, new JSONArray());
		GridView online = open(0);
		// The empty view is set only once the reply has arrived, so the test waits for it.
		waitFor(() -> online.getEmptyView() != null);
		assertEquals("No photo found", ((TextView) online.getEmptyView()).getText().toString());
		GridView local = open(1);
		assertEquals("No photo found", ((TextView) local.getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, local.getEmptyView().getVisibility());

		// the screen closes before the reply comes: the request is dropped with it
		RequestQueue queue = TordeRioVolley.getRequestQueue();
		// With the queue stopped, the request made by the next open stays pending until the
		// activity has been destroyed.
		queue.stop();
		open(0);
		game.controller.pause().stop().destroy();
		AtomicInteger finished = new AtomicInteger();
		// The listener is added before the queue restarts, so the end of the pending request is
		// counted; reaching 1 shows it finished.
		queue.addRequestFinishedListener(request -> finished.incrementAndGet());
		queue.start();
		waitFor(() -> finished.get() == 1);

		// With the server stopped the next request fails, and the online grid shows the error text
		// in its empty view.
		game.server.stop();
		GridView failed = open(0);
		waitFor(() -> failed.getEmptyView() != null);
		assertEquals("Request error, please try again", ((TextView) failed.getEmptyView()).getText().toString());
	}
}
