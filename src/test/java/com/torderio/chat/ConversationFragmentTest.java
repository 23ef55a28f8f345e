/*
 * Tests the conversation fragment that opens inside the chat screen: text with a colour and an
 * emoticon, a camera photo, a gallery photo and a sticker. Each is sent, shown with status 0, and
 * comes back from the server after the conversation is reopened. It also covers loading earlier
 * cached messages above the first page, and refusals shown to the user. The MediaStore provider,
 * registered under the authority "media", serves image files from a static list and numbers them
 * 1.. in the order they were added. startChat must run first: it signs in, registers the provider,
 * adds one photo and launches the chat. The helpers then find the conversation by tag and read its
 * list and input bar.
 */
package com.torderio.chat;

import static com.torderio.TestGame.views;
import static com.torderio.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torderio.TestGame;
import com.torderio.android.view.hlistview.HListView;
import com.torderio.chat.commons.Util;
import com.torderio.chat.dao.ConversationManager;
import com.torderio.chat.model.Event;
import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.TopicEntity;
import com.torderio.chat.ui.FloatCameraFragment;
import com.torderio.server.TordeRioServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
	@Rule
	public TestGame game = new TestGame();
	private FragmentActivity activity;

	/** The device's media store, filled as the gallery and the camera's scan would: image ids 1.. in order. */
	public static class MediaStore extends ContentProvider {
		/**
		 * The list is shared between the tests and the provider. Robolectric calls onCreate when
		 * startChat registers the provider, which clears the list, so images are added only after
		 * registration.
		 */
		static final List<File> images = new ArrayList<>();

		public boolean onCreate() {
			images.clear();
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ids are listed newest first and the projection and selection are ignored. With two
			// images the cursor rows are 2, then 1.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			for (int id = images.size(); id > 0; id--)
				cursor.addRow(new Object[] { id });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Maps a uri's last segment to a list index, so ".../2" opens images.get(1). A segment
			// that is not a number throws NumberFormatException.
			return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * The remaining provider methods do nothing: no type, no inserts, and 0 rows changed.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void startChat() throws Exception {
		game.logIn("alice", "alice-pass");
		Robolectric.setupContentProvider(MediaStore.class, "media");
		File photo = new File(game.app.getCacheDir(), "photo.png");
		// Copies a photo from the server's resources into the cache, so the gallery starts with
		// one image, id 1.
		Files.copy(TordeRioServer.class.getResourceAsStream("files/photo_1.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MediaStore.images.add(photo);
		activity = game.launch("CHAT");
	}

	/** Opens the topic as a row of the chat lists does; returns the conversation once it shows n rows. */
	private ConversationFragment open(String id, String type, int n) throws Exception {
		// Waits for both the fragment and exactly n rows, where n is what the server and the cache
		// hold for the topic.
		EventBus.getDefault().post(new Event.TopicClickEvent(id, type));
		waitFor(() -> find("CONVERSATION") != null && list().getCount() == n);
		return (ConversationFragment) find("CONVERSATION");
	}

	private Fragment find(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Fragment child(String tag) throws Exception {
		// Child fragments appear only after the click is handled, hence the wait.
		waitFor(() -> find("CONVERSATION").getChildFragmentManager().findFragmentByTag(tag) != null);
		return find("CONVERSATION").getChildFragmentManager().findFragmentByTag(tag);
	}

	private ListView list() {
		return views(find("CONVERSATION").getView(), ListView.class).get(0);
	}

	private List<Message> rows() {
		List<Message> rows = new ArrayList<>();
		for (int i = 0; i < list().getCount(); i++)
			rows.add(((com.torderio.chat.item.MessageItem) list().getAdapter().getItem(i)).getMessage());
		return rows;
	}

	/** "type status" of every row, e.g. "text 0 sticky 1". */
	private String states() {
		StringBuilder states = new StringBuilder();
		for (Message row : rows())
			states.append(row.getType()).append(' ').append(row.getStatus()).append(' ');
		return states.toString().trim();
	}

	/** The input bar: colour, emoticons, text, attachment, send. */
	private View bar(int i) {
		// The EditText's parent holds the bar's five children in this order, so bar(2) is the text
		// field.
		return ((ViewGroup) views(find("CONVERSATION").getView(), EditText.class).get(0).getParent()).getChildAt(i);
	}

	private ViewGroup popup() {
		// The latest PopupWindow: the colour grid after bar(0), or the attachment menu after
		// bar(3).
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void textPhotosAndStickerSentShowAndComeBack() throws Exception {
		startChat();
		open("c1", "clan", 4);
		// Clan c1 starts with 4 rows from the server, each with status 0.
		assertEquals("add_user 0 text 0 image 0 sticky 0", states());

		bar(0).performClick();
		GridView colours = views(popup(), GridView.class).get(0);
		// The colour picked at position 3 is the one the reloaded text row carries at the end of
		// the test.
		colours.performItemClick(null, 3, 3);
		bar(1).performClick();
		// the panel's bottom sits 37 dp above the input bar
		WindowManager.LayoutParams at = ((DialogFragment) child("emoticons")).getDialog().getWindow().getAttributes();
		int[] barAt = new int[2];
		bar(0).getLocationOnScreen(barAt);
		assertEquals(Util.getDisplayWidth(activity) + " " + (barAt[1] - at.height - Util.convertDPToPixels(activity, 37)),
				at.width + " " + at.y);
		GridView emoticons = views(child("emoticons").getView(), GridView.class).get(0);
		// The first emoticon goes into the text field before " Hello" is appended, which gives the
		// text checked after reopening.
		emoticons.getAdapter().getView(0, null, emoticons).performClick();
		((EditText) bar(2)).append(" Hello");
		bar(4).performClick();
		waitFor(() -> states().endsWith("text 0"));

		// The attachment menu's children are camera, gallery and sticker, at 0, 1 and 2.
		bar(3).performClick();
		popup().getChildAt(0).performClick();
		FloatCameraFragment camera = (FloatCameraFragment) child("camera");
		((ViewGroup) camera.getView()).getChildAt(1).performClick();
		String path = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "/camera.jpg";
		// The camera asks the media scanner for its file. The test then adds the file as image id
		// 2 and reports the scan complete itself, and only then is the photo sent.
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(path));
		// what the media scanner does once it has the file
		MediaStore.images.add(new File(path));
		camera.onScanCompleted(path, null);
		waitFor(() -> states().endsWith("text 0 image 0"));

		bar(3).performClick();
		popup().getChildAt(1).performClick();
		HListView photos = views(child("photoPickerFragment").getView(), HListView.class).get(0);
		// The picker's row has two children once both images have loaded.
		waitFor(() -> ((ViewGroup) photos.getChildAt(0)).getChildCount() == 2);
		((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
		waitFor(() -> states().endsWith("text 0 image 0 image 0"));

		bar(3).performClick();
		popup().getChildAt(2).performClick();
		GridView stickers = views(child("sticker").getView(), GridView.class).get(0);
		// The sticker grid fills with the 3 stickers the server lists.
		waitFor(() -> stickers.getCount() == 3);
		stickers.performItemClick(null, 1, 1);
		waitFor(() -> states().endsWith("text 0 image 0 image 0 sticky 0"));

		// Row 5 is the first image sent (add_user, text, image, sticky, text, image), and clicking
		// it opens the photo viewer.
		list().performItemClick(null, 5, 5);
		assertNotNull(child("photoViewer"));

		((ConversationFragment) find("CONVERSATION")).dismiss();
		// Reopening shows 4 + 4 = 8 rows, which means all four sent messages were stored. The
		// image's URL points at an upload on the test server.
		open("c1", "clan", 8);
		assertEquals("add_user 0 text 0 image 0 sticky 0 text 0 image 0 image 0 sticky 0", states());
		TextMessage text = (TextMessage) rows().get(4);
		assertEquals("\uD83D\uDE00 Hello d81e3d", text.getText() + " " + text.getTextColor());
		assertTrue(((ImageMessage) rows().get(5)).getUrl().startsWith(game.server.getUrl() + "/files/att"));
	}

	@Test
	public void earlierMessagesShowAboveAndRowsKeepTheirIds() throws Exception {
		// 25 older messages are cached, so 25 + 4 from the server makes 29 in the cache. The first
		// view shows the newest 20.
		startChat();
		ConversationManager manager = ConversationManager.getInstance(game.app);
		TopicEntity topic = new TopicEntity();
		topic.setTopicId("t1");
		manager.addTopicToDB(topic);
		for (int i = 1; i <= 25; i++) {
			TextMessage message = new TextMessage();
			message.setType("text");
			message.setMessageId("old" + i);
			message.setText("Old " + i);
			manager.addMessageToDB(message, 0, "t1");
		}
		open("c1", "clan", 20);
		// Waiting for a message id on row 19 makes sure the server's rows, not only the cached
		// ones, fill the bottom.
		waitFor(() -> manager.getMessageEntityDao().count() == 29 && rows().get(19).getMessageId() != null);
		long newest = list().getItemIdAtPosition(19);
		// Scrolling to the top loads the 29 − 20 = 9 earlier rows above. The newest row moves from
		// position 19 to 28 and keeps its item id.
		list().setSelection(0);
		waitFor(() -> list().getCount() == 29);
		assertEquals("old1", rows().get(0).getMessageId());
		assertEquals(newest, list().getItemIdAtPosition(28));
	}

	@Test
	public void refusalsAreShown() throws Exception {
		startChat();
		// Opening a clan the viewer has not joined shows a toast and opens no conversation.
		EventBus.getDefault().post(new Event.TopicClickEvent("c2", "clan"));
		waitFor(() -> "You must join clan first".equals(ShadowToast.getTextOfLatestToast()) && find("CONVERSATION") == null);

		// a file that is no image: the upload is refused and the row says so, here and in the cache
		open("c1", "clan", 4);
		File note = new File(game.app.getCacheDir(), "note.txt");
		Files.write(note.toPath(), "no image".getBytes());
		MediaStore.images.add(note);
		// Selecting id 2 sends the text file added second. The upload is refused and the row gets
		// status 2.
		EventBus.getDefault().post(new Event.SelectPhotoEvent(2));
		waitFor(() -> states().endsWith("image 2"));
		((ConversationFragment) find("CONVERSATION")).dismiss();
		// After reopening, the cache still holds the refused row with status 2, as the fifth of 5
		// rows.
		open("c1", "clan", 5);
		assertEquals("image 2", states().substring(states().length() - 7));
	}
}
