package com.torderio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that shows its image in a circle, within its padding.
 */
public class CircularNetworkImageView extends NetworkImageView {
	private final Path clip = new Path();

	public CircularNetworkImageView(Context context) {
		super(context);
	}

	/**
	 * Shown while the image loads, and when no URL is set.
	 */
	public void setDefaultImageResId(Bitmap bitmap) {
		setDefaultImageBitmap(bitmap);
	}

	/**
	 * Shown when the image fails to load.
	 */
	public void setErrorImageResId(Bitmap bitmap) {
		setErrorImageBitmap(bitmap);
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
