package com.torderio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that shows its image in a circle, within its padding. Until a URL is set it
 * keeps an image set directly (MediaFragment's header), where NetworkImageView would clear it.
 */
public class CircularNetworkImageView extends NetworkImageView {
	private final Path clip = new Path();
	private boolean hasUrl;

	public CircularNetworkImageView(Context context) {
		super(context);
	}

	/**
	 * Shown while the image loads, and when no URL and no other image is set.
	 */
	@Override
	public void setDefaultImageBitmap(Bitmap bitmap) {
		super.setDefaultImageBitmap(bitmap);
		if (getDrawable() == null)
			setImageBitmap(bitmap);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		hasUrl = true;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// NetworkImageView loads here, and without a URL shows its default instead of the image set
		if (hasUrl)
			super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		clip.reset();
		clip.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
