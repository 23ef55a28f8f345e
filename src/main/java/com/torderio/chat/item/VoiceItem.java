/*
 * Shows a voice message as a padded line giving its length, on the bubble colour getView sets.
 */
package com.torderio.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.VoiceMessage;

/**
 * A voice message, shown by its length; nothing here plays or records voice.
 */
public class VoiceItem extends MessageItem {

	public VoiceItem(Context context, Message message, boolean mine) {
		super(context, message, mine);
	}

	@Override
	public int getViewType() {
		return MessageType.VOICE.ordinal();
	}

	@Override
	protected View createContent() {
		TextView text = new TextView(context);
		int padding = Util.convertDPToPixels(context, 6);
		text.setPadding(padding, padding, padding, padding);
		return text;
	}

	/**
	 * A length of 12 reads "Voice message, 12 s"; the text is rewritten on each bind, so a reused
	 * view shows this row's length.
	 */
	@Override
	protected void bindContent(View content) {
		((TextView) content).setText(String.format("Voice message, %d s", ((VoiceMessage) message).getLength()));
	}
}
