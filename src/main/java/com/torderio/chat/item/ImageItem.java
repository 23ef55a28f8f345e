package com.torderio.chat.item;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.torderio.chat.commons.ColorParser;
import com.torderio.chat.commons.Util;
import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;

/**
 * A picture: the uploaded one, or the one on this device until the upload has an address.
 */
public class ImageItem extends MessageItem {

	public ImageItem(Context context, Message message, boolean mine) {
		super(context, message, mine);
	}

	/**
	 * The server's address of the picture, else its local path (a content uri).
	 */
	public String getImagePath() {
		ImageMessage imageMessage = (ImageMessage) message;
		return imageMessage.getUrl() != null ? imageMessage.getUrl() : imageMessage.getLocalPath();
	}

	@Override
	public int getViewType() {
		return MessageType.IMAGE.ordinal();
	}

	@Override
	protected View createContent() {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDPToPixels(context, 160), Util.convertDPToPixels(context, 120)));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return image;
	}

	@Override
	protected void bindContent(View content) {
		Picasso.with(context).load(getImagePath()).placeholder(new ColorDrawable(ColorParser.parseColor("8E8E93"))).into((ImageView) content);
	}
}
