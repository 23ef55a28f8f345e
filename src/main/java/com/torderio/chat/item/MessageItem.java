package com.torderio.chat.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Constants;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Message;

import java.util.Map;

/**
 * A conversation row that builds its own view: a line with the sender, the time and, while it is
 * not sent, the sending state, above the content of the subclass. My messages sit on the right.
 */
public abstract class MessageItem {

	protected Context context;
	protected Message message;
	private boolean mine;

	protected MessageItem(Context context, Message message, boolean mine) {
		this.context = context;
		this.message = message;
		this.mine = mine;
	}

	/**
	 * The row of a message by its type; stickerUrls maps sticker ids to their images and may be
	 * filled later.
	 */
	public static MessageItem create(Context context, Message message, String myUserId, Map<String, String> stickerUrls) {
		boolean mine = myUserId != null && myUserId.equals(message.getFromUserId());
		String type = message.getType();
		if (type.equalsIgnoreCase("image"))
			return new ImageItem(context, message, mine);
		else if (type.equalsIgnoreCase("sticky"))
			return new StickerItem(context, message, mine, stickerUrls);
		else if (type.equalsIgnoreCase("voice"))
			return new VoiceItem(context, message, mine);
		else if (type.equalsIgnoreCase("text"))
			return new TextItem(context, message, mine);
		return new ActionItem(context, message);
	}

	public Message getMessage() {
		return message;
	}

	/**
	 * A convertView, when given, was made by an item of the same view type and is refilled.
	 */
	public View getView(View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			LinearLayout root = new LinearLayout(context);
			root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			root.setOrientation(LinearLayout.VERTICAL);
			int padding = Util.convertDPToPixels(context, 8);
			root.setPadding(padding, padding / 2, padding, padding / 2);

			holder.info = new TextView(context);
			holder.info.setTextColor(ColorParser.parseColor("8E8E93"));
			holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.content = createContent();

			root.addView(holder.info);
			root.addView(holder.content);
			convertView = root;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		String info = getInfo();
		holder.info.setVisibility(info == null ? View.GONE : View.VISIBLE);
		holder.info.setText(info);
		holder.content.setBackgroundColor(mine ? ColorParser.parseColor("C4EEFD") : Color.WHITE);
		bindContent(holder.content);

		return convertView;
	}

	/**
	 * e.g. "Alice Nguyen - 10:05 - sending"; null hides the line.
	 */
	protected String getInfo() {
		String info = message.getFromUserName() + " - " + Util.printChatTime(Util.getFullUnixTime(message.getTimestamp()));
		if (message.getStatus() == Constants.MESSAGE_SENDING)
			info += " - sending";
		else if (message.getStatus() == Constants.MESSAGE_FAILED)
			info += " - not sent";
		return info;
	}

	/**
	 * In [0, MessageType.values().length).
	 */
	public abstract int getViewType();

	protected abstract View createContent();

	protected abstract void bindContent(View content);

	private class ViewHolder {
		TextView info;
		View content;
	}
}
