/*
 * Shows a sticker message as a fixed 96 dp square image, its address looked up by sticker id in a
 * map at each bind.
 */
package com.torderio.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.StickerMessage;

import java.util.Map;

/**
 * A sticker, its image found by id among the cached stickers.
 */
public class StickerItem extends MessageItem {

	/**
	 * The caller's map itself, not a copy, so ids added later are found when the row is bound
	 * again.
	 */
	private Map<String, String> stickerUrls;

	public StickerItem(Context context, Message message, boolean mine, Map<String, String> stickerUrls) {
		super(context, message, mine);
		this.stickerUrls = stickerUrls;
	}

	@Override
	public int getViewType() {
		return MessageType.STICKER.ordinal();
	}

	@Override
	protected View createContent() {
		ImageView image = new ImageView(context);
		int size = Util.convertDPToPixels(context, 96);
		image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		return image;
	}

	@Override
	protected void bindContent(View content) {
		// Runs after getView sets the bubble colour and clears it, leaving the sticker on no
		// background.
		content.setBackgroundColor(0);
		Picasso.with(context).load(stickerUrls.get(((StickerMessage) message).getStickerId())).into((ImageView) content);
	}
}
