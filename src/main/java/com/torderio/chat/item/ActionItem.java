/*
 * Shows a notice message as one full-width, centred, italic line of its text, with no sender line
 * and no bubble colour. MessageItem.create builds it for every type it does not match.
 */
package com.torderio.chat.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.TextMessage;

/**
 * An add_user or kick_user notice: its text alone, centred.
 */
public class ActionItem extends MessageItem {

	public ActionItem(Context context, Message message) {
		// Never mine, so the row keeps left gravity; the full-width text is centred anyway.
		super(context, message, false);
	}

	@Override
	public int getViewType() {
		return MessageType.ACTION.ordinal();
	}

	@Override
	protected String getInfo() {
		return null;
	}

	@Override
	protected View createContent() {
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setTypeface(null, Typeface.ITALIC);
		text.setTextColor(ColorParser.parseColor("8E8E93"));
		return text;
	}

	@Override
	protected void bindContent(View content) {
		// Runs after getView paints the bubble colour, so this transparent colour replaces it.
		content.setBackgroundColor(0);
		((TextView) content).setText(((TextMessage) message).getText());
	}
}
