/*
 * Shows a text message in a padded 16 sp TextView, coloured by the message's own colour string,
 * over the bubble colour getView sets.
 */
package com.torderio.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.TextMessage;

/**
 * A text in its colour (black when it has none).
 */
public class TextItem extends MessageItem {

	public TextItem(Context context, Message message, boolean mine) {
		super(context, message, mine);
	}

	@Override
	public int getViewType() {
		return MessageType.TEXT.ordinal();
	}

	@Override
	protected View createContent() {
		TextView text = new TextView(context);
		int padding = Util.convertDPToPixels(context, 6);
		text.setPadding(padding, padding, padding, padding);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return text;
	}

	@Override
	protected void bindContent(View content) {
		TextMessage textMessage = (TextMessage) message;
		TextView text = (TextView) content;
		text.setText(textMessage.getText());
		// A null or empty colour becomes "000000"; any other value goes to ColorParser as stored.
		// The colour is set on each bind, since a reused view keeps the last row's colour.
		text.setTextColor(ColorParser.parseColor(TextUtils.isEmpty(textMessage.getTextColor()) ? "000000" : textMessage.getTextColor()));
	}
}
