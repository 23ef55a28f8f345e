/*
 * Checks how MessageItem turns chat messages into list rows. It covers which view type each
 * message kind maps to, and what a row's info line, text, colour and side show. It also checks
 * that a recycled row view is refilled rather than replaced, and which path an image item reports.
 * Rows are read through fixed child positions of the root LinearLayout, so a layout change there
 * must be mirrored in shown.
 */
package com.torderio.chat.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.TextMessage;

import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageItemTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * "u2" is the current user's id; the assertions show rows from u2 on the right and rows from
	 * others on the left.
	 */
	private View row(Message message, View convertView) {
		return MessageItem.create(context, message, "u2", new HashMap<String, String>()).getView(convertView);
	}

	/**
	 * Renders a row as one string: the info text plus " | " only while it is visible, then the
	 * content text, its colour as hex ARGB, and the side taken from the root's gravity.
	 */
	private static String shown(View row) {
		LinearLayout root = (LinearLayout) row;
		TextView info = (TextView) root.getChildAt(0);
		TextView content = (TextView) root.getChildAt(1);
		return (info.getVisibility() == View.VISIBLE ? info.getText() + " | " : "") + content.getText() + " "
				+ Integer.toHexString(content.getCurrentTextColor()) + ((root.getGravity() & Gravity.RIGHT) == Gravity.RIGHT ? " right" : " left");
	}

	private static TextMessage text(String type, String from, String text, String color, int status) {
		TextMessage message = new TextMessage();
		message.setType(type);
		message.setFromUserId(from);
		message.setFromUserName(from.equals("u2") ? "Alice" : "Bob");
		message.setTimestamp("1699963200");
		message.setText(text);
		message.setTextColor(color);
		message.setStatus(status);
		return message;
	}

	@Test
	public void rowsShowTheirKindAndRefillRecycledViews() {
		TreeSet<Integer> types = new TreeSet<>();
		// Six kinds go in and the sorted set keeps the distinct view types, so the assertions show
		// that they map onto exactly the five values 0 to 4, as many as MessageType has.
		for (String type : "text image sticky voice add_user kick_user".split(" ")) {
			Message message = new Message();
			message.setType(type);
			types.add(MessageItem.create(context, message, "u2", null).getViewType());
		}
		assertEquals("[0, 1, 2, 3, 4]", types.toString());
		assertEquals(MessageType.values().length, types.size());

		// No colour is given here, and the content still reads opaque black; status 1 shows as
		// "sending".
		View row = row(text("text", "u2", "Hi", null, 1), null);
		assertEquals("Alice - 14/11/2023 - sending | Hi ff000000 right", shown(row));
		// Passing the old row as convertView must return that same view, refilled with the new
		// sender, status, text and colour.
		assertSame(row, row(text("text", "u3", "Yo", "d81e3d", 2), row));
		assertEquals("Bob - 14/11/2023 - not sent | Yo ffd81e3d left", shown(row));
		// An add_user row hides the info line and shows only the event text.
		assertEquals("Alice added Bob ff8e8e93 left", shown(row(text("add_user", "u2", "Alice added Bob", null, 0), null)));

		ImageMessage image = new ImageMessage();
		image.setType("image");
		image.setLocalPath("content://media/external/images/media/1");
		ImageItem item = (ImageItem) MessageItem.create(context, image, "u2", null);
		// The local path is reported while no URL is set; once setUrl is called, the URL wins.
		assertEquals("content://media/external/images/media/1", item.getImagePath());
		image.setUrl("http://127.0.0.1/files/att1.jpg");
		assertEquals("http://127.0.0.1/files/att1.jpg", item.getImagePath());
	}
}
